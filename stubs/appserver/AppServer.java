// Stand-in for the app's server (accounts, sign-in, validate codes, feedback, points exchange, sync
// tokens): a small HTTP server on 127.0.0.1 serving the endpoints StoreManagerServerAPI calls, with
// the JSON shapes its callers read. Accounts live in memory; signing in with an unknown account
// creates it. Validate codes are printed to the log. Everyone stays a non-member, and the points
// exchange always refuses for want of points.
// Start: java ... appserver.AppServer [port]   (default port 18085)
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {
  public static final int DEFAULT_PORT = 18085;
  private static AppServer running;

  static class Account {
    final String id;
    final String account;
    String password;
    boolean verified;
    String validateCode;

    Account(String account, String password) {
      this.id = UUID.randomUUID().toString().replace("-", "");
      this.account = account;
      this.password = password;
    }
  }

  private final HttpServer server;
  private final Map<String, Account> accounts = new ConcurrentHashMap<>();
  private final Map<String, Account> sessions = new ConcurrentHashMap<>();
  private final Map<String, String> pendingCodes = new ConcurrentHashMap<>();
  final List<JSONObject> feedback = new ArrayList<>();
  private final SecureRandom random = new SecureRandom();

  private AppServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/api/", this::handle);
    server.start();
  }

  /** Starts the server on the port, or returns the one already running in this process. */
  public static synchronized AppServer start(int port) throws IOException {
    if (running == null) {
      running = new AppServer(port);
    }
    return running;
  }

  public static synchronized void stop() {
    if (running != null) {
      running.server.stop(0);
      running = null;
    }
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
    start(port);
    System.out.println("app server stand-in on http://127.0.0.1:" + port + "/api");
  }

  private void handle(HttpExchange exchange) throws IOException {
    JSONObject body;
    try {
      body = readBody(exchange.getRequestBody());
    } catch (Exception e) {
      body = new JSONObject();
    }
    String route = exchange.getRequestMethod() + " "
        + exchange.getRequestURI().getPath().substring("/api".length());
    Account signedIn = sessions.get(String.valueOf(exchange.getRequestHeaders().getFirst("authorization")));
    try {
      switch (route) {
        case "PUT /auth/session":
          signIn(exchange, body);
          return;
        case "POST /auth/validate_code":
          sendValidateCode(exchange, body);
          return;
        case "PATCH /auth/account":
          patchAccount(exchange, body);
          return;
        case "POST /support/feedback":
          synchronized (feedback) {
            feedback.add(body);
          }
          send(exchange, 200, new JSONObject().put("payload", new JSONObject()));
          return;
        case "GET /conversion/ritter_pro":
          send(exchange, 200, conversionList());
          return;
        default:
          break;
      }
      if (signedIn == null) {
        send(exchange, 401, error("authorization", "请先登录"));
        return;
      }
      switch (route) {
        case "GET /account/info":
          send(exchange, 200, new JSONObject().put("payload", new JSONObject()
              .put("id", signedIn.id)
              .put("account", signedIn.account)
              .put("active_points", 0)
              .put("member_expiration", "1970-01-01T00:00:00.000Z")
              .put("is_member", false)
              .put("verified", signedIn.verified)));
          return;
        case "DELETE /account/info":
          accounts.remove(signedIn.account);
          sessions.values().removeIf(a -> a == signedIn);
          send(exchange, 200, new JSONObject().put("payload", new JSONObject()));
          return;
        case "GET /account/file_sync_token": {
          long now = System.currentTimeMillis() / 1000;
          send(exchange, 200, new JSONObject()
              .put("credentials", new JSONObject()
                  .put("sessionToken", UUID.randomUUID().toString())
                  .put("tmpSecretId", "id-" + signedIn.id)
                  .put("tmpSecretKey", UUID.randomUUID().toString()))
              .put("startTime", now)
              .put("expiredTime", now + 1800));
          return;
        }
        case "POST /conversion/ritter_pro":
          send(exchange, 400, error("active_points", "活跃点数不足"));
          return;
        default:
          send(exchange, 404, error("path", "not found: " + route));
      }
    } catch (Exception e) {
      send(exchange, 500, "{\"errors\":{\"server\":{\"msg\":\"" + e.getClass().getSimpleName() + "\"}}}");
    }
  }

  private void signIn(HttpExchange exchange, JSONObject body) throws Exception {
    String account = body.optString("account");
    String password = body.optString("password");
    if (account.isEmpty() || password.isEmpty()) {
      send(exchange, 400, error("account", "账号和密码不能为空"));
      return;
    }
    Account known = accounts.computeIfAbsent(account, a -> new Account(a, password));
    if (!known.password.equals(password)) {
      send(exchange, 400, error("password", "密码错误"));
      return;
    }
    String token = UUID.randomUUID().toString();
    sessions.put(token, known);
    send(exchange, 200, new JSONObject().put("payload", new JSONObject().put("token", token)));
  }

  private void sendValidateCode(HttpExchange exchange, JSONObject body) throws Exception {
    String account = body.optString("account");
    if (account.isEmpty()) {
      send(exchange, 400, error("account", "账号不能为空"));
      return;
    }
    String code = String.format("%06d", random.nextInt(1000000));
    pendingCodes.put(account, code);
    System.out.println("[app server] validate code for " + account + ": " + code);
    send(exchange, 200, new JSONObject().put("payload", new JSONObject()));
  }

  /** Resets the password (with password) or verifies the account (verified "1"), both by code. */
  private void patchAccount(HttpExchange exchange, JSONObject body) throws Exception {
    String account = body.optString("account");
    String code = pendingCodes.get(account);
    if (code == null || !code.equals(body.optString("validate_code"))) {
      send(exchange, 400, error("validate_code", "验证码错误"));
      return;
    }
    pendingCodes.remove(account);
    Account known = accounts.get(account);
    if (body.has("password")) {
      if (known == null) {
        known = new Account(account, body.optString("password"));
        accounts.put(account, known);
      }
      known.password = body.optString("password");
    } else if (known == null) {
      send(exchange, 400, error("account", "账号不存在"));
      return;
    }
    if ("1".equals(body.optString("verified")) || body.has("password")) {
      known.verified = true;
    }
    send(exchange, 200, new JSONObject().put("payload", new JSONObject()));
  }

  private static JSONArray conversionList() throws Exception {
    return new JSONArray()
        .put(new JSONObject().put("id", 1).put("title", "Ritter Pro 月卡").put("days_length", 30)
            .put("amount", 1).put("cost", 300))
        .put(new JSONObject().put("id", 2).put("title", "Ritter Pro 永久").put("days_length", 99999)
            .put("amount", 1).put("cost", 5000));
  }

  private static JSONObject error(String key, String msg) throws Exception {
    return new JSONObject().put("errors", new JSONObject().put(key, new JSONObject().put("msg", msg)));
  }

  private static JSONObject readBody(InputStream in) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    in.transferTo(out);
    String text = out.toString(StandardCharsets.UTF_8).trim();
    return text.startsWith("{") ? new JSONObject(text) : new JSONObject();
  }

  private static void send(HttpExchange exchange, int status, Object json) throws IOException {
    byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
