/*
 * Paper sub-menu of the editor's edit menu. It slides its container in and out as the show state
 * flips, and it turns taps on colour swatches, the custom-colour button, paper thumbnails or a
 * gallery pick into a call to StoreManagerEditor.editor.setBackground. The swatch and paper lists
 * are mapped from StoreManagerEditorConfig. Pro papers and gallery images first pass
 * StoreManagerAccount.Actions.checkIfMember, and when it returns false the tap does nothing.
 * Closing is left to whatever listens for the close event.
 */
package com.elravia.ritter.components.pages.Editor.control.editmenu.submenu;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.architect.AppBaseActivity;
import com.elravia.ritter.common.utils.ImageOptimizer;
import com.elravia.ritter.common.utils.PhotoAlbumUtil;
import com.elravia.ritter.components.pages.Editor.control.btns.BtnColorItem;
import com.elravia.ritter.components.pages.Editor.control.btns.BtnPaperItem;
import com.elravia.ritter.components.pages.Editor.control.widgets.ColorPicker;
import com.elravia.ritter.store.StoreManagerAccount;
import com.elravia.ritter.store.StoreManagerEditor;
import com.elravia.ritter.store.StoreManagerEditorConfig;
import com.elravia.ritter.store.StorePageEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class EditSubMenuPaper extends ViewModel {
    public EditSubMenuPaper(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Duration in milliseconds, shared by the slide-in and the slide-out.
     */
    private static final int animDuration = 200;
    /**
     * Holds the last slide-out started, so show() can cancel it. It is never cleared, and
     * cancelling an animator that has already finished has no effect.
     */
    private ObjectAnimator hideAnimator;

    private View container;

    // 初始化显示
    private State<Boolean> show = createState(false);

    private State<ArrayList<String>> colorList = mapState(StoreManagerEditorConfig.backColorList);
    private State<ArrayList<HashMap<String, String>>> freePaperList = mapState(StoreManagerEditorConfig.freePaperList);
    private State<ArrayList<HashMap<String, String>>> proPaperList = mapState(StoreManagerEditorConfig.proPaperList);

    @Override
    protected int layoutId() {
        return R.layout.cmp__editor__control__editmenu__submenu__edit_sub_menu_paper;
    }

    @Override
    protected void onMounted() {
        container = findViewById(R.id.menu_paper_container);

        // Maps each change of show to one slide: true slides the menu in and false slides it out.
        createReactor(new Reaction<Boolean>() {
            @Override
            public void onChange(Boolean value, Boolean oldValue) {
                if(value) {
                    show();
                }
                else {
                    hide();
                }
            }
        }).reactTo(show);
    }

    private void show() {
        // A running hide is cancelled first, so its end listener runs now and not over the shown
        // menu.
        if (hideAnimator != null) hideAnimator.cancel();
        container.setVisibility(View.VISIBLE);

        // The slide starts one full container height below the resting place. For example, a 300
        // px tall menu moves from translationY 300 to 0 over 200 ms, slowing as it ends. If the
        // container has not been laid out yet, its height is 0 and it appears without any motion.
        int offset = container.getHeight();

        ObjectAnimator animator = ObjectAnimator.ofFloat(container, TRANSLATION_Y, offset, 0);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(animDuration);
        animator.start();
    }

    private void hide() {
        // Mirrors show(): the menu moves down by its own height and is then hidden.
        int offset = container.getHeight();

        ObjectAnimator animator = ObjectAnimator.ofFloat(container, TRANSLATION_Y, 0, offset);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(animDuration);
        animator.start();
        // Stored so that a later show() can stop this slide before it finishes.
        hideAnimator = animator;
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE keeps the container's layout size, so getHeight() still gives the
                // slide distance the next time.
                container.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Nothing is hidden here; the listener of the close event decides what to do.
     */
    private void onTapBtnBack() {
        emitEvent("close");
    }

    private void onTapCustomizeColor() {
        // The receiver gets each hex string that ColorPicker.commitColor passes on, and each one
        // replaces the page background at once.
        StorePageEditor.Actions.openColorPicker(new ColorPicker.ColorPickerReceiver() {
            @Override
            public void onChange(String hexColor) {
                StoreManagerEditor.editor.setBackground(hexColor);
            }
        });
    }

    /**
     * Swatch taps apply the swatch's colour string directly, without a membership check.
     */
    private void onTapColor(BtnColorItem sender, MotionEvent event) {
        String color = sender.getColor();

        StoreManagerEditor.editor.setBackground(color);
    }

    private void onTapBtnSelectFromLocal() {
        // Gallery images are for members only. A false check ends the tap before any picker opens.
        if(!StoreManagerAccount.Actions.checkIfMember()) {
            return;
        }

        Context context = getContext();
        // The result comes back through AppBaseActivity's callback form of startActivityForResult.
        // From any other context the tap does nothing.
        if(context instanceof AppBaseActivity) {
            AppBaseActivity baseActivity = (AppBaseActivity) context;

            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            baseActivity.startActivityForResult(intent, new AppBaseActivity.ActivityResultHandler() {
                @Override
                public void handle(int resultCode, @Nullable Intent data) {
                    // A pick that returns no data ends here and leaves the background unchanged.
                    if(data == null) {
                        return;
                    }

                    Uri uri = data.getData();

                    // 压缩保存
                    String srcPath = PhotoAlbumUtil.getRealPathFromUri(baseActivity, uri);
                    File srcFile = new File(srcPath);
                    // Every pick writes to the same cache file named temp, so each pick overwrites
                    // the last optimized image. addArticleResource is then given that path, and
                    // the string it returns is passed to setBackground.
                    String savedPath = new File(getContext().getCacheDir(), "temp").getAbsolutePath();
                    new ImageOptimizer().read(srcFile, 1000, 1000).saveToFilePath(savedPath);

                    String result = StorePageEditor.Actions.addArticleResource(savedPath);

                    StoreManagerEditor.editor.setBackground(result);
                }
            });
        }
    }

    /**
     * Free papers apply without a membership check. A button with no source path is ignored.
     */
    private void onTapPaperItem(BtnPaperItem sender, MotionEvent event) {
        String src = sender.getSrcPath();

        if(src == null) {
            return;
        }

        String result = StorePageEditor.Actions.addArticleResource(src);

        StoreManagerEditor.editor.setBackground(result);
    }

    /**
     * Behaves the same as a free paper once checkIfMember returns true.
     */
    private void onTapProPaperItem(BtnPaperItem sender, MotionEvent event) {
        if(!StoreManagerAccount.Actions.checkIfMember()) {
            return;
        }

        onTapPaperItem(sender, event);
    }

}
