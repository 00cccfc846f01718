/*
 * Editor top bar that is visible only while the editor is in "view" mode and the swipe offset is
 * not negative. When it hides, it slides up by its own height and fades out; when it shows, it
 * slides back down and fades in. A computed state recalculates visibility from StorePageEditor,
 * and a reaction registered in onMounted calls show or hide. The showed flag prevents the same
 * direction from animating twice, and each tap handler forwards to a StorePageEditor action or to
 * the page navigator.
 */
package com.elravia.ritter.components.pages.Editor;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.pages.PageManageArticleTags;
import com.elravia.ritter.store.StorePageEditor;

public class TopBar extends ViewModel {
    private static long animDuration = 300;
    private State<Boolean> topBarShow;
    private State<Boolean> noArticleLoaded;
    private State<String> wordCount_total;

    public TopBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Recomputed from StorePageEditor: true only for editorMode exactly "view" with
        // swipeOffset >= 0, so mode "edit" or an offset of -5 hides the bar.
        topBarShow = createState(new Computer<Boolean>() {
            @Override
            public Boolean compute() {
                var editorMode = StorePageEditor.editorMode.get();
                var swipeOffset = StorePageEditor.swipeOffset.get();
                return editorMode != null && editorMode.equals("view") && swipeOffset >= 0;
            }
        });
        noArticleLoaded = createState(new Computer<Boolean>() {
            @Override
            public Boolean compute() {
                return StorePageEditor.editingArticle.get() == null;
            }
        });

        // Falls back to "0" when the store holds no count yet.
        wordCount_total = createState(new Computer<String>() {
            @Override
            public String compute() {
                var c = StorePageEditor.wordCount_total.get();
                return c != null ? c.toString() : "0";
            }
        });
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__editor__top_bar;
    }

    @Override
    protected void onMounted() {
        createReactor(new Reaction<Boolean>() {
            @Override
            public void onChange(Boolean isShow, Boolean wasShow) {
                // A null value is handled the same as true, so the bar is shown.
                if (isShow == null || isShow) {
                    show();
                } else {
                    hide();
                }
            }
        }).reactTo(topBarShow);
    }

    /**
     * Starts as true because the bar is laid out visible, so the first show reaction does not
     * replay the slide-in.
     */
    private Boolean showed = true;

    private void show() {
        // This call comes before the showed check, so the word count is refreshed on every show
        // reaction, including the ones that skip the animation.
        StorePageEditor.Actions.updateWordCount();
        if (showed) return;
        // The height is read at animation time, so for a bar 120 px tall the slide runs between
        // -120 and 0.
        var h = getHeight();
        ObjectAnimator animMoveIn = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, -h, 0);
        animMoveIn.setInterpolator(new DecelerateInterpolator());
        animMoveIn.setDuration(animDuration);
        animMoveIn.start();
        ObjectAnimator animAlphaIn = ObjectAnimator.ofFloat(this, View.ALPHA, 0, 1);
        animAlphaIn.setInterpolator(new DecelerateInterpolator());
        animAlphaIn.setDuration(animDuration);
        animAlphaIn.start();
        showed = true;
    }

    private void hide() {
        if (!showed) return;
        var h = getHeight();
        ObjectAnimator animMoveOut = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, 0, -h);
        animMoveOut.setInterpolator(new DecelerateInterpolator());
        animMoveOut.setDuration(animDuration);
        animMoveOut.start();
        ObjectAnimator animAlphaOut = ObjectAnimator.ofFloat(this, View.ALPHA, 1, 0);
        animAlphaOut.setInterpolator(new DecelerateInterpolator());
        animAlphaOut.setDuration(animDuration);
        animAlphaOut.start();

        showed = false;
    }

    /**
     * The remaining tap handlers each delegate to a single navigator or StorePageEditor call and
     * hold no state of their own.
     */
    private void onTapBtnBack() {
        getPageNavigator().goBack();
    }

    private void onTapBtnCatalog() {
        StorePageEditor.Actions.showCatalog();
    }

    private void onTapBtnWordCount() {
        StorePageEditor.Actions.showWordCountMenu();
    }

    private void onTapBtnCategory() {
        getPageNavigator().gotoPage(PageManageArticleTags.class);
    }

    private void onTapBtnShare() {
        StorePageEditor.Actions.showShareMenu();
    }
}
