/*
 * Holds the editor screen's shared state as static State fields and exposes Actions that set them,
 * several of which go through StoreManagerEditor.editor. Word counts, linked-resource cleanup and
 * saving ask the editor for data through a ValueCallback and act when that callback fires, not
 * when the action returns. editingArticle is shared widely: resource adding, cleanup and saving
 * read it here, and StorePageManageArticleTags reads it too.
 */
package com.elravia.ritter.store;

import android.webkit.ValueCallback;

import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.components.pages.Editor.control.widgets.ColorPicker;
import com.elravia.ritter.models.document.Article;
import com.elravia.ritter.models.document.Notebook;

import java.util.ArrayList;
import java.util.HashMap;

public class StorePageEditor {
    /**
     * toggleDebug negates the current value, which relies on this starting non-null.
     */
    public static State<Boolean> debugPannelShow = new State<>(false);
    /**
     * Starts empty so the first appendDebugConsole yields just the new line rather than a "null"
     * prefix.
     */
    public static State<String> debugConsole = new State<>("");
    public static State<Boolean> catalogShow = new State<>(false);
    public static State<Notebook> editingNotebook = new State();
    public static State<String> catalogTitle = new State<>();
    public static State<ArrayList<Article>> catalogList = new State();
    public static State<Boolean> catalogSelecting = new State<>(false);
    public static State<Boolean> catalogDragSortable = new State<>(false);
    /**
     * The seven wordCount fields start at 0 and are replaced together by updateWordCount.
     */
    public static State<Integer> wordCount_chinese = new State<>(0);
    public static State<Integer> wordCount_english = new State<>(0);
    public static State<Integer> wordCount_other = new State<>(0);
    public static State<Integer> wordCount_symbol = new State<>(0);
    public static State<Integer> wordCount_paragraph = new State<>(0);
    public static State<Integer> wordCount_imgs = new State<>(0);
    public static State<Integer> wordCount_total = new State<>(0);
    public static State<Boolean> wordCountMenuShow = new State<>(false);
    public static State<Boolean> showShareMenu = new State<>(false);
    public static State<Boolean> btnBackTopShow = new State<>(false);
    public static State<Integer> swipeOffset = new State<>(0);
    /**
     * Starts in "view"; setEditorMode accepts any string.
     */
    public static State<String> editorMode = new State<>("view");
    /**
     * Gates saveEditingArticle, whose callback sets it back to false after writing.
     */
    public static State<Boolean> editorModified = new State<>(false);
    public static State<Article> editingArticle = new State<>();
    /**
     * "keyboard" is the control menu type selected at start; selectControlMenu replaces it.
     */
    public static State<String> activeControlMenuType = new State<>("keyboard");
    /**
     * Holds the receiver while the picker is open; closeColorPicker sets it to null.
     */
    public static State<ColorPicker.ColorPickerReceiver> colorPickerReceiver = new State<>();


    public static class Actions {
        public static void toggleDebug() {
            Boolean showDebug = debugPannelShow.get();
            // A null value here would throw on unboxing.
            debugPannelShow.set(!showDebug);
        }

        public static void appendDebugConsole(String info) {
            // Each call adds one newline-terminated line, e.g. "" then "a" then "b" gives
            // "a\nb\n".
            String console = debugConsole.get() + info + "\n";
            debugConsole.set(console);
        }

        public static void showCatalog() {
            catalogShow.set(true);
        }

        public static void hideCatalog() {
            catalogShow.set(false);
        }

        public static void setEditingNotebook(Notebook notebook) {
            editingNotebook.set(notebook);
        }

        public static void setCatalogTitle(String title) {
            catalogTitle.set(title);
        }

        public static void setCatalogList(ArrayList<Article> articles) {
            catalogList.set(articles);
        }

        public static void enableCatalogSelecting() {
            catalogSelecting.set(true);
        }

        public static void disableCatalogSelecting() {
            catalogSelecting.set(false);
        }

        public static void enableCatalogDragSort() {
            catalogDragSortable.set(true);
        }

        public static void disableCatalogDragSort() {
            catalogDragSortable.set(false);
        }

        public static void updateWordCount() {
            // The counts change only when the editor invokes this callback.
            StoreManagerEditor.editor.getWordCount(new ValueCallback<HashMap<String, Integer>>() {
                @Override
                public void onReceiveValue(HashMap<String, Integer> value) {
                    // A key missing from the map stores null in the matching State instead of a
                    // number.
                    wordCount_chinese.set(value.get("chinese"));
                    wordCount_english.set(value.get("english"));
                    wordCount_other.set(value.get("other"));
                    wordCount_symbol.set(value.get("symbol"));
                    wordCount_paragraph.set(value.get("paragraph"));
                    wordCount_imgs.set(value.get("imgs"));
                    wordCount_total.set(value.get("total"));
                }
            });
        }

        public static void showWordCountMenu() {
            wordCountMenuShow.set(true);
        }

        public static void closeWordCountMenu() {
            wordCountMenuShow.set(false);
        }

        public static void showShareMenu() {
            showShareMenu.set(true);
        }
        public static void closeShareMenu() {
            showShareMenu.set(false);
        }

        public static void setBtnBackTopVisibility(Boolean visible) {
            btnBackTopShow.set(visible);
        }

        public static void setSwipeOffset(Integer offset) {
            swipeOffset.set(offset);
        }

        public static void setEditorMode(String mode) {
            editorMode.set(mode);
        }

        public static void setEditorModified(Boolean modified) {
            editorModified.set(modified);
        }

        public static void setEditingArticle(Article article) {
            editingArticle.set(article);
        }

        public static String addArticleResource(String src) {
            // Returns the article's addResource result for src, or null without touching anything
            // when no article is being edited.
            Article article = editingArticle.get();
            if(article != null) {
                return article.addResource(src);
            }
            return null;
        }

        public static void cleanArticleResource() {
            Article article = editingArticle.get();
            // Captured here and used in the callback, so cleanup runs against the article current
            // at call time.
            if(article == null) return;

            // The editor supplies the ids still linked in its content, and cleanResourceNotIn
            // receives them on a new thread.
            StoreManagerEditor.editor.getLinkingResourceList(new ValueCallback<ArrayList<String>>() {
                @Override
                public void onReceiveValue(ArrayList<String> srcIdList) {
                    // 在后台线程清理未被引用的资源
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            article.cleanResourceNotIn(srcIdList);
                        }
                    }).start();
                }
            });
        }

        public static void saveEditingArticle() {
            Boolean modified = editorModified.get();
            Article article = editingArticle.get();
            // modified is unboxed first, so editorModified must hold a non-null Boolean; an
            // unmodified editor or one with no article skips the editor call entirely.
            if(modified && article != null) {
                StoreManagerEditor.editor.getData(new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String manifestString) {
                        // The data goes to the article checked above, even if editing has moved on
                        // since. The modified flag is cleared only after the save call returns.
                        article.saveManifestFileString(manifestString);
                        setEditorModified(false);
                    }
                });
            }
        }

        public static void selectControlMenu(String type) {
            activeControlMenuType.set(type);
        }

        public static void openColorPicker(ColorPicker.ColorPickerReceiver receiver) {
            // Storing the receiver is what opens the picker, and it stays held until
            // closeColorPicker.
            colorPickerReceiver.set(receiver);
        }

        public static void closeColorPicker() {
            colorPickerReceiver.set(null);
        }
    }
}
