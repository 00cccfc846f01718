/*
 * Sets up the editor tests: the shadowed web view records each script the page sends to the
 * kernel, together with its result callback, in two lists that pair by index. sent() reads and
 * empties that record, answer() passes a value to the callback of the newest matching call, and
 * openNewArticle() brings a new article up in the editor page. Both lists are static, so they are
 * cleared together before each test and on each sent() to keep script and callback indexes
 * aligned.
 */
package com.elravia.ritter.editor;

import static org.junit.Assert.assertTrue;

import com.elravia.ritter.AppTest;
import com.elravia.ritter.models.document.Article;
import com.elravia.ritter.pages.PageEditor;
import com.elravia.ritter.store.StorePageEditor;

import org.junit.Before;
import org.robolectric.annotation.Config;

/** Opens the editor page from the main page; answers the kernel's calls as the kernel would. */
@Config(shadows = RecordingWebView.class)
public abstract class EditorTestBase extends AppTest {
  /**
   * The article the last openNewArticle() put in the editor; tests that only call startAgreed()
   * leave it null.
   */
  protected Article article;

  /**
   * Runs before each test, because the static record would otherwise still hold an earlier test's
   * calls for sent() and answer() to find.
   */
  @Before
  public void clearScripts() {
    RecordingWebView.scripts.clear();
    RecordingWebView.callbacks.clear();
  }

  protected PageEditor openNewArticle() {
    startAgreed();
    tap(page(0), "onTapBtnCreateArticle");
    article = StorePageEditor.editingArticle.get();
    assertTrue(topPage() instanceof PageEditor);
    return (PageEditor) topPage();
  }

  /** The calls sent to the kernel since the last look, without the encodeReturnValue wrapper. */
  protected String sent() {
    StringBuilder all = new StringBuilder();
    for (String script : RecordingWebView.scripts) {
      // Expects each script to be wrapped as encodeReturnValue(...): the first 18 characters and
      // the final one are cut, so a script shorter than that wrapper would throw.
      all.append(script, "encodeReturnValue(".length(), script.length() - 1).append('\n');
    }
    // After this clear, answer() can find only calls made later, so any answer to an earlier call
    // must come before sent().
    RecordingWebView.scripts.clear();
    RecordingWebView.callbacks.clear();
    return all.toString();
  }

  protected void assertSent(String call) {
    String all = sent();
    assertTrue("not sent: " + call + "\nsent:\n" + all, all.contains(call));
  }

  /** Answers the last call that contains the text, encoded as encodeReturnValue does. */
  protected void answer(String call, String value) {
    // Searches newest first, so when the same call was sent several times, as getData() is on each
    // save, the latest one gets the answer.
    for (int i = RecordingWebView.scripts.size() - 1; i >= 0; i--) {
      if (RecordingWebView.scripts.get(i).contains(call)) {
        // WebView passes evaluateJavascript results to the callback as JSON, so the encoded text
        // goes in as a quoted JSON string; the 200 ms idle lets the page act on it.
        RecordingWebView.callbacks.get(i).onReceiveValue("\"" + encode(value) + "\"");
        idle(200);
        return;
      }
    }
    throw new AssertionError("not sent: " + call + " in " + RecordingWebView.scripts);
  }

  /**
   * Writes each UTF-16 code in base 64 over the alphabet below, most significant digit first, with
   * '-' between characters. For "4" (code 52) the single digit is alphabet[52] = '0'. For "A"
   * (code 65) the digits are 65 >> 6 = 1 and 65 & 63 = 1, giving "BB", so "AB" becomes "BB-BC".
   */
  private static String encode(String text) {
    String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789.,";
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      int code = text.charAt(i);
      StringBuilder digits = new StringBuilder();
      // The do-while emits at least one digit, so code 0 becomes "A" rather than nothing.
      do {
        digits.insert(0, alphabet.charAt(code & 63));
        code >>= 6;
      } while (code > 0);
      if (i > 0) out.append('-');
      out.append(digits);
    }
    return out.toString();
  }

  /**
   * A word-count answer in the kernel's JSON form; the editor test expects total 11 and chinese 6
   * to reach the store from it.
   */
  protected static final String WORD_COUNT =
      "{\"chinese\":6,\"english\":2,\"other\":1,\"symbol\":2,\"paragraph\":3,\"imgs\":1,\"total\":11}";
}
