/*
 * A dialog over a dimming mask that fades and slides in and out as the show state changes, lifted
 * by half the shared keyboard height, and that reports its progress as events. show emits "show"
 * at once and "showed" when the slide-in animator ends; hide makes the dialog invisible and emits
 * "closed" when the fade-out ends. Only the dialog's visibility is switched; the mask is only
 * faded. moveOffset keeps the current lift, so the keyboard reactor and show start from the same
 * position.
 */
package com.elravia.ritter.components.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.KeyboardHeightWatcher;

public class CommonDialog extends ViewModel {

    private View mask;
    /**
     * Protected, so subclasses can reach the dialog container once onMounted has found it.
     */
    protected ViewGroup dialog;

    private State<Boolean> show = createState(false);

    private int moveOffset = 0;
    private ObjectAnimator dialogFadeAnimator;
    private ObjectAnimator dialogMoveAnimator;
    private ObjectAnimator maskFadeAnimator;
    private long animDuration = 150;

    public CommonDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMounted() {
        this.mask = this.findViewById(R.id.mask);
        this.dialog = this.findViewById(R.id.dialog);

        this.createReactor(new Reaction<Boolean>() {
            @Override
            public void onChange(Boolean newVal, Boolean oldVal) {
                if (newVal) CommonDialog.this.show();
                else CommonDialog.this.hide();
            }
        }).reactTo(show);

        // 响应键盘高度变化，避免键盘遮挡
        this.createReactor(new Reaction<Integer>() {
            @Override
            public void onChange(Integer newVal, Integer oldVal) {
                // Half the keyboard height is used, so a 600 keyboard gives a lift of 300, i.e.
                // translationY -300.
                CommonDialog.this.moveOffset(newVal / 2);
            }
        }).reactTo(KeyboardHeightWatcher.keyboardHeight);
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__widgets__common_dialog;
    }

    private void moveOffset(int newMoveOffset) {
        // Cancelling here ends a running slide-in, which fires its end listener and emits "showed"
        // early.
        if (dialogMoveAnimator != null) dialogMoveAnimator.cancel();
        dialogMoveAnimator = ObjectAnimator.ofFloat(
                dialog, View.TRANSLATION_Y, -moveOffset, -newMoveOffset);
        dialogMoveAnimator.setInterpolator(new DecelerateInterpolator());
        dialogMoveAnimator.setDuration(animDuration);
        dialogMoveAnimator.start();
        moveOffset = newMoveOffset;
    }

    private void cancelAnimator() {
        if (maskFadeAnimator != null) maskFadeAnimator.cancel();
        if (dialogFadeAnimator != null) dialogFadeAnimator.cancel();
        if (dialogMoveAnimator != null) dialogMoveAnimator.cancel();
    }

    private void show() {
        // Cancelling a running hide fires its end listener, which hides the dialog and emits
        // "closed"; that has to happen before "show" is emitted and the dialog is made VISIBLE.
        this.cancelAnimator();

        this.emitEvent("show");

        dialog.setVisibility(View.VISIBLE);

        maskFadeAnimator = ObjectAnimator.ofFloat(mask, View.ALPHA, 0, 1);
        maskFadeAnimator.setInterpolator(new DecelerateInterpolator());
        maskFadeAnimator.setDuration(animDuration);
        maskFadeAnimator.start();

        dialogFadeAnimator = ObjectAnimator.ofFloat(dialog, View.ALPHA, 0, 1);
        dialogFadeAnimator.setInterpolator(new DecelerateInterpolator());
        dialogFadeAnimator.setDuration(animDuration);
        dialogFadeAnimator.start();

        // Slides up from 100 below rest to the keyboard-adjusted position.
        dialogMoveAnimator = ObjectAnimator.ofFloat(dialog, View.TRANSLATION_Y, 100, -moveOffset);
        dialogMoveAnimator.setInterpolator(new DecelerateInterpolator());
        dialogMoveAnimator.setDuration(animDuration);
        dialogMoveAnimator.start();
        // onAnimationEnd also fires when the animator is cancelled, so "showed" is emitted as well
        // when hide or a keyboard change cuts the slide short.
        dialogMoveAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                emitEvent("showed");
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void hide() {
        this.cancelAnimator();

        // The cancelAnimator call above also stops the slide, leaving the dialog at whatever
        // translation it had reached.
        maskFadeAnimator = ObjectAnimator.ofFloat(mask, View.ALPHA, 1, 0);
        maskFadeAnimator.setInterpolator(new DecelerateInterpolator());
        maskFadeAnimator.setDuration(animDuration);
        maskFadeAnimator.start();

        dialogFadeAnimator = ObjectAnimator.ofFloat(dialog, View.ALPHA, 1, 0);
        dialogFadeAnimator.setInterpolator(new DecelerateInterpolator());
        dialogFadeAnimator.setDuration(animDuration);
        dialogFadeAnimator.start();

        dialogFadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dialog.setVisibility(View.INVISIBLE);
                emitEvent("closed");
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
     * Only emits "close"; the dialog hides only when show becomes false.
     */
    public void onTapMask() {
        this.emitEvent("close");
    }
}
