/*
 * Initializes MMKV key-value storage and the Umeng analytics SDK once, when the app process
 * starts.
 */
package com.elravia.ritter;

import android.app.Application;

import com.tencent.mmkv.MMKV;
import com.umeng.commonsdk.UMConfigure;

public class RitterApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    MMKV.initialize(this);
    UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "default", UMConfigure.DEVICE_TYPE_PHONE,
        "");
  }

}
