/*
 * Runs unit tests for shared helpers under Robolectric: colour parsing and printing, saving one
 * JSON field by a dotted path, file helpers that must release their descriptors, and a promise
 * whose successor is attached after it has finished. The file tests use the application's files
 * and cache directories from the Robolectric context, and the promise test waits on latches
 * instead of the main looper.
 */
package com.elravia.ritter.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.elravia.ritter.common.utils.Promise.Promise;
import com.elravia.ritter.utils.JSONFile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void rgbStringsAreOpaqueAcceptSpacesAndAlphaPrintsAsAFraction() {
    Color color = new Color("rgb(10, 20, 30)");
    assertEquals(30, color.getB());
    assertEquals(255, color.getAlpha());
    // 0.25 × 255 = 63.75 comes back as 64, so the alpha from a fraction is rounded, not truncated.
    assertEquals(64, new Color("rgba(10, 20, 30, 0.25)").getAlpha());
    // 128 / 255 ≈ 0.502, so the printed fraction starts with 0.50; only that prefix is checked, so
    // the digits after it don't matter.
    assertTrue(new Color(255, 0, 0, 128).getRGBAString().startsWith("rgba(255,0,0,0.50"));
  }

  @Test
  public void jsonFieldOnADottedPathKeepsTheRestOfTheFile() throws Exception {
    com.elravia.ritter.common.utils.io.EnhancedFile file =
        new com.elravia.ritter.common.utils.io.EnhancedFile(context.getFilesDir(), "dotted.json");
    assertTrue(file.save("{\"name\":\"草稿\",\"style\":{\"font\":\"serif\"}}"));
    // The dotted path walks into the existing style object and adds size there, leaving its font
    // in place.
    assertTrue(file.saveJSONField("style.size", 16));
    // There is no layout object to walk into, so this save is refused.
    assertFalse(file.saveJSONField("layout.size", 20));
    JSONObject saved = new JSONObject(
        new com.elravia.ritter.common.utils.io.EnhancedFile(file.getPath()).readString());
    assertEquals("草稿", saved.getString("name"));
    assertEquals(16, saved.getJSONObject("style").getInt("size"));
    assertEquals("serif", saved.getJSONObject("style").getString("font"));
    // Neither save wrote the last path segment as a top-level key.
    assertFalse(saved.has("size"));
  }

  @Test
  public void fileHelpersCloseWhatTheyOpenAndReportAFailedSave() throws Exception {
    File image = new File(context.getCacheDir(), "image.png");
    try (FileOutputStream out = new FileOutputStream(image)) {
      Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    File json = new File(context.getFilesDir(), "manifest.json");
    // Counts open descriptors, then runs 100 rounds of save, read, JSON save and read, and image
    // decode; growth under 20 shows the helpers close their streams, where a leak would add
    // several per round.
    int before = openFiles();
    for (int i = 0; i < 100; i++) {
      new com.elravia.ritter.common.utils.io.EnhancedFile(json.getPath()).save("{\"n\":" + i + "}");
      new com.elravia.ritter.common.utils.io.EnhancedFile(json.getPath()).readString();
      new JSONFile(json).saveJSONObject(new JSONObject().put("n", i));
      new JSONFile(json).readJSONObject();
      new ImageOptimizer().read(image, 20, 20);
    }
    assertTrue(openFiles() - before < 20);
    // The target's parent is a regular PNG file, not a directory, so the write can't happen and
    // saveJSONObject reports false.
    assertFalse(new JSONFile(new File(image, "manifest.json")).saveJSONObject(new JSONObject()));
  }

  private static int openFiles() {
    // Lists /proc/self/fd, which exists on Linux, so this count works only there.
    return new File("/proc/self/fd").list().length;
  }

  @Test
  public void successorSetAfterThePromiseFinishedStillRuns() throws Exception {
    CountDownLatch firstRan = new CountDownLatch(1);
    CountDownLatch secondRan = new CountDownLatch(1);
    Promise first = Promise.one(new Promise() {
      @Override
      protected Object run(Object data) {
        firstRan.countDown();
        return "done";
      }
    });
    assertTrue(firstRan.await(2, TimeUnit.SECONDS));
    // The sleep lets the first promise finish before then() is called, which is the case under
    // test.
    Thread.sleep(200);
    first.then(new Promise() {
      @Override
      protected Object run(Object data) {
        // The successor gets the first promise's result, "done", as its data.
        if ("done".equals(data)) secondRan.countDown();
        return null;
      }
    });
    assertTrue(secondRan.await(2, TimeUnit.SECONDS));
  }
}
