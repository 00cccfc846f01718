/*
 * Creates or edits a notebook's title, description and cover. On mount it takes the notebook from
 * the modify store, with null meaning a new one, fills both text fields and the cover state, and
 * keeps the starting values. Saving validates the title and closes the dialog at once. A
 * background thread then creates the notebook if needed, writes each changed field, downscales a
 * changed cover into a cache file, and always refreshes the main notebook list. Covers come from
 * the system picker or the in-app gallery, and deletion goes through the shared confirm dialog.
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
import com.elravia.ritter.models.document.Notebook;
import com.elravia.ritter.pages.PageGallery;
import com.elravia.ritter.store.StorePageDialogConfirm;
import com.elravia.ritter.store.StorePageDialogNotebookModify;
import com.elravia.ritter.store.StorePageGallery;
import com.elravia.ritter.store.StorePageMain;

import java.io.File;

public class PageDialogNotebookModify extends PageDialogBase {
    public PageDialogNotebookModify(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    private EditText nameEditText;
    private EditText descriptionEditText;
    private Notebook notebookModel;
    private String originName;
    private String originDescription;
    /**
     * Starting values captured at mount; a save writes only the fields that differ from these.
     */
    private String originCoverPath;
    /**
     * True when mounted with no notebook in the store, meaning a save will create one.
     */
    private State<Boolean> isCreating = createState(false);
    /**
     * Current cover path; replaced by either picker and read by the save thread.
     */
    private State<String> coverPath = createState();

    @Override
    protected void onMounted() {
        nameEditText = findViewById(R.id.edit_text_title);
        descriptionEditText = findViewById(R.id.edit_text_description);

        notebookModel = StorePageDialogNotebookModify.notebookModifying.get();
        // A new notebook starts with an empty title, description and cover path, so any entered
        // text or picked cover counts as a change.
        isCreating.set(notebookModel == null);
        String name = notebookModel == null
            ? ""
            : notebookModel.getName();
        nameEditText.setText(name);
        originName = name;
        String description = notebookModel == null
            ? ""
            : notebookModel.getDescription();
        descriptionEditText.setText(description);
        originDescription = description;

        String coverFilePath = notebookModel != null
            ? notebookModel.getCoverFilePath()
            : "";
        coverPath.set(coverFilePath);
        originCoverPath = coverFilePath;
    }

    private void onShow() {
        // Focuses the title field and raises the keyboard.
        showKeyboard();
    }

    @Override
    public void closePageDialog() {
        // Every close path in this class goes through here, so the keyboard is hidden before going
        // back.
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
        // Selects the whole title so that typing replaces it.
        nameEditText.setSelection(0, nameEditText.getText().length());
        imm.showSoftInput(nameEditText, 0);
    }

    private void onTapSave() {
        String newName = nameEditText.getText().toString();
        if (newName.length() < 1) {
            Toast t = Toast.makeText(getContext(), "请输入标题", Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
            return;
        }
        // Both texts are read on the calling thread before the worker starts, and the worker
        // captures them.
        String newDescription = descriptionEditText.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The notebook is created only on save, so cancelling a new-notebook dialog leaves
                // nothing behind.
                if (notebookModel == null) {
                    notebookModel = new Notebook(getContext());
                }
                // Example: editing only the description leaves the name equal to originName, so
                // only setDescription runs.
                if (!newName.equals(originName)) {
                    notebookModel.setName(newName);
                }
                if (!newDescription.equals(originDescription)) {
                    notebookModel.setDescription(newDescription);
                }
                // The picked image is read with 2160 by 2160 as the size arguments and written to
                // a file named temp in the cache directory, and that path is passed to
                // changeCover.
                if (!originCoverPath.equals(coverPath.get())) {
                    String optimizedTmpFilePath = new File(getContext().getCacheDir(), "temp").getAbsolutePath();
                    new ImageOptimizer().read(new File(coverPath.get()), 2160, 2160).saveToFilePath(optimizedTmpFilePath);
                    notebookModel.changeCover(optimizedTmpFilePath);
                }
                // Runs after every save, even when nothing changed, so the list shows new or
                // edited notebooks.
                StorePageMain.Actions.refreshNotebookList(getContext());
            }
        }).start();

        // Closes without waiting for the worker thread.
        closePageDialog();
    }

    private void onTapChooseCoverFromLocal() {
        Context c = getContext();
        // Without an activity context the picker cannot be started, and the tap does nothing.
        if (c instanceof AppBaseActivity) {
            AppBaseActivity baseActivity = (AppBaseActivity)c;
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            baseActivity.startActivityForResult(intent, new AppBaseActivity.ActivityResultHandler() {
                @Override
                public void handle(int requestCode, @Nullable Intent data) {
                    // A cancelled pick gives null data and keeps the current cover.
                    if (data == null) { return; }
                    Uri uri = data.getData();
                    // The URI is resolved to a file path because the save step reads the cover as
                    // a File.
                    String path = PhotoAlbumUtil.getRealPathFromUri(baseActivity, uri);
                    coverPath.set(path);
                }
            });
        }
    }

    private void onTapChooseFromGallery() {
        // Registered before navigating; only a String result replaces the cover path.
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
        // Uses the title from mount, not the edited text.
        String title = getContext().getString(R.string.confirm_delete_notebook_1) + originName + getContext().getString(R.string.confirm_delete_notebook_2);

        StorePageDialogConfirm.Actions.setTitle(title);
        StorePageDialogConfirm.Actions.setDescription(getContext().getString(R.string.cant_recover_after_delete));
        StorePageDialogConfirm.Actions.setConfirmCallback(new Runnable() {
            @Override
            public void run() {
                // With no notebook, as when creating, nothing is deleted but the dialog still
                // closes. The confirm page then calls its own close.
                if (notebookModel != null) {
                    notebookModel.delete();
                    StorePageMain.Actions.refreshNotebookList(getContext());
                }
                closePageDialog();
            }
        });
        getPageNavigator().gotoPage(PageDialogConfirm.class);
    }

    private void onTapCancel() {
        closePageDialog();
    }

    @Override
    protected int layoutId() {
        return R.layout.page__dialog_notebook_modify;
    }
}
