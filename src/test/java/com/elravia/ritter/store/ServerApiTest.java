/*
 * Exercises StoreManagerServerAPI actions and TaskChain against a locally started app server, with
 * runChain as the shared driver: it runs the given tasks as one chain, records what the chain's
 * last step hands on, and waits for that record. Each test then checks the recorded value, the
 * token stored under "auth__token", StoreManagerAccount fields or the last toast text. results
 * keeps growing across runChain calls within one test, so an index picks out which chain's output
 * a check refers to.
 */
package com.elravia.ritter.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elravia.ritter.AppTest;
import com.elravia.ritter.common.utils.Axios.Response;
import com.elravia.ritter.common.utils.TaskChain.Task;
import com.elravia.ritter.common.utils.TaskChain.TaskChain;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

public class ServerApiTest extends AppTest {
  /**
   * Outputs of finished chains in call order; a null output is stored as the string "null" so
   * assertions can compare against that marker.
   */
  private final List<Object> results = new ArrayList<>();

  @Before
  public void startApp() {
    startServer();
    start();
  }

  private void runChain(Task... tasks) {
    // Size taken before running, so the wait below ends only once this chain has added its own
    // entry, not on one left by an earlier call.
    int before = results.size();
    TaskChain chain = new TaskChain();
    for (Task task : tasks) chain.then(task);
    chain.then(new Task() {
      @Override
      protected Object run(Object input) {
        synchronized (results) {
          results.add(input == null ? "null" : input);
        }
        return null;
      }
    }).run();
    waitFor(() -> results.size() > before);
  }

  @Test
  public void signInStoresTokenAndAccountInfo() {
    runChain(StoreManagerServerAPI.Actions.signIn("ada@example.com", "secret"),
        StoreManagerServerAPI.Actions.fetchAccountInfo());
    assertTrue(MMKV.defaultMMKV().decodeString("auth__token").length() > 0);
    assertEquals("ada@example.com", StoreManagerAccount.account.get());
    assertTrue(StoreManagerAccount.id.get().length() > 0);
    assertEquals(Boolean.FALSE, StoreManagerAccount.isMember.get());
  }

  @Test
  public void wrongPasswordShowsServerMessageAndStoresNothing() {
    runChain(StoreManagerServerAPI.Actions.signIn("bob@example.com", "right"));
    MMKV.defaultMMKV().remove("auth__token");
    // Clearing makes index 0 and the missing token refer only to the wrong-password attempt below,
    // not to the first sign-in that created the account with "right".
    results.clear();
    runChain(StoreManagerServerAPI.Actions.signIn("bob@example.com", "wrong"));
    assertEquals("null", results.get(0));
    assertEquals("密码错误", lastToast());
    assertNull(MMKV.defaultMMKV().decodeString("auth__token"));
  }

  @Test
  public void unknownTokenGets401AndSignsOut() {
    StoreManagerAccount.Actions.setAccountInfo("1", "old@example.com", false, 0, "1970-01-01T00:00:00.000Z");
    MMKV.defaultMMKV().encode("auth__token", "stale");
    runChain(StoreManagerServerAPI.Actions.fetchAccountInfo());
    assertEquals(401, ((Response) results.get(0)).getStatus());
    assertNull(MMKV.defaultMMKV().decodeString("auth__token"));
    assertNull(StoreManagerAccount.account.get());
  }

  @Test
  public void stoppedServerShowsNetworkError() {
    AppServer.stop();
    try {
      runChain(StoreManagerServerAPI.Actions.postFeedback("a@example.com", "a long enough message"));
      assertEquals("null", results.get(0));
      assertTrue(lastToast(), lastToast().startsWith("网络错误:"));
    } finally {
      // In finally so the server comes back even when an assertion above fails.
      startServer();
    }
  }

  @Test
  public void resetPasswordAndVerifyGoThroughPatchWithTheCode() {
    runChain(StoreManagerServerAPI.Actions.postAccountValidateCode("cy@example.com"));
    String code = validateCode("cy@example.com");
    runChain(StoreManagerServerAPI.Actions.resetPassword("cy@example.com", "new-pass", code),
        StoreManagerServerAPI.Actions.signIn("cy@example.com", "new-pass"));
    // Index 1 is the second chain's output: index 0 came from the validate-code chain, and the
    // sign-in step's response is what that chain passes on last.
    assertEquals(200, ((Response) results.get(1)).getStatus());
    // Not a six-digit number, so it cannot equal a code formatted as six digits; the chain's
    // output and the toast then show the rejected code.
    runChain(StoreManagerServerAPI.Actions.verifyAccount("cy@example.com", "000000x"));
    assertEquals("null", results.get(2));
    assertEquals("验证码错误", lastToast());
  }

  @Test
  public void chainRunsTasksInOrderPassingOutputsOn() {
    List<Object> inputs = new ArrayList<>();
    Task first = new Task() {
      @Override
      protected Object run(Object input) {
        inputs.add(input);
        return null;
      }
    };
    Task second = new Task() {
      @Override
      protected Object run(Object input) {
        inputs.add(input);
        return 7;
      }
    };
    Task third = new Task() {
      @Override
      protected Object run(Object input) {
        inputs.add(input);
        throw new IllegalStateException("failed task");
      }
    };
    runChain(first, second, third);
    // first gets null as its input, second gets first's null, and third gets second's 7; after
    // third throws, the recording task still runs and receives null, which is stored as "null".
    assertEquals(java.util.Arrays.asList(null, null, 7), inputs);
    assertEquals("null", results.get(0));
  }
}
