/*
 * Hosts the app's page navigation. On creation it sets up a transparent status bar, caches device
 * measurements and hands this activity to static utility and store holders. It then opens the
 * welcome page and asks for storage permissions, and the main page replaces the welcome page once
 * the permission answer arrives. Lifecycle callbacks save the article being edited on pause, and
 * rebuild or tear down the keyboard-height watcher on resume, configuration change and destroy.
 */
package com.elravia.ritter;

import android.Manifest;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.elravia.ritter.common.architect.AppBaseActivity;
import com.elravia.ritter.common.utils.KeyboardHeightWatcher;
import com.elravia.ritter.common.utils.ToastUtil;
import com.elravia.ritter.common.utils.VibrateUtil;
import com.elravia.ritter.models.CloudSynchronize.FileCloudSynchronizer;
import com.elravia.ritter.pages.PageMain;
import com.elravia.ritter.pages.PageWelcome;
import com.elravia.ritter.store.StoreManagerAccount;
import com.elravia.ritter.store.StoreManagerDeviceSize;
import com.elravia.ritter.store.StoreManagerEditor;
import com.elravia.ritter.store.StoreManagerServerAPI;
import com.elravia.ritter.store.StorePageEditor;

public class MainActivity extends AppBaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    configStatusBar();
    StoreManagerDeviceSize.Actions.getStatusBarHeight(this);
    StoreManagerDeviceSize.Actions.getDensity(this);
    // These static fields keep this activity as their context, so toast, vibration, sync, server
    // and account helpers can reach it without being passed one.
    ToastUtil.context = this;
    VibrateUtil.context = this;
    FileCloudSynchronizer.setContext(this);
    StoreManagerServerAPI.context = this;
    StoreManagerAccount.context = this;
    StoreManagerEditor.initEditor(this);
    pageNavigator.gotoPage(PageWelcome.class);
    // Request code 1; the answer lands in onRequestPermissionsResult.
    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Runs for any answer, granted or denied, and for any request code, so the welcome page stays
    // until the permission result arrives.
    pageNavigator.replacePage(PageMain.class);
  }

  @Override
  protected void onPause() {
    // Called before super.onPause so the article in the editor is saved whenever the activity
    // leaves the foreground.
    StorePageEditor.Actions.saveEditingArticle();
    super.onPause();
  }

  @Override
  protected void onResume() {
    // Rebuilds the watcher's hidden popup, which can only be shown once this activity's window is
    // attached.
    KeyboardHeightWatcher.refresh(this);
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    KeyboardHeightWatcher.clean();
    super.onDestroy();
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    KeyboardHeightWatcher.refresh(this);
  }

  private void configStatusBar() {
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    // Lets content draw under the status bar with a stable layout and asks for dark status-bar
    // icons over a light background.
    getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    getWindow().setStatusBarColor(Color.TRANSPARENT);
  }

}
