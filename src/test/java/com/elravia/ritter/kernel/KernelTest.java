/*
 * Runs the editor kernel once in a headless Chromium process and checks what it answered, grouped
 * by area. The @BeforeClass step launches Chromium on kernel-test.html, reads the final DOM from
 * standard output and fills a shared map before any test runs. Each test only reads that map
 * through answer. answer fails the test on a missing key or an ERROR-prefixed value, and decodes
 * everything else with Safe64Coder. Because the tests only read, their order does not matter.
 */
package com.elravia.ritter.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elravia.ritter.common.utils.Safe64Coder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The editor kernel in Debian's headless Chromium: kernel-test.html loads it, calls it as Editor.java
 * does (each expression wrapped in encodeReturnValue) and prints the answers; here they are decoded
 * with Safe64Coder, as the app decodes them.
 */
public class KernelTest {
  /**
   * Filled once by runKernelInChromium and only read after that. The key is the first two
   * pipe-separated fields joined by a dot, so the line "doc|getTXT|…" is stored under
   * "doc.getTXT".
   */
  private static final Map<String, String> answers = new HashMap<>();

  @BeforeClass
  public static void runKernelInChromium() throws Exception {
    // Both paths are made absolute because they become file: URIs. That means the working
    // directory must be the module root.
    File kernel = new File("src/main/assets/ritter-kernel/index.html").getAbsoluteFile();
    File page = new File("src/test/resources/kernel/kernel-test.html").getAbsoluteFile();
    // Each run gets a fresh temporary profile directory, so Chromium starts with no saved state.
    File profile = Files.createTempDirectory("chromium").toFile();
    // --allow-file-access-from-files lets the file: test page load the kernel whose URI is passed
    // in the kernel query parameter. --virtual-time-budget gives the page's scripts 5000 ms of
    // virtual time, after which --dump-dom prints the DOM to standard output. Standard error is
    // discarded, so only the DOM arrives on the input stream.
    Process chromium = new ProcessBuilder("chromium", "--headless", "--no-sandbox", "--disable-gpu",
        "--disable-quic", "--no-first-run", "--disable-background-networking", "--disable-component-update",
        "--disable-sync", "--user-data-dir=" + profile, "--allow-file-access-from-files",
        "--virtual-time-budget=5000", "--dump-dom",
        page.toURI() + "?kernel=" + kernel.toURI())
        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
    // Standard output is read to the end before waiting on the process. If the order were
    // reversed, a full pipe buffer could stall Chromium while waitFor blocks.
    String dom = new String(chromium.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    chromium.waitFor(60, TimeUnit.SECONDS);
    // The offset 14 is the length of the opening `<pre id="out">` tag, so the cut starts right
    // after it. The cut ends at the first `</pre>` in the DOM.
    String out = dom.substring(dom.indexOf("<pre id=\"out\">") + 14, dom.indexOf("</pre>"));
    for (String line : out.split("\n")) {
      // The limit of 3 keeps any further pipes inside the answer. Lines with fewer than three
      // fields, such as blank ones, are skipped.
      String[] parts = line.split("\\|", 3);
      if (parts.length == 3) answers.put(parts[0] + "." + parts[1], parts[2]);
    }
  }

  private static String answer(String key) {
    String encoded = answers.get(key);
    assertTrue("no answer for " + key, encoded != null && !encoded.startsWith("ERROR"));
    // An empty answer is returned as is rather than passed to the decoder.
    return encoded.isEmpty() ? "" : Safe64Coder.decode(encoded);
  }

  @Test
  public void getDataKeepsTheManifestAndWritesTheDescription() throws Exception {
    JSONObject data = new JSONObject(answer("doc.getData"));
    assertEquals("旅行", data.getString("name"));
    assertEquals(1700000000000L, data.getLong("create_time"));
    assertEquals("cover1", data.getString("cover"));
    assertEquals("诗", data.getJSONArray("tags").getString(0));
    // The description joins the text's two lines with a space. Compare the reloaded text on the
    // next line, which keeps the "\n".
    assertEquals("山行 Hello world, 2024! 白云生处", data.getJSONObject("abstract").getString("description"));
    assertEquals("山行 Hello world, 2024!\n白云生处", answer("doc.reloadedTXT"));
    JSONObject empty = new JSONObject(answer("doc.emptyData"));
    assertEquals("", empty.getJSONObject("abstract").getString("description"));
  }

  @Test
  public void textAndCountsAndResources() throws Exception {
    assertEquals("山行 Hello world, 2024!\n白云生处", answer("doc.getTXT"));
    // Worked example for the text "山行 Hello world, 2024!\n白云生处": 2+4=6 Chinese characters, 2
    // English words, 1 other token (2024) and 2 symbols (the comma and "!"). The total of 11 is
    // 6+2+1+2, so the paragraph and image counts are not part of it.
    JSONObject count = new JSONObject(answer("doc.getWordCount"));
    assertEquals(6, count.getInt("chinese"));
    assertEquals(2, count.getInt("english"));
    assertEquals(1, count.getInt("other"));
    assertEquals(2, count.getInt("symbol"));
    assertEquals(3, count.getInt("paragraph"));
    assertEquals(1, count.getInt("imgs"));
    assertEquals(11, count.getInt("total"));
    assertEquals(1, Integer.parseInt(answer("doc.getImageCount")));
    JSONArray linked = new JSONArray(answer("doc.getLinkingResourceList"));
    // The order is checked too: the body image comes first, then tile1, then the cover.
    assertEquals("[\"img1\",\"tile1\",\"cover1\"]", linked.toString());
    assertEquals("file:///data/documents/articles/a1/assets/img1", answer("doc.imageSrc"));
  }

  @Test
  public void callbacksModifyVibrateAndTheSelectionGuideOnce() {
    assertTrue(Integer.parseInt(answer("doc.modified")) >= 3);
    assertEquals("1", answer("text.vibrated"));
    // Both answers being "1" is what the test name calls "once": triggering the guide a second
    // time does not raise it.
    assertEquals("1", answer("native.guide"));
    assertEquals("1", answer("native.guideAgain"));
  }

  @Test
  public void textFormatsWrapTheSelection() {
    String html = answer("text.html");
    assertTrue(html, html.contains("<span style=\"font-weight: bold;\">alpha</span>"));
    assertTrue(html, html.contains("<span style=\"color: rgb(255, 0, 0);\">beta</span>"));
    assertTrue(html, html.contains("<span style=\"font-size: 24px;\">gamma</span>"));
    assertTrue(html, html.contains("<mark data-label=\"true\">delta</mark>"));
    assertTrue(html, html.contains("font-family: STKaiti;\">epsilon"));
  }

  @Test
  public void paragraphFormatsAndSpacing() {
    String html = answer("para.html");
    assertTrue(html, html.startsWith("<h1 data-quote-type=\"book_mark\""));
    assertTrue(html, html.contains("text-align: center; text-indent: 2em; margin-top: 0.6em; margin-bottom: 0.6em; line-height: 2.3; letter-spacing: 1px;"));
    assertTrue(html, html.contains("<ul><li>second line</li></ul>"));
    // After the reset, the heading keeps only its alignment. The indent, margins, line height and
    // letter spacing seen in para.html are all gone.
    assertEquals("<h1 data-quote-type=\"book_mark\" style=\"text-align: center;\">first line</h1><ul><li>second line</li></ul>",
        answer("para.resetHtml"));
  }

  @Test
  public void controlModeAndDelete() {
    assertEquals("40px", answer("control.paddingTop"));
    assertEquals("false", answer("control.editable"));
    assertEquals("0", answer("control.scrollY"));
    // A single delete removes one character, turning "second" into "secon".
    assertEquals("first line\nsecon line", answer("control.afterDelete"));
    assertEquals("<p>before</p><p>after</p>", answer("image.html"));
    // After the image is removed, the HTML holds only the two paragraphs and no linked resource
    // remains.
    assertEquals("[]", answer("image.linked"));
  }
}
