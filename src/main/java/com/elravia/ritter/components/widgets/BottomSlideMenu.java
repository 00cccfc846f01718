/*
 * Implements a bottom sheet that slides up over a fading mask and slides back down to hide.
 * `onMounted` looks up the container, mask and menu views and wires a reaction to the boolean
 * `show` state, so each change of that state runs `show()` or `hide()`. Both animation methods
 * share the two animator fields, and each cancels the running pair first so an open and a close
 * never animate at the same time. Tapping the mask emits a "close" event rather than hiding
 * directly.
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

public class BottomSlideMenu extends ViewModel {
    /**
     * Starts false, so the menu is treated as closed until the state changes.
     */
    private State<Boolean> show = createState(false);
    private FrameLayout container, mask, menu;
    private ObjectAnimator maskFadeAnimator, menuMoveAnimator;
    /**
     * Used for both the mask fade and the menu slide, so the two finish together.
     */
    private long animDuration = 150L;

    public BottomSlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp_widgets__bottom_slide_menu;
    }

    @Override
    protected void onMounted() {
        // The views must be looked up here, before the reaction is created, because `show()` and
        // `hide()` use them without null checks.
        container = findViewById(R.id.bottom_slide_menu_container);
        mask = findViewById(R.id.bottom_slide_menu_mask);
        menu = findViewById(R.id.bottom_slide_menu);

        createReactor(new Reaction<Boolean>() {
            @Override
            public void onChange(Boolean value, Boolean oldValue) {
                if (value) show();
                else hide();
            }
        }).reactTo(show);
    }

    private void show() {
        // Stops a half-finished hide so its slide-down cannot keep running against the new
        // slide-up.
        cancelAnimator();

        // The container must be visible before animating; otherwise neither the mask nor the menu
        // is drawn.
        container.setVisibility(View.VISIBLE);

        maskFadeAnimator = ObjectAnimator.ofFloat(mask, View.ALPHA, 0f, 1f);
        maskFadeAnimator.setInterpolator(new DecelerateInterpolator());
        maskFadeAnimator.setDuration(animDuration);
        maskFadeAnimator.start();

        // Starting the slide at the menu's own height puts it fully below its resting place. For
        // example, a 300 px menu starts 300 px lower and rises to 0. An unmeasured menu has height
        // 0 and does not move.
        float maxHeight = menu.getHeight();
        menuMoveAnimator = ObjectAnimator.ofFloat(menu, View.TRANSLATION_Y, maxHeight, 0f);
        menuMoveAnimator.setInterpolator(new DecelerateInterpolator());
        menuMoveAnimator.setDuration(animDuration);
        menuMoveAnimator.start();
    }

    private void hide() {
        // Cancels a running show so the two pairs of animators do not fight over alpha and
        // translation.
        cancelAnimator();

        maskFadeAnimator = ObjectAnimator.ofFloat(mask, View.ALPHA, 1f, 0f);
        maskFadeAnimator.setInterpolator(new DecelerateInterpolator());
        maskFadeAnimator.setDuration(animDuration);
        maskFadeAnimator.start();

        float maxHeight = menu.getHeight();
        menuMoveAnimator = ObjectAnimator.ofFloat(menu, View.TRANSLATION_Y, 0f, maxHeight);
        menuMoveAnimator.setInterpolator(new DecelerateInterpolator());
        menuMoveAnimator.setDuration(animDuration);
        menuMoveAnimator.start();
        // The container is hidden only after the slide-down ends, so the menu stays visible while
        // it moves out.
        menuMoveAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                container.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void cancelAnimator() {
        if (maskFadeAnimator != null) maskFadeAnimator.cancel();
        if (menuMoveAnimator != null) menuMoveAnimator.cancel();
    }

    /**
     * Only reports the tap; closing happens when the listener changes the `show` state.
     */
    public void onTapMask() {
        this.emitEvent("close");
    }
}
