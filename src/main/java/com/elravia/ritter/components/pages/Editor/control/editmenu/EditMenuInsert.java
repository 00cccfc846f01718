/*
 * Offers the insert menu: picking an image from the device gallery to add to the article, and a
 * paper sub-menu whose visibility is held in showMenuPaper. Image insertion runs in two
 * asynchronous steps. onTapBtnImage first asks the editor for its current image count, and only if
 * the limit allows does selectImageAndInsert start the picker. The picked image is shrunk into a
 * cache file, registered as an article resource and inserted as an "img" block.
 */
package com.elravia.ritter.components.pages.Editor.control.editmenu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.webkit.ValueCallback;

import androidx.annotation.Nullable;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.architect.AppBaseActivity;
import com.elravia.ritter.common.utils.ImageOptimizer;
import com.elravia.ritter.common.utils.PhotoAlbumUtil;
import com.elravia.ritter.common.utils.ToastUtil;
import com.elravia.ritter.store.StoreManagerAccount;
import com.elravia.ritter.store.StoreManagerEditor;
import com.elravia.ritter.store.StorePageEditor;

import java.io.File;

public class EditMenuInsert extends ViewModel {
    public EditMenuInsert(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Starts false; onTapBtnPaper sets it to true and onCloseMenuPaper sets it back to false.
     */
    private State<Boolean> showMenuPaper = createState(false);

    private void selectImageAndInsert() {
        Context context = this.getContext();
        // The picker needs startActivityForResult on AppBaseActivity, so in any other context
        // nothing happens.
        if (context instanceof AppBaseActivity) {
            AppBaseActivity baseActivity = ((AppBaseActivity)context);
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            baseActivity.startActivityForResult(intent, new AppBaseActivity.ActivityResultHandler() {
                @Override
                public void handle(int resultCode, @Nullable Intent data) {
                    // The result code is not checked; a cancelled pick is dropped only because it
                    // returns no data.
                    if (data == null) return;
                    Uri uri = data.getData();
                    String selectedImageFilePath = PhotoAlbumUtil.getRealPathFromUri(baseActivity, uri);
                    // Every pick writes to the same cache file named "temp", overwriting the
                    // previous one before addArticleResource reads it.
                    File tempResourceFile = new File(EditMenuInsert.this.getContext().getCacheDir(), "temp");
                    String tempResourcePath = tempResourceFile.getAbsolutePath();

                    new ImageOptimizer().read(new File(selectedImageFilePath), 2160, 2160).saveToFilePath(tempResourcePath);

                    // A null id means the store could not add the resource, and the user gets a
                    // failure toast instead of an insert.
                    String resourceId = StorePageEditor.Actions.addArticleResource(tempResourcePath);
                    if (resourceId != null) {
                        StoreManagerEditor.editor.insertResource("img", resourceId);
                    } else {
                        ToastUtil.show(R.string.add_resource_failed);
                    }
                }
            });
        }
    }

    private void onTapBtnImage(){
        StoreManagerEditor.editor.getImageCount(new ValueCallback<Integer>() {
            @Override
            public void onReceiveValue(Integer value) {
                // Non-members are capped at five images: with 4 already present the picker opens,
                // while with 5 a toast is shown instead. Members always reach the picker.
                if (value >= 5 && !StoreManagerAccount.Actions.checkIfMember()) {
                    ToastUtil.show(R.string.free_user_only_5_resources);
                } else {
                    selectImageAndInsert();
                }
            }
        });
    }

    private void onTapBtnPaper() {
        showMenuPaper.set(true);
    }

    private void onCloseMenuPaper() {
        showMenuPaper.set(false);
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__editor__control__editmenu__edit_menu_insert;
    }

}
