/*
 * Creates or edits an article's title and cover. On mount it takes the article from the modify
 * store, where null means a new article, fills the title field and cover state, and keeps the
 * starting values so that saving can tell what changed. Saving closes the dialog at once and does
 * the work on a background thread: it creates the article if needed, writes a changed title,
 * downscales a changed cover into a cache file before handing it to the article, and calls the
 * store's finish callback only when something changed. The cover comes from the system image
 * picker or the in-app gallery, and deletion goes through the shared confirm dialog.
 */
package com.elravia.ritter.pages.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.architect.AppBaseActivity;
import com.elravia.ritter.common.utils.ImageOptimizer;
import com.elravia.ritter.common.utils.PhotoAlbumUtil;
import com.elravia.ritter.models.document.Article;
import com.elravia.ritter.pages.PageGallery;
import com.elravia.ritter.store.StorePageDialogArticleModify;
import com.elravia.ritter.store.StorePageDialogConfirm;
import com.elravia.ritter.store.StorePageGallery;
import com.elravia.ritter.store.StorePageMain;

import java.io.File;

public class PageDialogArticleModify extends PageDialogBase {

    public PageDialogArticleModify(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    private EditText nameEditText;
    private Article articleModel;
    /**
     * Starting title and cover path captured at mount; saving compares against them to decide
     * which fields to write.
     */
    private String originName;
    private String originCoverPath;
    /**
     * True when mounted without an article in the store, meaning a save will create one.
     */
    private State<Boolean> isCreating = createState(false);
    /**
     * Currently chosen cover file path; set on mount, replaced by either picker, and read by the
     * save thread.
     */
    private State<String> coverPath = createState();

    @Override
    protected void onMounted() {
        nameEditText = findViewById(R.id.title_edit_text);

        articleModel = StorePageDialogArticleModify.articleModifying.get();
        isCreating.set(articleModel == null);
        // A new article starts with an empty title and an empty cover path, so any picked cover
        // differs from the original and gets saved.
        String name = articleModel != null
            ? articleModel.getName()
            : "";
        nameEditText.setText(name);
        originName = name;

        String coverFilePath = articleModel != null
            ? articleModel.getCoverFilePath()
            : "";
        coverPath.set(coverFilePath);
        originCoverPath = coverFilePath;
    }

    @Override
    public void closePageDialog() {
        // Hides the keyboard before navigating back; every close path in this class goes through
        // this override.
        closeKeyboard();
        super.closePageDialog();
    }

    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        nameEditText.requestFocus();
        // Selects the whole title so that typing replaces it rather than appending to it.
        nameEditText.setSelection(0, nameEditText.getText().length());
        imm.showSoftInput(nameEditText, 0);
    }

    private void onShow() {
        // Focuses the title field and raises the keyboard with the title selected.
        showKeyboard();
    }

    private void onTapSave() {
        // The title is read on the calling thread before the worker starts, and the worker
        // captures it.
        String newName = nameEditText.getText().toString();
        if (newName.length() < 1) {
            Toast t = Toast.makeText(getContext(), "请输入标题", Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
            return;
        }
        // The dialog closes right after this thread starts, so the save runs without the dialog
        // waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 150 ms before touching the model; an interrupt only cuts the wait
                    // short.
                    Thread.sleep(150);
                } catch (InterruptedException e) {}

                boolean isSomethingChanged = false;
                if (articleModel == null) {
                    // The article is created only here, so cancelling a new-article dialog creates
                    // nothing.
                    articleModel = new Article(getContext());
                }
                if (!originName.equals(newName)) {
                    articleModel.setName(newName);
                    isSomethingChanged = true;
                }
                // Example: a new article with a picked cover has an original path of "" and a
                // non-empty current path, so this branch runs. The image is read with 2160 by 2160
                // as the size arguments and written to a fixed file named temp in the cache
                // directory, and that path is passed to changeCover.
                if (!originCoverPath.equals(coverPath.get())) {
                    String optimizedTmpFilePath = new File(getContext().getCacheDir(), "temp").getAbsolutePath();
                    new ImageOptimizer().read(new File(coverPath.get()), 2160, 2160).saveToFilePath(optimizedTmpFilePath);
                    articleModel.changeCover(optimizedTmpFilePath);
                    isSomethingChanged = true;
                }

                // The callback fires only when the title or cover changed. It runs on this worker
                // thread and is cleared afterwards, so it is used once.
                if (isSomethingChanged) {
                    if (StorePageDialogArticleModify.finishCallback != null) {
                        StorePageDialogArticleModify.finishCallback.callback(articleModel);
                        StorePageDialogArticleModify.Actions.setFinishCallback(null);
                    }
                }
            }
        }).start();

        closePageDialog();
    }

    private void onTapCancel() {
        closePageDialog();
    }

    private void onTapChooseCoverFromLocal() {
        Context c = getContext();
        // The picker needs an activity to deliver its result; with any other context the tap does
        // nothing.
        if (c instanceof AppBaseActivity) {
            AppBaseActivity baseActivity = (AppBaseActivity)c;
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            baseActivity.startActivityForResult(intent, new AppBaseActivity.ActivityResultHandler() {
                @Override
                public void handle(int requestCode, @Nullable Intent data) {
                    // A cancelled pick delivers no data and leaves the cover unchanged.
                    if (data == null) { return; }
                    Uri uri = data.getData();
                    // The content URI is turned into a file path because the save step reads the
                    // cover as a File.
                    String path = PhotoAlbumUtil.getRealPathFromUri(baseActivity, uri);
                    coverPath.set(path);
                }
            });
        }
    }

    private void onTapChooseFromGallery() {
        // The callback is registered before navigating; of the values the gallery hands back, only
        // a String is taken as the new cover path.
        StorePageGallery.selectCallback = new StorePageGallery.ResultCallback() {
            @Override
            public void callback(Object value) {
                if (value instanceof String) {
                    coverPath.set((String)value);
                }
            }
        };
        closeKeyboard();
        getPageNavigator().gotoPage(PageGallery.class);
    }

    private void onTapDelete() {
        // The prompt is two resource strings around the title as it was at mount, not as edited.
        String title = getContext().getString(R.string.confirm_delete_article_1) + originName + getContext().getString(R.string.confirm_delete_article_2);

        StorePageDialogConfirm.Actions.setTitle(title);
        StorePageDialogConfirm.Actions.setDescription(getContext().getString(R.string.cant_recover_after_delete));
        StorePageDialogConfirm.Actions.setConfirmCallback(new Runnable() {
            @Override
            public void run() {
                // When creating there is no article to delete, but the dialog still closes. The
                // confirm page then calls its own close after this callback returns.
                if (articleModel != null) {
                    articleModel.delete();
                    StorePageMain.Actions.refreshArticleList(getContext());
                }
                closePageDialog();
            }
        });
        getPageNavigator().gotoPage(PageDialogConfirm.class);
    }

    @Override
    protected int layoutId() {
        return R.layout.page__dialog_article_modify;
    }
}
