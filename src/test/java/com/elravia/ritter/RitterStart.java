package com.elravia.ritter;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup;

import com.elravia.ritter.pages.PageMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.time.Duration;

import appserver.AppServer;

/**
 * The start: the server stand-in, then the app launched as Android launches it (RitterApplication,
 * MainActivity through the activity controller, the answer to its permission request). The main
 * looper runs until PageMain shows; a PNG of the screen is written to target/ritter-start.png.
 * Run by start.sh, which picks Robolectric's NATIVE graphics where the machine has them.
 */
@RunWith(RobolectricTestRunner.class)
public class RitterStart {
  @Test
  public void start() throws Exception {
    AppServer.start(AppServer.DEFAULT_PORT);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    activity.onRequestPermissionsResult(1, new String[0], new int[0]);
    ViewGroup pages = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    while (!(pages.getChildAt(0) instanceof PageMain)) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    System.out.println("Ritter is running: " + pages.getChildAt(pages.getChildCount() - 1));
    if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
      System.out.println("No screenshot: Robolectric's NATIVE graphics do not load on this machine.");
      return;
    }
    // Page by page, bottom first: drawing the container at once leaves stale layers here.
    Bitmap bitmap = Bitmap.createBitmap(pages.getWidth(), pages.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    for (int i = 0; i < pages.getChildCount(); i++) {
      pages.getChildAt(i).draw(canvas);
    }
    try (FileOutputStream out = new FileOutputStream("target/ritter-start.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen written to target/ritter-start.png");
  }
}
