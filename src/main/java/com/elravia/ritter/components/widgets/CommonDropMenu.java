/*
 * A drop-down menu that slides down 40 and fades in when the show state becomes true, and slides
 * back up and fades out when it becomes false. The container and the menu become VISIBLE on show
 * and GONE once the hide slide ends, so a hidden menu takes no layout space. A tap on the mask
 * emits "close" and leaves show unchanged.
 */
package com.elravia.ritter.components.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;

public class CommonDropMenu extends ViewModel {
    private View container;
    private View menu;

    /**
     * Starts false; each change runs show() or hide() through the reactor set up in onMounted.
     */
    private State<Boolean> show = createState(false);

    private ObjectAnimator menuFadeAnimator;
    private ObjectAnimator menuMoveAnimator;
    /**
     * Shared by every instance: 150 for each slide and each fade.
     */
    private final static long animDuration = 150;

    @Override
    protected void onMounted() {

        container = findViewById(R.id.container);
        menu = findViewById(R.id.menu);

        this.createReactor(new Reaction<Boolean>() {
            @Override
            public void onChange(Boolean newVal, Boolean oldVal) {
                if (newVal) CommonDropMenu.this.show();
                else CommonDropMenu.this.hide();
            }
        }).reactTo(show);
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__widgets__common_drop_menu;
    }

    public CommonDropMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void show() {
        // A running hide is cancelled first, so its end listener runs now and not over the shown
        // menu.
        if (menuMoveAnimator != null) menuMoveAnimator.cancel();
        if (menuFadeAnimator != null) menuFadeAnimator.cancel();
        container.setVisibility(View.VISIBLE);
        menu.setVisibility(View.VISIBLE);

        // Starts 40 above rest and settles at 0, so the menu drops into place.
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
        // Moves from rest back to 40 above it while fading to transparent.
        menuMoveAnimator = ObjectAnimator.ofFloat(menu, View.TRANSLATION_Y, 0, -40);
        menuMoveAnimator.setInterpolator(new DecelerateInterpolator());
        menuMoveAnimator.setDuration(animDuration);
        menuMoveAnimator.start();

        menuFadeAnimator = ObjectAnimator.ofFloat(menu, View.ALPHA, 1, 0);
        menuFadeAnimator.setInterpolator(new DecelerateInterpolator());
        menuFadeAnimator.setDuration(animDuration);
        menuFadeAnimator.start();

        // GONE is set only when the slide ends, so the menu stays in the layout while it animates
        // out.
        menuMoveAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                container.setVisibility(View.GONE);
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
     * Private, and only emits "close"; nothing here sets show.
     */
    private void onTapMask() {
        this.emitEvent("close");
    }
}
