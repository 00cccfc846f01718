/*
 * Base class for full-screen pages driven by PageNavigator. It supplies the horizontal slide
 * animations run when a page is pushed or popped, and a touch lock that swallows input while the
 * page is covered. It also provides hooks the navigator calls, onResumed, onBackPressed and
 * beforeLeave, which subclasses may override.
 */
package com.cysatix.redroid.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.cysatix.redroid.viewmodel.ViewModel;

public class Page extends ViewModel {

    /**
     * Milliseconds used by both slides of each transition, so the incoming and outgoing pages move
     * in step.
     */
    private static final int animDuration = 250;

    public Page(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called by PageNavigator on the page uncovered by goBack, after the leave animation ends;
     * does nothing by default.
     */
    protected void onResumed() {
    }

    /**
     * Slides this page in from the right, with X going from one parent width to 0, while
     * previousPage drifts left by half a parent width. When this page's slide ends, previousPage
     * is hidden and callback runs, letting the navigator's step chain go on. Both Y offsets are
     * absolute 0, so the motion is horizontal only.
     */
    protected void animateEnter(final Page previousPage, final Runnable callback) {

        TranslateAnimation currentTransAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 1,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0
        );
        currentTransAnim.setInterpolator(new DecelerateInterpolator());
        currentTransAnim.setDuration(animDuration);
        currentTransAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE stops the covered page from being drawn under the new one; goBack makes it
                // VISIBLE again before revealing it.
                previousPage.setVisibility(View.GONE);
                callback.run();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(currentTransAnim);

        // This animation has no listener: completion is tracked only through this page's slide,
        // which has the same duration.
        TranslateAnimation prevTransAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, -0.5F,
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0
        );
        prevTransAnim.setInterpolator(new DecelerateInterpolator());
        prevTransAnim.setDuration(animDuration);
        previousPage.startAnimation(prevTransAnim);
    }

    /**
     * Reverse of animateEnter: this page slides from 0 to one parent width right while
     * previousPage returns from half a width left to 0, and callback runs when this page's slide
     * ends.
     */
    protected void animateLeave(final Page previousPage, final Runnable callback) {
        TranslateAnimation currentTransAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 1,
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0
        );
        currentTransAnim.setInterpolator(new DecelerateInterpolator());
        currentTransAnim.setDuration(animDuration);
        currentTransAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                callback.run();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(currentTransAnim);

        TranslateAnimation prevTransAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, -0.5F,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0
        );
        prevTransAnim.setInterpolator(new DecelerateInterpolator());
        prevTransAnim.setDuration(animDuration);
        previousPage.startAnimation(prevTransAnim);
    }

    /**
     * Set by PageNavigator on a page when another page is pushed over it, and cleared when goBack
     * uncovers it again.
     */
    private boolean touchLocked = false;

    public void lockTouch() {
        touchLocked = true;
    }

    public void unlockTouch() {
        touchLocked = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reporting the event as consumed keeps it from reaching any child view while the page is
        // locked.
        if(touchLocked){
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    //此处应返回是否防止返回默认行为
    public boolean onBackPressed() {
        // Default false lets PageNavigator go on to pop this page with goBack.
        return false;
    }

    /**
     * Runs before the leave animation starts, while the page is still attached to the container.
     */
    protected void beforeLeave(){
        //在返回时被调用
    }
}
