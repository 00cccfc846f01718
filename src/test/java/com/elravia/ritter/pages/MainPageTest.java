/*
 * Tests the main page and the pages reached from it: the terms dialog, tab and layout choices,
 * back-to-exit, creating, opening, editing and deleting articles, multi-select, the tag filter,
 * notebooks and the Me tab entries. Persistence is checked by reading MMKV keys directly and by
 * restart(). cards() counts only shown ArticleCardItems inside the ArticleListView. createArticle
 * goes through the create button and then backs out of the editor.
 */
package com.elravia.ritter.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.elravia.ritter.AppTest;
import com.elravia.ritter.R;
import com.elravia.ritter.components.pages.Main.ArticleList.ArticleCardItem;
import com.elravia.ritter.components.pages.Main.ArticleList.ArticleListTagItem;
import com.elravia.ritter.components.pages.Main.ArticleList.ArticleListView;
import com.elravia.ritter.components.pages.Main.NotebookList.NotebookListItem;
import com.elravia.ritter.components.pages.Main.NotebookList.NotebookListView;
import com.elravia.ritter.components.pages.Main.SettingsList.Me;
import com.elravia.ritter.models.document.Article;
import com.elravia.ritter.models.document.Notebook;
import com.elravia.ritter.pages.dialogs.PageDiaglogUpgradeRitterPro;
import com.elravia.ritter.pages.dialogs.PageDialogArticleModify;
import com.elravia.ritter.pages.dialogs.PageDialogConfirm;
import com.elravia.ritter.pages.dialogs.PageDialogEditorDragGuide;
import com.elravia.ritter.pages.dialogs.PageDialogNotebookModify;
import com.elravia.ritter.pages.dialogs.PageDialogSelectTargetNotebook;
import com.elravia.ritter.pages.dialogs.PageDialogTermsAgree;
import com.elravia.ritter.store.StoreManagerAccount;
import com.elravia.ritter.store.StorePageEditor;
import com.elravia.ritter.store.StorePageMain;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

public class MainPageTest extends AppTest {

  private List<ArticleCardItem> cards() {
    // Only shown cards count, so a card that is attached but hidden does not change the totals.
    return findAll(find(page(0), ArticleListView.class), ArticleCardItem.class).stream()
        .filter(card -> card.isShown()).collect(java.util.stream.Collectors.toList());
  }

  private Article createArticle() {
    // The new article is taken from the editor's store before leaving. Two back() calls return
    // from the editor to the main page.
    tap(page(0), "onTapBtnCreateArticle");
    Article article = StorePageEditor.editingArticle.get();
    back();
    back();
    return article;
  }

  // --- terms ---

  @Test
  public void termsAgreeIsRememberedAcrossStarts() {
    startAgreed();
    assertTrue(MMKV.defaultMMKV().decodeBool("terms__agreed"));
    assertTrue(topPage() instanceof PageMain);
    restart();
    assertTrue(topPage() instanceof PageMain);
  }

  @Test
  public void termsDisagreeClosesTheAppAndLinksOpenWebView() {
    // start() without agreeing leaves the terms dialog on top, and its links and cancel button are
    // tested from there.
    start();
    tap(topPage(), "onTapTermsOfService");
    assertTrue(topPage() instanceof PageCommonWebView);
    back();
    tap(topPage(), "onTapPrivacy");
    assertTrue(topPage() instanceof PageCommonWebView);
    back();
    tap(topPage(), "onTapCancel");
    assertTrue(activity.isFinishing());
  }

  // --- tabs, layout, back ---

  @Test
  public void bottomTabsSwitchViewsAndTheChoiceIsKept() {
    startAgreed();
    tap(page(0), "onClickTabNotebook");
    assertTrue(find(page(0), NotebookListView.class).isShown());
    // The article list counts as not shown when it is either absent or hidden.
    assertFalse(find(page(0), ArticleListView.class) != null && find(page(0), ArticleListView.class).isShown());
    tap(page(0), "onClickTabMe");
    assertTrue(find(page(0), Me.class).isShown());
    restart();
    assertTrue(find(page(0), Me.class).isShown());
    tap(page(0), "onClickTabArticle");
    assertTrue(find(page(0), ArticleListView.class).isShown());
  }

  @Test
  public void layoutSwitchIsKeptAcrossStarts() {
    startAgreed();
    createArticle();
    boolean before = StorePageMain.showListLayout.get();
    tap(page(0), "onTapBtnSwitchLayout");
    // The layout choice is written to MMKV right when toggled, before any restart.
    assertEquals(!before, MMKV.defaultMMKV().decodeBool("article_list__show_list_layout"));
    restart();
    assertEquals(!before, StorePageMain.showListLayout.get());
  }

