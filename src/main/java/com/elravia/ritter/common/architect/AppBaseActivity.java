/*
 * Adds callback-style activity results to the page-navigator activity. A handler is stored in a
 * shared static map under a request code taken from the current time. onActivityResult then looks
 * the handler up, removes it and calls it once.
 */
package com.elravia.ritter.common.architect;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.cysatix.redroid.page.PageNavigatorActivity;

import java.util.Date;
import java.util.HashMap;

public abstract class AppBaseActivity extends PageNavigatorActivity {

  public static HashMap<Integer, ActivityResultHandler> activityResultHandlerMap =
      new HashMap<>();

  public void startActivityForResult(Intent intent, ActivityResultHandler activityResultHandler) {
    long nowTime = new Date().getTime();
    // Request code taken from the last four digits of the current time in milliseconds
    int requestCode = (int) (nowTime % 10000);
    activityResultHandlerMap.put(requestCode, activityResultHandler);
    startActivityForResult(intent, requestCode);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    ActivityResultHandler handler = activityResultHandlerMap.get(requestCode);
    // Results for codes never registered here are ignored once super has seen them.
    if (handler == null) return;
    activityResultHandlerMap.remove(requestCode);
    handler.handle(resultCode, data);
  }

  public interface ActivityResultHandler {
    void handle(int resultCode, @Nullable Intent data);
  }

}
