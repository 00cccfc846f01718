/*
 * A bottom popup menu over a dimming mask: the show state drives fade and slide animations, and
 * the shared keyboardHeight state lifts the menu so a keyboard does not cover it. show and hide
 * each cancel running animators first, and hide makes the container invisible only when the menu
 * fade ends. moveOffset keeps the current lift, so keyboard changes and later shows animate from
 * the same position.
 */
package com.elravia.ritter.components.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.KeyboardHeightWatcher;

public class BottomPopupMenu extends ViewModel {

    private FrameLayout container;
    private FrameLayout mask;
    private FrameLayout menu;

    private State<Boolean> show = createState(false);

    /**
     * Current lift of the menu, stored positive and applied as a negative translationY.
     */
    private int moveOffset = 0;
    private ObjectAnimator menuFadeAnimator;
    private ObjectAnimator menuMoveAnimator;
    private ObjectAnimator maskFadeAnimator;
    private long animDuration = 150;

    public BottomPopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMounted() {

        container = findViewById(R.id.bottom_popup_container);
        mask = findViewById(R.id.bottom_popup_mask);
        menu = findViewById(R.id.bottom_popup_menu);

        this.createReactor(new Reaction<Boolean>() {
            @Override
            public void onChange(Boolean newVal, Boolean oldVal) {
                if (newVal) BottomPopupMenu.this.show();
                else BottomPopupMenu.this.hide();
            }
        }).reactTo(show);

        // 响应键盘高度变化，避免键盘遮挡
        this.createReactor(new Reaction<Integer>() {
            @Override
            public void onChange(Integer newVal, Integer oldVal) {
                // Half the keyboard height is used: 600 lifts the menu by 300 (translationY -300),
                // and integer division turns 601 into 300 as well.
                BottomPopupMenu.this.moveOffset(newVal / 2);
            }
        }).reactTo(KeyboardHeightWatcher.keyboardHeight);
    }

    private void cancelAnimator() {
        if (maskFadeAnimator != null) maskFadeAnimator.cancel();
        if (menuFadeAnimator != null) menuFadeAnimator.cancel();
        if (menuMoveAnimator != null) menuMoveAnimator.cancel();
    }

    private void moveOffset(int newMoveOffset) {
        if (menuMoveAnimator != null) menuMoveAnimator.cancel();
        // Animates from the old lift to the new one and then stores the new value, so the next
        // move or show starts from it; cancelling first stops an unfinished move from competing
        // with this one.
        menuMoveAnimator = ObjectAnimator.ofFloat(menu, View.TRANSLATION_Y, -moveOffset, -newMoveOffset);
        menuMoveAnimator.setInterpolator(new DecelerateInterpolator());
        menuMoveAnimator.setDuration(animDuration);
        menuMoveAnimator.start();
        moveOffset = newMoveOffset;
    }

    private void show() {
        this.cancelAnimator();
        // Order matters: cancelling a running hide fires its end listener, which sets the
        // container INVISIBLE, so VISIBLE must be set after cancelAnimator.
        container.setVisibility(View.VISIBLE);
        maskFadeAnimator = ObjectAnimator.ofFloat(mask, View.ALPHA, 0, 1);
        maskFadeAnimator.setInterpolator(new DecelerateInterpolator());
        maskFadeAnimator.setDuration(animDuration);
        maskFadeAnimator.start();
        menuFadeAnimator = ObjectAnimator.ofFloat(menu, View.ALPHA, 0, 1);
        menuFadeAnimator.setInterpolator(new DecelerateInterpolator());
        menuFadeAnimator.setDuration(animDuration);
        menuFadeAnimator.start();
        // The menu slides up from 100 below rest to the lifted position, e.g. from 100 to -300
        // when moveOffset is 300.
        menuMoveAnimator = ObjectAnimator.ofFloat(menu, View.TRANSLATION_Y, 100, -moveOffset);
        menuMoveAnimator.setInterpolator(new DecelerateInterpolator());
        menuMoveAnimator.setDuration(animDuration);
        menuMoveAnimator.start();
    }

    private void hide() {
        this.cancelAnimator();
        maskFadeAnimator = ObjectAnimator.ofFloat(mask, View.ALPHA, 1, 0);
        maskFadeAnimator.setInterpolator(new DecelerateInterpolator());
        maskFadeAnimator.setDuration(animDuration);
        maskFadeAnimator.start();
        menuFadeAnimator = ObjectAnimator.ofFloat(menu, View.ALPHA, 1, 0);
        menuFadeAnimator.setInterpolator(new DecelerateInterpolator());
        menuFadeAnimator.setDuration(animDuration);
        menuFadeAnimator.start();
        // Only the menu fade carries this listener, so the container stays visible until that fade
        // ends or is cancelled.
        menuFadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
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

    @Override
    protected int layoutId() {
        return R.layout.cmp__widgets__bottom_popup_menu;
    }

    /**
     * Only emits "close"; the popup itself hides only when show becomes false.
     */
    public void onTapMask() {
        this.emitEvent("close");
    }
}
