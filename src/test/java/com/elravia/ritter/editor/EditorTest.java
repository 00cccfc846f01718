/*
 * Drives the editor page end to end through the app's pages, stores and view models, checking the
 * kernel calls recorded by the base class and answering them as the kernel would. Most tests open
 * a new article, tap into the text and, where the control panel is needed, set the keyboard height
 * so its menus are laid out. The keyboard height is static and is reset after each test, and the
 * member flag is set back after the one test that turns it on. A kernel answer must follow the tap
 * or idle that sends the call, and must come before sent() empties the record.
 */
package com.elravia.ritter.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.elravia.ritter.R;
import com.elravia.ritter.components.pages.Editor.Editor;
import com.elravia.ritter.components.pages.Editor.control.btns.BtnColorItem;
import com.elravia.ritter.components.pages.Editor.control.btns.BtnFontNameItem;
import com.elravia.ritter.components.pages.Editor.control.btns.BtnPaperItem;
import com.elravia.ritter.components.pages.Editor.control.editmenu.EditMenuInsert;
import com.elravia.ritter.components.pages.Editor.control.editmenu.EditMenuPalette;
import com.elravia.ritter.components.pages.Editor.control.editmenu.EditMenuParagraph;
import com.elravia.ritter.components.pages.Editor.control.editmenu.EditMenuText;
import com.elravia.ritter.components.pages.Editor.control.editmenu.submenu.EditSubMenuPaper;
import com.elravia.ritter.models.document.Article;
import com.elravia.ritter.pages.PageEditor;
import com.elravia.ritter.pages.PageMain;
import com.elravia.ritter.pages.PageManageArticleTags;
import com.elravia.ritter.pages.dialogs.PageDiaglogUpgradeRitterPro;
import com.elravia.ritter.pages.dialogs.PageDialogEditorDragGuide;
import com.elravia.ritter.store.StoreManagerEditor;
import com.elravia.ritter.store.StorePageEditor;
import com.tencent.mmkv.MMKV;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class EditorTest extends EditorTestBase {

  /**
   * Read from the static store field on each call, so it follows whichever editor the page holds
   * at that moment.
   */
  private Editor editor() {
    return StoreManagerEditor.editor;
  }

  /** Taps into the text, and the soft keyboard opens under the control panel. */
  private void editWithKeyboard() {
    touchEditor(0, 0, 0);
    com.elravia.ritter.common.utils.KeyboardHeightWatcher.keyboardHeight.set(700);
    // The 500 ms idle lets the page lay out the control panel for the new height before any menu
    // is looked up.
    idle(500);
  }

  /**
   * keyboardHeight is static, so it is reset after each test; otherwise the next test would start
   * with the panel laid out for an open keyboard.
   */
  @org.junit.After
  public void closeKeyboard() {
    com.elravia.ritter.common.utils.KeyboardHeightWatcher.keyboardHeight.set(0);
  }

  /**
   * Sends a down at (100, 300) and an up moved by (dx, dy); the up's event time is now + duration,
   * so a handler comparing event times sees the hold as well as the real sleep.
   */
  private void touchEditor(int dx, int dy, long duration) {
    long now = SystemClock.uptimeMillis();
    editor().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
    if (duration > 0) {
      try {
        Thread.sleep(duration);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
    editor().dispatchTouchEvent(MotionEvent.obtain(now, now + duration, MotionEvent.ACTION_UP, 100 + dx, 300 + dy, 0));
    // The 300 ms idle runs the main looper so mode changes and kernel calls land before the caller
    // asserts.
    idle(300);
  }

  /** The view model of the type among the page's children, as the layouts nest them. */
  private <T extends ViewModel> T menu(Class<T> type) {
    return childOf(topPage(), type);
  }

  private File picked() throws Exception {
    // Each call rewrites the same photo.png in the external cache with a 40×30 PNG and returns it.
    File file = new File(activity.getExternalCacheDir(), "photo.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }

  private void answerPick(File file) {
    // Takes the intent the page started for a result and checks it is a pick request before
    // answering it.
    Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_PICK, pick.getAction());
    // Replies as a picker would: RESULT_OK with the file's URI as the data.
    shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    idle(500);
  }

  @Test
  public void openingLoadsTheManifestBehindTheMaskAndRestoresReadPosition() {
    startAgreed();
    Article existing = new Article(activity);
    existing.setName("山行");
    // Stores a read position of 420 under this article's id; opening must send it as
    // scrollTo(0,420).
    MMKV.defaultMMKV().encode("editor__article_read_scroll_y_" + existing.getId(), 420);
    com.elravia.ritter.store.StorePageMain.Actions.refreshArticleList(activity);
    idle(200);
    // Drops the calls from start-up and the list refresh, so sent() holds only what opening the
    // card sends.
    clearScripts();
    tap(find(page(0), com.elravia.ritter.components.pages.Main.ArticleList.ArticleCardItem.class));
    String sent = sent();
    assertTrue(sent, sent.contains("ritter.gActions.config.setAssetsBasePath('file://" + existing.getAssetsPath() + "')"));
    assertTrue(sent, sent.contains("ritter.gActions.docData.loadData(" + existing.readManifestFileString() + ")"));
    assertTrue(sent, sent.contains("JSON.stringify(ritter.gActions.docData.getWordCount())"));
    assertTrue(sent, sent.contains("ritter.gActions.control.scrollTo(0,420)"));
    assertEquals(View.GONE, topPage().findViewById(R.id.loading_mask).getVisibility());
    back();
    // Leaving asks the kernel for getScrollY(); an answer of 137.6 is saved as 138, so the
    // position is rounded, not truncated.
    answer("getScrollY()", "137.6");
    assertEquals(138, MMKV.defaultMMKV().decodeInt("editor__article_read_scroll_y_" + existing.getId()));
  }

  @Test
  public void tapEditsModifySavesAfterThreeSecondsAndBackLeavesEditMode() throws Exception {
    openNewArticle();
    // A plain tap switches the editor into edit mode and sends setMode('edit') to the kernel.
    touchEditor(0, 0, 0);
    assertEquals("edit", StorePageEditor.editorMode.get());
    assertSent("ritter.gActions.config.setMode('edit')");
    // onModify marks the document changed; the status presenter then shows with its modified flag
    // set.
    editor().onModify();
    idle(100);
    assertTrue(StorePageEditor.editorModified.get());
    ViewModel status = menu(com.elravia.ritter.components.pages.Editor.ModifyStatusPresenter.class);
    assertEquals(Boolean.TRUE, status.getProperty("show").get());
    assertEquals(Boolean.TRUE, status.getProperty("modified").get());
    // Waiting 3.1 s passes the three-second save delay; the save asks the kernel for
    // docData.getData(), and the answer is written to the manifest.
    idle(3100);
    answer("docData.getData()", "{\"name\":\"新文章 0\",\"create_time\":5,\"content\":\"<p>雨</p>\"}");
    assertEquals("<p>雨</p>", new JSONObject(article.readManifestFileString()).getString("content"));
    assertFalse(StorePageEditor.editorModified.get());
    editor().onModify();
    // With edits pending, the first back leaves edit mode rather than the page, and it still
    // saves.
    back();
    assertEquals("view", StorePageEditor.editorMode.get());
    assertTrue(topPage() instanceof PageEditor);
    answer("docData.getData()", "{\"name\":\"新文章 0\",\"create_time\":5,\"content\":\"<p>雪</p>\"}");
    assertTrue(article.readManifestFileString().contains("雪"));
    editor().onModify();
    // Pausing the activity also saves pending edits; answer() picks the newest getData() call, the
    // one the pause sent.
    controller.pause();
    answer("docData.getData()", "{\"name\":\"新文章 0\",\"create_time\":5,\"content\":\"<p>风</p>\"}");
    assertTrue(article.readManifestFileString().contains("风"));
  }

  @Test
  public void tapAndSwipeThresholds() {
    openNewArticle();
    // A move of (3, 4) with no hold still counts as a tap.
    touchEditor(3, 4, 0);
    assertEquals("edit", StorePageEditor.editorMode.get());
    back();
    // A 400 ms hold is not a tap, so the mode stays view.
    touchEditor(0, 0, 400);
    assertEquals("view", StorePageEditor.editorMode.get());
    // A mainly vertical move of 60 upward is recorded as swipe offset -60.
    touchEditor(10, -60, 0);
    assertEquals(Integer.valueOf(-60), StorePageEditor.swipeOffset.get());
    // A mainly horizontal move leaves the offset at the earlier -60.
    touchEditor(60, 20, 0);
    assertEquals(Integer.valueOf(-60), StorePageEditor.swipeOffset.get());
  }

  @Test
  public void leavingRemovesAssetsTheKernelNoLongerLinks() throws Exception {
    openNewArticle();
    // Both copies go into the article's assets; addResource returns the name each is stored under
    // there.
    String kept = article.addResource(picked().getPath());
    String dropped = article.addResource(picked().getPath());
    back();
    // On leaving, the page asks which resources the document still links; answering with only the
    // first leaves the second unlinked.
    answer("getLinkingResourceList()", "[\"" + kept + "\"]");
    // settle lets the removal and the page change finish before the files are checked.
    settle(300);
    assertTrue(new File(article.getAssetsPath(), kept).isFile());
    assertFalse(new File(article.getAssetsPath(), dropped).exists());
    assertTrue(topPage() instanceof PageMain);
  }

  @Test
  public void topBarOpensCatalogWordCountTagsAndShare() {
    openNewArticle();
    // The word-count answer fills the store from the JSON: total 11, chinese 6.
    answer("getWordCount()", WORD_COUNT);
    assertEquals(Integer.valueOf(11), StorePageEditor.wordCount_total.get());
    assertEquals(Integer.valueOf(6), StorePageEditor.wordCount_chinese.get());
    tap(topPage(), "onTapBtnWordCount");
    assertTrue(StorePageEditor.wordCountMenuShow.get());
    ViewModel wordCount = find(topPage(), com.elravia.ritter.components.pages.Editor.WordCountDropMenu.class);
    assertEquals(Boolean.FALSE, wordCount.getProperty("showDetail").get());
    // showDetail follows the member flag live; the flag is static, so it is set back to false for
    // the other tests.
    com.elravia.ritter.store.StoreManagerAccount.isMember.set(true);
    assertEquals(Boolean.TRUE, wordCount.getProperty("showDetail").get());
    com.elravia.ritter.store.StoreManagerAccount.isMember.set(false);
    // Each back closes the menu just opened, so the next top-bar button is tapped on the editor
    // page itself.
    back();
    tap(topPage(), "onTapBtnShare");
    assertTrue(StorePageEditor.showShareMenu.get());
    back();
    tap(topPage(), "onTapBtnCatalog");
    assertTrue(StorePageEditor.catalogShow.get());
    back();
    tap(topPage(), "onTapBtnCategory");
    assertTrue(topPage() instanceof PageManageArticleTags);
  }

  @Test
  public void controlPanelButtonsSendTheirKernelCalls() {
    openNewArticle();
    editWithKeyboard();
    // Discards the calls made so far; each assertSent below also clears, so it matches only calls
    // sent since the previous check.
    sent();
    call(menu(com.elravia.ritter.components.pages.Editor.control.ControlPannel.class), "onTapBtnText");
    EditMenuText text = menu(EditMenuText.class);
    call(text, "onTapBold");
    assertSent("ritter.gActions.edit.toggleTextFormat('bold')");
    // Uses the third font item; only the start of formatText is checked, because the font name
    // comes from that item.
    BtnFontNameItem font = findAll(text, BtnFontNameItem.class).get(2);
    call(font, "onTap");
    assertSent("ritter.gActions.edit.formatText({ fontName: '");
    call(menu(com.elravia.ritter.components.pages.Editor.control.ControlPannel.class), "onTapBtnParagraph");
    EditMenuParagraph paragraph = menu(EditMenuParagraph.class);
    call(paragraph, "onTapH1");
    assertSent("ritter.gActions.edit.formatParagraphByType('h1')");
    call(paragraph, "onTapQuoteBookMark");
    assertSent("'quote-type': 'book_mark'");
    call(paragraph, "onTapAlignCenter");
    assertSent("textAlign: 'center'");
    call(paragraph, "onTapTextIndent");
    assertSent("ritter.gActions.edit.textIndent('+2')");
    call(paragraph, "onTapIncreaseLineHeight");
    assertSent("ritter.gActions.edit.setLineHeight('+0.6')");
    call(menu(com.elravia.ritter.components.pages.Editor.control.ControlPannel.class), "onTapBtnPalette");
    EditMenuPalette palette = menu(EditMenuPalette.class);
    BtnColorItem color = findAll(palette, BtnColorItem.class).get(3);
    // Palette and paper handlers take the tapped item view and an ACTION_UP event.
    call(palette, "onTapFontColor", color, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    assertSent("ritter.gActions.edit.formatText({ fontColor: '" + color.getColor() + "' })");
    // Choosing a colour keeps the palette as the active control menu.
    assertEquals("palette", StorePageEditor.activeControlMenuType.get());
  }

  @Test
  public void memberOnlyButtonsOpenTheUpgradeDialogForNonMembers() {
    openNewArticle();
    editWithKeyboard();
    // Clears the record; without membership, each member-only action below opens the upgrade
    // dialog instead of sending its call.
    sent();
    call(menu(EditMenuText.class), "onTapUnderline");
    assertTrue(topPage() instanceof PageDiaglogUpgradeRitterPro);
    assertFalse(sent().contains("toggleTextFormat('underline')"));
    back();
    call(menu(EditMenuParagraph.class), "onTapQuoteEnvelope");
    assertTrue(topPage() instanceof PageDiaglogUpgradeRitterPro);
    back();
    call(menu(com.elravia.ritter.components.pages.Editor.ShareDropMenu.class), "onTapBtnExportImageHD");
    assertTrue(topPage() instanceof PageDiaglogUpgradeRitterPro);
    back();
    call(menu(com.elravia.ritter.components.pages.Editor.control.ControlPannel.class), "onTapBtnMore");
    call(menu(EditMenuInsert.class), "onTapBtnPaper");
    EditSubMenuPaper paper = menu(EditSubMenuPaper.class);
    // reduce keeps the last item with a source path, used here as a pro paper, while the
    // free-paper test takes the first such item.
    BtnPaperItem pro = findAll(paper, BtnPaperItem.class).stream()
        .filter(item -> item.getSrcPath() != null).reduce((a, b) -> b).get();
    call(paper, "onTapProPaperItem", pro, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    assertTrue(topPage() instanceof PageDiaglogUpgradeRitterPro);
    // No background is sent when the upgrade dialog opens instead.
    assertFalse(sent().contains("setBackground"));
  }

  @Test
  public void colourPickerReadsTheClipboardAndCommitsOnlyForMembers() {
    openNewArticle();
    editWithKeyboard();
    call(menu(com.elravia.ritter.components.pages.Editor.control.ControlPannel.class), "onTapBtnPalette");
    call(menu(EditMenuPalette.class), "onTapBtnCustomizeFontColor");
    com.elravia.ritter.components.pages.Editor.control.widgets.ColorPicker picker =
        find(topPage(), com.elravia.ritter.components.pages.Editor.control.widgets.ColorPicker.class);
    android.content.ClipboardManager clipboard =
        (android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
    // Clipboard text with no colour code in it is refused with a toast.
    clipboard.setPrimaryClip(android.content.ClipData.newPlainText("c", "blue"));
    tap(picker, "onTapBtnReadFromClipboard");
    assertEquals(activity.getString(R.string.color_picker_no_valid_color_string), lastToast());
    // A hex code followed by other text is accepted, and the picker shows it in lower case: 3A7BD5
    // becomes 3a7bd5.
    clipboard.setPrimaryClip(android.content.ClipData.newPlainText("c", "#3A7BD5 blue"));
    // Clears the record so the final check covers only this clipboard read.
    sent();
    tap(picker, "onTapBtnReadFromClipboard");
    assertEquals("3a7bd5", ((android.widget.TextView) picker.findViewById(R.id.color_hex_text)).getText().toString());
    // For a non-member, reading a colour opens the upgrade dialog, and no fontColor is sent.
    assertTrue(topPage() instanceof PageDiaglogUpgradeRitterPro);
    assertFalse(sent().contains("fontColor"));
  }

  @Test
  public void insertImageCopiesThePickIntoTheArticleUpToFiveForNonMembers() throws Exception {
    openNewArticle();
    editWithKeyboard();
    EditMenuInsert insert = menu(EditMenuInsert.class);
    call(insert, "onTapBtnImage");
    // Before picking, the page asks the kernel for the image count; at 4 the pick goes ahead.
    answer("getImageCount()", "4");
    answerPick(picked());
    String sent = sent();
    // (?s) lets .* cross the newlines sent() joins with, and replaceAll keeps only the hex id from
    // insertResource('img', id); with no match the whole text stays, and the file check fails with
    // it as the message.
    String id = sent.replaceAll("(?s).*insertResource\\('img', '([0-9a-f]+)'\\).*", "$1");
    assertTrue(sent, new File(article.getAssetsPath(), id).isFile());
    call(insert, "onTapBtnImage");
    // A count of 5 is refused: the upgrade dialog opens and the five-resource toast shows.
    answer("getImageCount()", "5");
    assertTrue(topPage() instanceof PageDiaglogUpgradeRitterPro);
    assertEquals(activity.getString(R.string.free_user_only_5_resources), lastToast());
  }

  @Test
  public void paperColoursAndFreePapersSetTheBackground() {
    openNewArticle();
    editWithKeyboard();
    call(menu(com.elravia.ritter.components.pages.Editor.control.ControlPannel.class), "onTapBtnMore");
    call(menu(EditMenuInsert.class), "onTapBtnPaper");
    // Clears the calls made while opening the menus, so assertSent sees only the colour tap.
    sent();
    EditSubMenuPaper paper = menu(EditSubMenuPaper.class);
    BtnColorItem color = findAll(paper, BtnColorItem.class).get(2);
    call(paper, "onTapColor", color, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    assertSent("ritter.gActions.edit.setBackground('" + color.getColor() + "')");
    BtnPaperItem free = findAll(paper, BtnPaperItem.class).stream()
        .filter(item -> item.getSrcPath() != null).findFirst().get();
    call(paper, "onTapPaperItem", free, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    String sent = sent();
    // The paper image is copied into the article's assets, and setBackground gets its hex id,
    // pulled out as the inserted image id was.
    String id = sent.replaceAll("(?s).*setBackground\\('([0-9a-f]+)'\\).*", "$1");
    assertTrue(sent, new File(article.getAssetsPath(), id).isFile());
    // Picking a paper from local storage needs membership.
    call(paper, "onTapBtnSelectFromLocal");
    assertTrue(topPage() instanceof PageDiaglogUpgradeRitterPro);
  }

  private java.util.List<com.elravia.ritter.components.pages.Editor.catalog.CatalogArticleItem> catalogRows() {
    // Only rows that are shown count; rows in the view tree but not visible are left out.
    return findAll(topPage(), com.elravia.ritter.components.pages.Editor.catalog.CatalogArticleItem.class)
        .stream().filter(View::isShown).collect(java.util.stream.Collectors.toList());
  }

  @Test
  public void catalogListsTheNotebookSwitchesSortsRemovesAndCreates() {
    startAgreed();
    com.elravia.ritter.models.document.Notebook notebook = new com.elravia.ritter.models.document.Notebook(activity);
    notebook.setName("旅行");
    Article[] articles = new Article[3];
    // Three articles, 第0篇 to 第2篇, are added to the notebook in that order.
    for (int i = 0; i < 3; i++) {
      articles[i] = new Article(activity);
      articles[i].setName("第" + i + "篇");
      notebook.addArticleId(articles[i].getId());
    }
    com.elravia.ritter.store.StorePageMain.Actions.refreshArticleList(activity);
    com.elravia.ritter.store.StorePageMain.Actions.refreshNotebookList(activity);
    // Opening the notebook from its tab opens its first article in the editor.
    tap(page(0), "onClickTabNotebook");
    tap(find(page(0), com.elravia.ritter.components.pages.Main.NotebookList.NotebookListItem.class));
    assertEquals(articles[0].getId(), StorePageEditor.editingArticle.get().getId());
    tap(topPage(), "onTapBtnCatalog");
    assertEquals(3, catalogRows().size());
    assertEquals(articles[1].getId(), catalogRows().get(1).getArticleModel().getId());
    // Leaves an edit pending past the three-second delay, so switching articles must save it to
    // the article being left.
    editor().onModify();
    idle(3100);
    tap(catalogRows().get(1));
    assertEquals(articles[1].getId(), StorePageEditor.editingArticle.get().getId());
    // The getData() answer is written to articles[0], the article left, not to articles[1], which
    // is now in the editor.
    answer("docData.getData()", "{\"name\":\"第0篇\",\"create_time\":5,\"content\":\"<p>雨</p>\"}");
    assertTrue(new Article(activity, articles[0].getId()).readManifestFileString().contains("雨"));
    assertFalse(new Article(activity, articles[1].getId()).readManifestFileString().contains("雨"));
    assertFalse(StorePageEditor.catalogShow.get());
    tap(topPage(), "onTapBtnCatalog");
    tap(topPage(), "onTapBtnEnableDragSort");
    // onSort(0, 2) moves the first article to the end: [0, 1, 2] becomes [1, 2, 0], saved in the
    // notebook.
    call(catalogRows().get(0), "onSort", 0, 2);
    assertEquals(java.util.List.of(articles[1].getId(), articles[2].getId(), articles[0].getId()),
        new com.elravia.ritter.models.document.Notebook(activity, notebook.getId()).getArticleIdList());
    tap(topPage(), "onTapBtnFinishDragSort");
    tap(topPage(), "onTapBtnEnableSelecting");
    // Selects the first row through the control bound to onTapBtnSelect, then removes the
    // selection after confirming.
    tap(bound(catalogRows().get(0), "tap", "onTapBtnSelect"));
    tap(topPage(), "onTapBtnRemoveSelected");
    tap(topPage(), "onTapConfirm");
    java.util.List<String> ids = new com.elravia.ritter.models.document.Notebook(activity, notebook.getId()).getArticleIdList();
    // Removal leaves two ids in the notebook, and articles[0] is still stored afterwards.
    assertEquals(2, ids.size());
    assertTrue(Article.articleExist(activity, articles[0].getId()));
    tap(topPage(), "onTapBtnCreateNew");
    type(topPage(), R.id.title_edit_text, "新的一篇");
    tap(topPage(), "onTapSave");
    // settle lets saving the new article and adding it to the notebook finish before the count is
    // read.
    settle(800);
    assertEquals(3, new com.elravia.ritter.models.document.Notebook(activity, notebook.getId()).getArticleIdList().size());
  }

  @Test
  public void tagsPageAddsRefusesTogglesAndDeletes() {
    openNewArticle();
    tap(topPage(), "onTapBtnCategory");
    PageManageArticleTags tags = (PageManageArticleTags) topPage();
    // Adding with an empty input only shows a toast.
    tap(tags, "onTapBtnAddTag");
    assertEquals(activity.getString(R.string.please_input_tag), lastToast());
    type(tags, R.id.tag_input, "诗");
    tap(tags, "onTapBtnAddTag");
    assertEquals(java.util.List.of("诗"), new Article(activity, article.getId()).getTags());
    // A second 诗 is refused as an existing tag.
    type(tags, R.id.tag_input, "诗");
    tap(tags, "onTapBtnAddTag");
    assertEquals(activity.getString(R.string.tag_exist), lastToast());
    tap(tags, "onTapBtnDelete");
    assertTrue(new Article(activity, article.getId()).getTags().isEmpty());
    // The deleted tag still has a row in the list; tapping that row puts the tag back on the
    // article.
    tap(find(tags, com.elravia.ritter.components.pages.ManageArticleTags.ArticleTagListItem.class));
    assertEquals(java.util.List.of("诗"), new Article(activity, article.getId()).getTags());
  }

  @Test
  public void shareExportsTxtIntoPublicDocuments() throws Exception {
    openNewArticle();
    tap(topPage(), "onTapBtnShare");
    tap(topPage(), "onTapBtnExportTXT");
    // The export waits for the kernel's getTXT() answer, then writes it as UTF-8 to the article's
    // name plus .txt in the public Documents directory.
    answer("getTXT()", "山行\n远上寒山");
    File txt = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
        article.getName() + ".txt");
    assertEquals("山行\n远上寒山", new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8));
    assertEquals(activity.getString(R.string.export_txt_success), lastToast());
  }

  @Test
  public void backToTopDebugPanelAndDragGuide() {
    openNewArticle();
    // Scrolls down 1500 so that going back to the top has an effect.
    editor().scrollTo(0, 1500);
    StorePageEditor.Actions.setEditorMode("view");
    StorePageEditor.Actions.setBtnBackTopVisibility(true);
    idle(300);
    ViewModel backTop = menu(com.elravia.ritter.components.pages.Editor.BtnBackTop.class);
    // Hiding and showing again, then idling 400 ms, checks that the button ends up visible after a
    // quick hide and show.
    StorePageEditor.Actions.setBtnBackTopVisibility(false);
    StorePageEditor.Actions.setBtnBackTopVisibility(true);
    idle(400);
    assertEquals(View.VISIBLE, backTop.getVisibility());
    call(backTop, "onTapBtnBackTop");
    assertEquals(0, editor().getScrollY());
    StorePageEditor.Actions.toggleDebug();
    idle(300);
    // A console message reaches the debug console as message——line:source, here kernel
    // ready——3:kernel.js.
    shadowOf(editor()).getWebChromeClient().onConsoleMessage(
        new android.webkit.ConsoleMessage("kernel ready", "kernel.js", 3, android.webkit.ConsoleMessage.MessageLevel.LOG));
    assertTrue(StorePageEditor.debugConsole.get().contains("kernel ready——3:kernel.js"));
    // Text typed into the debug input is sent to the kernel as it is.
    type(topPage(), R.id.input, "1+1");
    tap(topPage(), "onTapEnter");
    assertSent("1+1");
    StorePageEditor.Actions.toggleDebug();
    // Robolectric's media player shadow needs media info for a data source before it can play it;
    // this gives the raw guide video a 1000 ms duration and no prepare delay.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(
        "android.resource://" + activity.getPackageName() + "/" + R.raw.editor_drag_guide)),
        new ShadowMediaPlayer.MediaInfo(1000, 0));
    // The drag guide opens the first time it is triggered.
    editor().triggerSelectionUserGuide();
    idle(1000);
    assertTrue(topPage() instanceof PageDialogEditorDragGuide);
    back();
    // Once it has been seen and closed, a second trigger doesn't open it.
    editor().triggerSelectionUserGuide();
    idle(1000);
    assertFalse(topPage() instanceof PageDialogEditorDragGuide);
  }
}
