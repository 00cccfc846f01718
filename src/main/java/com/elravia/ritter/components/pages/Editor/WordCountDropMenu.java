/*
 * Drop-down menu for the editor that shows word-count figures from StorePageEditor and slides and
 * fades in or out as its show state changes. The constructor builds one computed string state for
 * each count, plus a showDetail state that follows the member flag. onMounted looks up the
 * container and menu views and registers the reaction that calls show or hide. Both methods
 * replace the two shared animator fields, so a new show can cancel a hide that is still running.
 */
package com.elravia.ritter.components.pages.Editor;

import android.animation.Animator;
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
import com.elravia.ritter.store.StoreManagerAccount;
import com.elravia.ritter.store.StorePageEditor;

public class WordCountDropMenu extends ViewModel {
    /**
     * Drives visibility through the reaction registered in onMounted: true calls show, false calls
     * hide.
     */
    private State<Boolean> show;
    private State<Boolean> showDetail;
    private State<String> wordCount_total;
    private State<String> wordCount_chinese;
    private State<String> wordCount_english;
    private State<String> wordCount_other;
    private State<String> wordCount_symbol;
    private State<String> wordCount_paragraph;

    private View container;
    private View menu;
    private ObjectAnimator menuFadeAnimator;
    private ObjectAnimator menuMoveAnimator;
    private static final long animDuration = 150;

    public WordCountDropMenu(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        show = createState(false);
        // Recomputed from StoreManagerAccount.isMember, so it is true exactly when the account is
        // a member.
        showDetail = createState(new Computer<Boolean>() {
            @Override
            public Boolean compute() {
                return StoreManagerAccount.isMember.get();
            }
        });
        // Each count state turns the store's number into text and falls back to "0" while the
        // store holds null, so an article with 250 total words shows "250" and no count shows "0".
        wordCount_total = createState(new Computer<String>() {
            @Override
            public String compute() {
                var c = StorePageEditor.wordCount_total.get();
                return c != null ? c.toString() : "0";
            }
        });
        wordCount_chinese = createState(new Computer<String>() {
            @Override
            public String compute() {
                var c = StorePageEditor.wordCount_chinese.get();
                return c != null ? c.toString() : "0";
            }
        });
        wordCount_english = createState(new Computer<String>() {
            @Override
            public String compute() {
                var c = StorePageEditor.wordCount_english.get();
                return c != null ? c.toString() : "0";
            }
        });
        wordCount_other = createState(new Computer<String>() {
            @Override
            public String compute() {
                var c = StorePageEditor.wordCount_other.get();
                return c != null ? c.toString() : "0";
            }
        });
        wordCount_symbol = createState(new Computer<String>() {
            @Override
            public String compute() {
                var c = StorePageEditor.wordCount_symbol.get();
                return c != null ? c.toString() : "0";
            }
        });
        wordCount_paragraph = createState(new Computer<String>() {
            @Override
            public String compute() {
                var c = StorePageEditor.wordCount_paragraph.get();
                return c != null ? c.toString() : "0";
            }
        });
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__editor__word_count_drop_menu;
    }

    @Override
    protected void onMounted() {
        // The views are resolved here, so show and hide depend on mounting having happened first;
        // before that, container and menu are null.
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
        // The menu starts 40 px above its resting place and fully transparent, then eases down to
        // 0 and to full opacity over 150 ms.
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
        // The previous animators are not cancelled here; the fields are simply replaced, so the
        // next show cancels this pair.
        menuMoveAnimator = ObjectAnimator.ofFloat(menu, View.TRANSLATION_Y, 0, -40);
        menuMoveAnimator.setInterpolator(new DecelerateInterpolator());
        menuMoveAnimator.setDuration(animDuration);
        menuMoveAnimator.start();
        menuFadeAnimator = ObjectAnimator.ofFloat(menu, View.ALPHA, 1, 0);
        menuFadeAnimator.setInterpolator(new DecelerateInterpolator());
        menuFadeAnimator.setDuration(animDuration);
        menuFadeAnimator.start();
        // Only the move animator carries the listener; both animators share the same duration, so
        // ending the move also marks the end of the fade.
        menuMoveAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE keeps the container's layout space, while GONE removes the menu from
                // layout until show makes it visible again.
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
     * This only emits a "close" event; the show state itself is not changed here.
     */
    private void onTapMask() {
        emitEvent("close");
    }
}