  @Test
  public void backTwiceWithinTwoSecondsLeavesTheApp() {
    startAgreed();
    back();
    // The first back only shows the toast. The second back, with no idle in between, falls inside
    // the two-second window and finishes the activity.
    assertEquals(activity.getString(R.string.tap_again_to_exit), lastToast());
    assertFalse(activity.isFinishing());
    back();
    assertTrue(activity.isFinishing());
  }

  // --- articles ---

  @Test
  public void createArticleNamesTagsAndOpensEditor() {
    startAgreed();
    tap(page(0), "onTapBtnCreateArticle");
    assertTrue(topPage() instanceof PageEditor);
    Article article = StorePageEditor.editingArticle.get();
    // The first article is named with the default title plus "0".
    assertEquals(activity.getString(R.string.new_article_default_title) + "0", article.getName());
    back();
    back();
    assertEquals(1, cards().size());
    // While a tag is selected, a new article is created carrying that tag. idle(100) lets the
    // selection take effect first.
    StorePageMain.Actions.setSelectedTag("诗");
    idle(100);
    tap(page(0), "onTapBtnCreateArticle");
    assertEquals(List.of("诗"), StorePageEditor.editingArticle.get().getTags());
  }

  @Test
  public void tapOnCardOpensItInEditor() {
    startAgreed();
    Article article = createArticle();
    tap(cards().get(0));
    assertTrue(topPage() instanceof PageEditor);
    assertEquals(article.getId(), StorePageEditor.editingArticle.get().getId());
  }

  @Test
  public void longTouchOpensModifyDialogToRenameAndDelete() {
    startAgreed();
    Article article = createArticle();
    // A long touch opens the modify dialog and must not open the editor.
    longTouch(cards().get(0));
    assertTrue(topPage() instanceof PageDialogArticleModify);
    assertFalse(topPage() instanceof PageEditor);
    type(topPage(), R.id.title_edit_text, "山行");
    tap(topPage(), "onTapSave");
    settle(600);
    assertEquals("山行", new Article(activity, article.getId()).getName());
    assertTrue(topPage() instanceof PageMain);
    longTouch(cards().get(0));
    tap(topPage(), "onTapDelete");
    assertTrue(topPage() instanceof PageDialogConfirm);
    tap(topPage(), "onTapConfirm");
    assertFalse(Article.articleExist(activity, article.getId()));
    assertEquals(0, cards().size());
  }

  @Test
  public void modifyDialogTakesCoverFromGallery() {
    startAgreed();
    Article article = createArticle();
    longTouch(cards().get(0));
    tap(topPage(), "onTapChooseFromGallery");
    assertTrue(topPage() instanceof PageGallery);
    tap(topPage(), "onTapItem");
    assertTrue(topPage() instanceof PageDialogArticleModify);
    tap(topPage(), "onTapSave");
    settle(800);
    assertTrue(new File(new Article(activity, article.getId()).getCoverFilePath()).isFile());
  }

