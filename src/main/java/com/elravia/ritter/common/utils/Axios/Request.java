/*
 * Builds one HTTP call from method, path, base URL, headers and a string map, then runs it
 * synchronously through a shared OkHttp client. The owning Axios hooks in before the URL is built
 * and after the answer is read. Any exception on the way, including one thrown by those hooks, is
 * handed to onNetworkError and ends in null.
 */
package com.elravia.ritter.common.utils.Axios;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * One request of an Axios. The body is sent as a JSON object of strings.
 */
public class Request {
  /**
   * One client for every request, so connections are reused, with a 10 s connect and 20 s read
   * timeout.
   */
  private static final OkHttpClient client = new OkHttpClient.Builder()
      .connectTimeout(10, TimeUnit.SECONDS)
      .readTimeout(20, TimeUnit.SECONDS)
      .build();
  private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

  private final Axios axios;
  private final String method;
  private final String path;
  private String baseURL = "";
  private final Map<String, String> headers = new LinkedHashMap<>();
  private Map<String, String> body;

  Request(Axios axios, String method, String path) {
    this.axios = axios;
    this.method = method;
    this.path = path;
  }

  /** A null value sets no header. */
  public Request header(String name, String value) {
    if (value != null) {
      headers.put(name, value);
    }
    return this;
  }

  public Request baseURL(String baseURL) {
    this.baseURL = baseURL;
    return this;
  }

  public Request body(Map<String, String> body) {
    this.body = body;
    return this;
  }

  /**
   * Sends the request and waits for the answer. Returns null on a network failure (after
   * onNetworkError) and when interceptResponse drops the response.
   */
  public Response execute() {
    try {
      // Runs first, so the hook can still change baseURL and headers before they are read below.
      axios.interceptRequest(this);
      // Plain concatenation: no slash is added or removed between base and path.
      okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(baseURL + path);
      for (Map.Entry<String, String> header : headers.entrySet()) {
        builder.header(header.getKey(), header.getValue());
      }
      RequestBody requestBody = null;
      // OkHttp rejects a body on GET, and requires one for POST, PUT and PATCH. So those always
      // get a JSON object, "{}" when no map was given.
      if (!"GET".equals(method) && !"DELETE".equals(method)) {
        String json = new JSONObject(body == null ? new LinkedHashMap<>() : body).toString();
        requestBody = RequestBody.create(JSON, json);
      }
      builder.method(method, requestBody);
      Response response;
      // The response is closed after its body is read in full, which frees the connection. A
      // non-2xx status still returns a Response.
      try (okhttp3.Response httpResponse = client.newCall(builder.build()).execute()) {
        response = new Response(httpResponse.code(), httpResponse.body().string());
      }
      return axios.interceptResponse(response) ? null : response;
    } catch (Exception e) {
      axios.onNetworkError(e);
      return null;
    }
  }
}
