/*
 * Vibrates the device, for 80 ms by default, only while StorePageMain's vibration setting is on;
 * context must be set before the first call.
 */
package com.elravia.ritter.common.utils;

import android.content.Context;
import android.os.Vibrator;

import com.elravia.ritter.store.StorePageMain;

public class VibrateUtil {

  public static Context context;

  public static void vibrate() {
    vibrate(80);
  }

  public static void vibrate(long duration) {
    if (StorePageMain.enableVibrate.get()) {
      Vibrator vibrator =
          (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
      vibrator.vibrate(duration);
    }
  }

}
