/*
 * Shows short toasts, optionally centered, from any thread. It runs at once on the main looper and
 * is posted there otherwise. Without a context set, every call does nothing.
 */
package com.elravia.ritter.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short toasts from any thread; they are shown on the main thread.
 */
public class ToastUtil {
  @SuppressLint("StaticFieldLeak")
  public static Context context;

  public static void show(int resId) {
    if (context != null) show(context.getString(resId));
  }

  public static void show(String text) {
    show(text, false);
  }

  public static void showAtCenter(int resId) {
    if (context != null) showAtCenter(context.getString(resId));
  }

  public static void showAtCenter(String text) {
    show(text, true);
  }

  private static void show(String text, boolean atCenter) {
    // Read into a local so the null check and the posted toast use the same context, even if the
    // field changes meanwhile.
    Context context = ToastUtil.context;
    if (context == null) return;
    Runnable showToast = () -> {
      Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
      if (atCenter) {
        toast.setGravity(Gravity.CENTER, 0, 0);
      }
      toast.show();
    };
    if (Looper.myLooper() == Looper.getMainLooper()) {
      showToast.run();
    } else {
      new Handler(Looper.getMainLooper()).post(showToast);
    }
  }
}
