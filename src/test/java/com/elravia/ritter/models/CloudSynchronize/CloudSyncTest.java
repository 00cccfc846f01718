/*
 * Drives the app's cloud synchronization end to end against a folder that serves as the bucket.
 * The folder is ritter.cos.dir plus FileSyncObject.bucket, and the remote side is read and written
 * directly under the account id there. startMemberWithSync signs in, sets membership, switches
 * sync on and subscribes a Reactor that appends every status change to statuses. sync clears that
 * list, taps refresh and waits until SUCCESS or OFFLINE shows up. Tests then compare the files on
 * both sides, the order of statuses or the status icon.
 */
package com.elravia.ritter.models.CloudSynchronize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.elravia.ritter.AppTest;
import com.elravia.ritter.R;
import com.elravia.ritter.models.document.Article;
import com.elravia.ritter.store.StoreManagerAccount;
import com.elravia.ritter.store.StorePageMain;
import com.elravia.ritter.store.StorePageMain.SyncStatus;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import appserver.AppServer;

public class CloudSyncTest extends AppTest {
  /**
   * Resolved when the test instance is created. Later changes to ritter.cos.dir, as in the last
   * test, do not move this path.
   */
  private final File bucket = new File(System.getProperty("ritter.cos.dir"), FileSyncObject.bucket);
  /**
   * Every status the reactor sees, in arrival order. sync clears it first, so assertions only see
   * the latest run.
   */
  private final List<SyncStatus> statuses = new ArrayList<>();

  /** A member (set from test code) signed in on the stand-in, with cloud sync switched on. */
  private void startMemberWithSync() {
    startAgreed();
    signIn(UUID.randomUUID() + "@example.com", "secret");
    // Membership is set directly in the store, because the sync switch stops non-members at the
    // upgrade dialog.
    StoreManagerAccount.isMember.set(true);
    tap(page(0), "onClickTabMe");
    tap(page(0), "onTapSwitchEnableCloudSynchronize");
    assertTrue(StorePageMain.enableCloudSynchronize.get());
    tap(page(0), "onClickTabArticle");
    // The reactor is registered only after the switch is on, so statuses records changes from that
    // point forward.
    new com.cysatix.redroid.viewmodel.state.Reactor<SyncStatus>()
        .setReaction((status, old) -> statuses.add(status)).reactTo(StorePageMain.cloudSynchronizeStatus);
  }

  private File remote(String key) {
    // Remote layout is <bucket>/<account id>/<key>, where key is the same relative path used under
    // documents/ on the device.
    return new File(bucket, StoreManagerAccount.id.get() + "/" + key);
  }

  private File local(String key) {
    return new File(activity.getFilesDir(), "documents/" + key);
  }

  private void sync() {
    statuses.clear();
    tap(page(0), "onTapBtnSyncRefresh");
    // OFFLINE also ends the wait, so the tests that expect a failed sync finish instead of
    // hanging.
    waitFor(() -> statuses.contains(SyncStatus.SUCCESS) || statuses.contains(SyncStatus.OFFLINE));
  }