  @Test
  public void modifyDialogTakesCoverFromThePhotoAlbum() throws Exception {
    startAgreed();
    Article article = createArticle();
    // A real 40×30 PNG is written so the picked file can be decoded as an image.
    File picked = new File(activity.getExternalCacheDir(), "photo.png");
    try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
      android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
          .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
    }
    longTouch(cards().get(0));
    tap(topPage(), "onTapChooseCoverFromLocal");
    // The pick intent is answered through the Robolectric shadow with RESULT_OK and the file's
    // URI. idle(500) lets the page handle the result before saving.
    Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_PICK, pick.getAction());
    shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK,
        new Intent().setData(android.net.Uri.fromFile(picked)));
    idle(500);
    tap(topPage(), "onTapSave");
    settle(800);
    assertTrue(new File(new Article(activity, article.getId()).getCoverFilePath()).isFile());
  }

  @Test
  public void multiSelectDeletesSelectedAfterConfirmation() {
    startAgreed();
    Article first = createArticle();
    Article second = createArticle();
    tap(page(0), "onTapBtnEnableSelect");
    assertTrue(StorePageMain.articleListSelecting.get());
    tap(bound(cards().get(0), "tap", "onTapBtnSelect"));
    tap(page(0), "onTapBtnDeleteSelectedArticle");
    // Cancel keeps both articles. Only the second request, confirmed, deletes one.
    tap(topPage(), "onTapCancel");
    assertEquals(2, cards().size());
    tap(page(0), "onTapBtnDeleteSelectedArticle");
    tap(topPage(), "onTapConfirm");
    assertEquals(1, cards().size());
    assertFalse(StorePageMain.articleListSelecting.get());
    // XOR: exactly one of the two articles survives. Which card came first in the list is not
    // fixed.
    assertTrue(Article.articleExist(activity, first.getId()) ^ Article.articleExist(activity, second.getId()));
  }

  @Test
  public void selectionUnselectsAndBackLeavesSelectionFirst() {
    startAgreed();
    createArticle();
    tap(page(0), "onTapBtnEnableSelect");
    tap(bound(cards().get(0), "tap", "onTapBtnSelect"));
    // Tapping the same card's select control twice unselects it. Deleting with nothing selected
    // then opens no dialog.
    tap(bound(cards().get(0), "tap", "onTapBtnSelect"));
    tap(page(0), "onTapBtnDeleteSelectedArticle");
    assertTrue(topPage() instanceof PageMain);
    // While selecting, back first leaves selection mode and does not close the app.
    back();
    assertFalse(StorePageMain.articleListSelecting.get());
    assertFalse(activity.isFinishing());
  }

  @Test
  public void selectedArticlesAreAddedToTheChosenNotebook() {
    startAgreed();
    Article article = createArticle();
    Notebook notebook = new Notebook(activity);
    notebook.setName("旅行");
    // The notebook is created outside the UI, so the list is refreshed so that the target dialog
    // can show it.
    StorePageMain.Actions.refreshNotebookList(activity);
    tap(page(0), "onTapBtnEnableSelect");
    tap(bound(cards().get(0), "tap", "onTapBtnSelect"));
    tap(page(0), "onTapBtnAddSelectedToNotebook");
    assertTrue(topPage() instanceof PageDialogSelectTargetNotebook);
    tap(find(topPage(), NotebookListItem.class));
    tap(topPage(), "onTapConfirm");
    assertEquals(List.of(article.getId()), new Notebook(activity, notebook.getId()).getArticleIdList());
    assertEquals(activity.getString(R.string.add_to_notebook_success), lastToast());
    tap(page(0), "onTapBtnDoneSelecting");
    assertFalse(StorePageMain.articleListSelecting.get());
  }

  @Test
  public void tagFilterPicksClearsAndIsKept() {
    startAgreed();
    createArticle();
    StorePageMain.Actions.setSelectedTag("诗");
    idle(100);
    createArticle();
    // The tag is cleared and the app restarted, so both articles, one tagged and one not, are
    // listed.
    StorePageMain.Actions.setSelectedTag(null);
    restart();
    assertEquals(2, cards().size());
    tap(page(0), "onTapBtnCategory");
    ArticleListTagItem tag = find(page(0), ArticleListTagItem.class);
    assertEquals("诗", tag.getTag());
    tap(tag);
    assertEquals(1, cards().size());
    // The chosen tag is persisted, so after restart the filter still shows one card.
    assertEquals("诗", MMKV.defaultMMKV().decodeString("article_list__selected_tag"));
    restart();
    assertEquals(1, cards().size());
    tap(page(0), "onTapBtnCategory");
    tap(page(0), "onTapClearArticleCategoryTag");
    assertEquals(2, cards().size());
  }

  // --- notebooks ---

  @Test
  public void notebookCreateEditDeleteAndOpen() {
    startAgreed();
    Article article = createArticle();
    tap(page(0), "onClickTabNotebook");
    tap(page(0), "onTapBtnCreateNotebook");
    assertTrue(topPage() instanceof PageDialogNotebookModify);
    type(topPage(), R.id.edit_text_title, "旅行");
    type(topPage(), R.id.edit_text_description, "路上");
    tap(topPage(), "onTapChooseFromGallery");
    tap(topPage(), "onTapItem");
    tap(topPage(), "onTapSave");
    settle(800);
    NotebookListItem item = find(page(0), NotebookListItem.class);
    Notebook notebook = item.getNotebookModel();
    assertEquals("路上", notebook.getDescription());
    assertTrue(new File(notebook.getCoverFilePath()).isFile());
    // The article is added to the notebook's model directly. Tapping the notebook then opens the
    // editor on that article, the only one it holds.
    notebook.addArticleId(article.getId());
    tap(item);
    assertTrue(topPage() instanceof PageEditor);
    assertEquals(article.getId(), StorePageEditor.editingArticle.get().getId());
    back();
    back();
    longTouch(find(page(0), NotebookListItem.class));
    tap(topPage(), "onTapDelete");
    tap(topPage(), "onTapConfirm");
    settle(300);
    // Passes when the notebook item is gone or no longer shown.
    assertNull(find(page(0), NotebookListItem.class) == null ? null
        : (find(page(0), NotebookListItem.class).isShown() ? "still shown" : null));
    // Deleting a notebook leaves its articles in place.
    assertTrue(Article.articleExist(activity, article.getId()));
  }

  // --- me ---

  @Test
  public void vibrateSwitchIsKeptAndBuzzesWhenTurnedOn() {
    startAgreed();
    tap(page(0), "onClickTabMe");
    tap(page(0), "onTapSwitchEnableVibrate");
    // The default passed to decodeBool is the opposite of the expected value, so each check proves
    // the key was really written.
    assertFalse(MMKV.defaultMMKV().decodeBool("config_settings__enable_vibrate", true));
    tap(page(0), "onTapSwitchEnableVibrate");
    assertTrue(MMKV.defaultMMKV().decodeBool("config_settings__enable_vibrate", false));
    // Turning vibration back on gives an 80 ms buzz.
    assertEquals(80, shadowOf((android.os.Vibrator) activity.getSystemService(android.content.Context.VIBRATOR_SERVICE)).getMilliseconds());
  }

  @Test
  public void cloudSyncSwitchStopsNonMembersAtTheUpgradeDialog() {
    startAgreed();
    tap(page(0), "onClickTabMe");
    tap(page(0), "onTapSwitchEnableCloudSynchronize");
    assertTrue(topPage() instanceof PageDiaglogUpgradeRitterPro);
    assertFalse(StorePageMain.enableCloudSynchronize.get());
    assertFalse(MMKV.defaultMMKV().decodeBool("config_settings__enable_cloud_synchronize", false));
  }

  @Test
  public void meEntriesOpenTheirPages() {
    startAgreed();
    tap(page(0), "onClickTabMe");
    tap(page(0), "onTapBtnSignIn");
    assertTrue(topPage() instanceof PageSignIn);
    back();
    tap(page(0), "onTapInvite");
    assertTrue(topPage() instanceof PageSignIn);
    back();
    tap(page(0), "onTapAboutRitter");
    assertTrue(topPage() instanceof PageAbout);
    back();
    tap(page(0), "onTapContactDeveloper");
    assertTrue(topPage() instanceof PageFeedback);
    back();
    // Registers a 1000 ms media entry for the guide video's resource URI, so the guide dialog's
    // player can prepare under Robolectric.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, android.net.Uri.parse(
        "android.resource://" + activity.getPackageName() + "/" + R.raw.editor_drag_guide)),
        new ShadowMediaPlayer.MediaInfo(1000, 0));
    tap(page(0), "onTapUserGuide");
    assertTrue(topPage() instanceof PageDialogEditorDragGuide);
    back();
    tap(page(0), "onTapRateRitter");
    Intent market = shadowOf(activity).getNextStartedActivity();
    assertEquals("market://details?id=com.elravia.ritter", market.getDataString());
  }

  @Test
  public void signOutAndDeleteAccountAfterConfirmation() {
    startAgreed();
    signIn("me@example.com", "secret");
    tap(page(0), "onClickTabMe");
    // Once signed in, invite opens PageInviteFriend; in meEntriesOpenTheirPages, while signed out,
    // it leads to sign-in.
    tap(page(0), "onTapInvite");
    assertTrue(topPage() instanceof PageInviteFriend);
    back();
    tap(page(0), "onTapSignOut");
    tap(topPage(), "onTapConfirm");
    assertNull(StoreManagerAccount.account.get());
    assertNull(MMKV.defaultMMKV().decodeString("auth__token"));
    signIn("me@example.com", "secret");
    tap(page(0), "onTapDeleteAccount");
    tap(topPage(), "onTapConfirm");
    settle(1000);
    assertNull(StoreManagerAccount.account.get());
    assertNull(MMKV.defaultMMKV().decodeString("auth__token"));
    // After the account is deleted, the same address signs in with a different password.
    signIn("me@example.com", "another password");
    assertEquals("me@example.com", StoreManagerAccount.account.get());
  }

  @Test
  public void restoreOldVersionFilesCopiesThemAndRefreshesLists() throws Exception {
    startAgreed();
    tap(page(0), "onClickTabMe");
    // With no old files present, confirming only gives the no-files toast.
    tap(page(0), "onTapRestoreOldVersionFiles");
    tap(topPage(), "onTapConfirm");
    assertEquals(activity.getString(R.string.no_old_version_files), lastToast());
    // An old-version article is placed under the public Documents folder, in
    // com.elravia.ritter/articles/old1.
    File old = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
        "com.elravia.ritter/articles/old1/manifest.json");
    old.getParentFile().mkdirs();
    try (FileWriter out = new FileWriter(old)) {
      out.write("{\"name\":\"旧文章\",\"create_time\":1}");
    }
    tap(page(0), "onTapRestoreOldVersionFiles");
    tap(topPage(), "onTapConfirm");
    // One file is copied, and the article list is refreshed so the restored article comes first.
    assertEquals("已复制 1 个文件", lastToast());
    assertEquals("旧文章", StorePageMain.articleList.get().get(0).getName());
  }
}
