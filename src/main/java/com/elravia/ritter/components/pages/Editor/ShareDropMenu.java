/*
 * Drop-down share menu for the editor that slides and fades in or out as its show state changes,
 * and exports the article being edited as a JPEG, a PDF or a plain-text file. The constructor
 * creates the states, and onMounted looks up the container and menu views and registers the
 * reaction that calls show or hide. The two animator fields are shared by show and hide, so a new
 * show can cancel whichever pair of animations is still running.
 */
package com.elravia.ritter.components.pages.Editor;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.ValueCallback;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.ToastUtil;
import com.elravia.ritter.models.document.Article;
import com.elravia.ritter.store.StoreManagerAccount;
import com.elravia.ritter.store.StoreManagerEditor;
import com.elravia.ritter.store.StorePageEditor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ShareDropMenu extends ViewModel {
    /**
     * Drives the menu's visibility through the reaction registered in onMounted: true calls show,
     * false calls hide.
     */
    private State<Boolean> show;
    /**
     * Set to true when an image export starts and back to false only in that export's completion
     * callback.
     */
    private State<Boolean> showLoadingMask;
    private State<Boolean> showBtnExportNormalImage;

    private View container;
    private View menu;
    private ObjectAnimator menuFadeAnimator;
    private ObjectAnimator menuMoveAnimator;
    private static final long animDuration = 150;

    public ShareDropMenu(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        show = createState(false);
        showLoadingMask = createState(false);
        // Recomputed from StoreManagerAccount.isMember, so it is true for non-members and false
        // for members.
        showBtnExportNormalImage = createState(new Computer<Boolean>() {
            @Override
            public Boolean compute() {
                return !StoreManagerAccount.isMember.get();
            }
        });
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__editor__share_drop_menu;
    }

    @Override
    protected void onMounted() {
        // Both views are looked up here, so show and hide must not run before mounting, because
        // container and menu are still null until then.
        container = findViewById(R.id.container);
        menu = findViewById(R.id.drop_menu);
        createReactor(new Reaction<Boolean>() {
            @Override
            public void onChange(Boolean value, Boolean oldValue) {
                if (value) {
                    show();
                } else {
                    hide();
                }
            }
        }).reactTo(show);
    }

    private void show() {
        // A running hide is cancelled first, so its end listener runs now and not over the shown
        // menu.
        if (menuMoveAnimator != null) menuMoveAnimator.cancel();
        if (menuFadeAnimator != null) menuFadeAnimator.cancel();
        container.setVisibility(View.VISIBLE);
        menu.setVisibility(View.VISIBLE);
        menuMoveAnimator = ObjectAnimator.ofFloat(menu, View.TRANSLATION_Y, -40, 0);
        menuMoveAnimator.setInterpolator(new DecelerateInterpolator());
        menuMoveAnimator.setDuration(animDuration);
        menuMoveAnimator.start();
        menuFadeAnimator = ObjectAnimator.ofFloat(menu, View.ALPHA, 0, 1);
        menuFadeAnimator.setInterpolator(new DecelerateInterpolator());
        menuFadeAnimator.setDuration(animDuration);
        menuFadeAnimator.start();
    }

    private void hide() {
        // Hide does not cancel the animators from a previous show; it overwrites the fields with
        // new animators, so the next show cancels these instead.
        menuMoveAnimator = ObjectAnimator.ofFloat(menu, View.TRANSLATION_Y, 0, -40);
        menuMoveAnimator.setInterpolator(new DecelerateInterpolator());
        menuMoveAnimator.setDuration(animDuration);
        menuMoveAnimator.start();
        menuFadeAnimator = ObjectAnimator.ofFloat(menu, View.ALPHA, 1, 0);
        menuFadeAnimator.setInterpolator(new DecelerateInterpolator());
        menuFadeAnimator.setDuration(animDuration);
        menuFadeAnimator.start();
        // The listener is added after start(), but it still receives the end callback, since that
        // callback only comes when the 150 ms run finishes or the animation is cancelled.
        menuMoveAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The container becomes INVISIBLE, so it keeps its layout space, while the menu
                // becomes GONE and gives up its space.
                container.setVisibility(View.INVISIBLE);
                menu.setVisibility(View.GONE);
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
     * Writes to the public DCIM directory under a name made from the current time in milliseconds
     * since the epoch, such as 1234567890123.jpg, so exports made in different milliseconds do not
     * overwrite each other.
     */
    private void exportImage(int scale) {
        showLoadingMask.set(true);
        var destFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), new Date().getTime() + ".jpg");

        StoreManagerEditor.editor.exportContentToImage(destFile, scale, new Runnable() {
            @Override
            public void run() {
                // The media-scanner broadcast for the new file's URI lets gallery apps index the
                // image once the editor reports that the export is done.
                getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile)));
                ToastUtil.showAtCenter(R.string.export_image_success);
                showLoadingMask.set(false);
            }
        });
    }

    private void onTapBtnExportImage() {
        exportImage(30);
    }

    private void onTapBtnExportImageHD() {
        // If checkIfMember returns false, the method stops and no export or loading mask starts.
        if (!StoreManagerAccount.Actions.checkIfMember()) return;
        exportImage(100);
    }

    private void onTapBtnExportPDF() {
        var article = StorePageEditor.editingArticle.get();
        // With no article loaded there is no name for the PDF, so the tap is ignored.
        if (article == null) return;
        var name = article.getName();
        StoreManagerEditor.editor.exportContentToPDF(name);
    }

    private void onTapBtnExportTXT() {
        String name = null;
        try {
            // When no article is loaded, the chained getName() call throws, the catch swallows it,
            // and name stays null, so the null check below ends the method.
            name = StorePageEditor.editingArticle.get().getName();
        } catch (Exception ignored) {
        }
        if (name == null) return;
        // A separate local is needed because the anonymous callback can only capture an
        // effectively final variable, and name is assigned twice.
        String nameStr = name;
        StoreManagerEditor.editor.getTXT(new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // The file is named after the article in the public Documents directory, so
                // exporting an article with the same name again overwrites the earlier file.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), nameStr + ".txt");
                try {
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                        file.createNewFile();
                    }
                    // FileOutputStream truncates any existing file, and getBytes() encodes with
                    // the platform default charset.
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(value.getBytes());
                    }
                    ToastUtil.showAtCenter(R.string.export_txt_success);
                } catch (IOException ignored) {
                }
            }
        });
    }

    private void onTapMask() {
        emitEvent("close");
    }
}