  private static void write(File file, String text) throws Exception {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  private static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  @Test
  public void newLocalFilesAreUploadedAndNewRemoteFilesDownloaded() throws Exception {
    startMemberWithSync();
    Article article = new Article(activity);
    article.setName("本机");
    String key = "articles/" + article.getId() + "/manifest.json";
    // This file exists only on the remote side before the first sync, so it must be downloaded.
    write(remote("articles/remote1/manifest.json"), "{\"name\":\"云端\",\"create_time\":1}");
    sync();
    assertEquals(read(local(key)), read(remote(key)));
    assertEquals("{\"name\":\"云端\",\"create_time\":1}", read(local("articles/remote1/manifest.json")));
    // Two articles are expected: the one made locally and the downloaded remote1.
    assertEquals(2, StorePageMain.articleList.get().size());
  }

  @Test
  public void aListingLongerThanOnePageIsReadToTheEnd() throws Exception {
    startMemberWithSync();
    // The loop is inclusive, so it writes 1001 keys, n0000 to n1000. The check on n1000 passes
    // only if the listing was read past its first page.
    for (int i = 0; i <= 1000; i++) {
      write(remote(String.format("notes/n%04d.txt", i)), "n" + i);
    }
    sync();
    assertEquals("n1000", read(local("notes/n1000.txt")));
  }

  @Test
  public void syncRunsWhenTheMainPageMountsAndResumesAfterAChange() throws Exception {
    startMemberWithSync();
    sync();
    tap(page(0), "onTapBtnCreateArticle");
    String key = "articles/" + com.elravia.ritter.store.StorePageEditor.editingArticle.get().getId() + "/manifest.json";
    // Statuses are cleared here because sync() is not called. The main page mounting after the two
    // back() calls must start the sync on its own, and settle gives it 1500 ms to upload the new
    // manifest.
    statuses.clear();
    back();
    back();
    settle(1500);
    assertTrue(remote(key).isFile());
    Article later = new Article(activity);
    // The membership flag is written to MMKV before restart so the restarted app still treats the
    // account as a member. Then the article created while the app was stopped must be uploaded
    // after the page mounts.
    com.tencent.mmkv.MMKV.defaultMMKV().encode("account_info__is_member", true);
    restart();
    settle(1500);
    assertTrue(remote("articles/" + later.getId() + "/manifest.json").isFile());
  }

  @Test
  public void changedRemoteFileIsDownloadedAndChangedLocalFileUploaded() throws Exception {
    startMemberWithSync();
    Article first = new Article(activity);
    Article second = new Article(activity);
    sync();
    String firstKey = "articles/" + first.getId() + "/manifest.json";
    // After the first sync, one file changes remotely and another locally. The next single sync
    // must move data in both directions.
    write(remote(firstKey), "{\"name\":\"另一台设备\",\"create_time\":2}");
    second.setName("改过");
    sync();
    assertEquals("另一台设备", new Article(activity, first.getId()).getName());
    assertTrue(read(remote("articles/" + second.getId() + "/manifest.json")).contains("改过"));
  }

  @Test
  public void deletesAfterSyncReachTheOtherSide() throws Exception {
    startMemberWithSync();
    Article localGone = new Article(activity);
    Article remoteGone = new Article(activity);
    sync();
    String localKey = "articles/" + localGone.getId() + "/manifest.json";
    String remoteKey = "articles/" + remoteGone.getId() + "/manifest.json";
    // Each side deletes a file both sides already had. The next sync must carry each deletion over
    // rather than restore the file from the other side.
    localGone.delete();
    assertTrue(remote(remoteKey).delete());
    sync();
    settle(500);
    assertFalse(remote(localKey).exists());
    assertFalse(local(remoteKey).exists());
  }

  @Test
  public void statusIconSpinsThenShowsSuccessForTwoSecondsThenDefault() {
    startMemberWithSync();
    new Article(activity);
    sync();
    // Only the first two statuses are compared: SYNCHRONIZING, then SUCCESS.
    assertEquals(List.of(SyncStatus.SYNCHRONIZING, SyncStatus.SUCCESS), statuses.subList(0, 2));
    View icon = page(0).findViewById(R.id.icon_sync_status);
    assertEquals(R.drawable.ic_cloud_sync_success, shadowOf(icon.getBackground()).getCreatedFromResId());
    // After 2100 ms the status drops back to DEFAULT and the icon follows, matching the two-second
    // success display.
    idle(2100);
    assertEquals(SyncStatus.DEFAULT, StorePageMain.cloudSynchronizeStatus.get());
    assertEquals(R.drawable.ic_cloud_sync_default, shadowOf(icon.getBackground()).getCreatedFromResId());
  }

  @Test
  public void withoutCredentialsTheListingFailsAndOfflineStays() {
    startMemberWithSync();
    // With the server stopped and serviceExpireTime set to 0, the sync has no credentials to use.
    // The test expects the listing to fail and the status to stay OFFLINE.
    AppServer.stop();
    QCloudCOSHelper.serviceExpireTime = 0;
    try {
      sync();
      idle(2100);
      assertEquals(SyncStatus.OFFLINE, StorePageMain.cloudSynchronizeStatus.get());
      View icon = page(0).findViewById(R.id.icon_sync_status);
      assertEquals(R.drawable.ic_cloud_sync_offline, shadowOf(icon.getBackground()).getCreatedFromResId());
    } finally {
      // The server is restarted in finally so that later tests find it running even if an
      // assertion failed.
      startServer();
    }
  }

  @Test
  public void anUnusableStoreFolderFailsTheListingAndKeepsEveryFile() throws Exception {
    startMemberWithSync();
    Article first = new Article(activity);
    Article second = new Article(activity);
    sync();
    idle(2100);
    String root = System.getProperty("ritter.cos.dir");
    // An empty regular file is made, and the store path is pointed beneath it. No directory can
    // exist under a regular file, so the listing fails.
    File plain = new File(root, "plain-file");
    write(plain, "");
    System.setProperty("ritter.cos.dir", new File(plain, "cos").getPath());
    QCloudCOSHelper.serviceExpireTime = 0;
    try {
      sync();
      idle(2100);
      assertEquals(SyncStatus.OFFLINE, StorePageMain.cloudSynchronizeStatus.get());
      // A failed listing must not be read as "the remote side is empty". Both local manifests have
      // to survive.
      assertTrue(local("articles/" + first.getId() + "/manifest.json").isFile());
      assertTrue(local("articles/" + second.getId() + "/manifest.json").isFile());
    } finally {
      // Restores the store path and resets serviceExpireTime again, so later syncs use the
      // original folder.
      System.setProperty("ritter.cos.dir", root);
      QCloudCOSHelper.serviceExpireTime = 0;
    }
  }
}
