/*
 * Gives the create-article button a quick pop on every press: the ACTION_DOWN touch starts a scale
 * bounce and the event still goes to the base class for normal click handling.
 */
package com.elravia.ritter.components.pages.Main.ArticleList;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.elravia.ritter.R;

public class BtnCreateArticle extends ViewModel {

    public BtnCreateArticle(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__main__btn_create_article;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only the press starts the bounce, not moves or release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            animateBounce();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Each axis first grows 1 to 1.3 in 100 ms, then shrinks back to 1 in 100 ms, for 200 ms in
     * all. Separate X and Y sets are started together.
     */
    private void animateBounce() {
        ObjectAnimator shrinkX = ObjectAnimator.ofFloat(this, View.SCALE_X, 1.3F, 1F).setDuration(100);
        ObjectAnimator shrinkY = ObjectAnimator.ofFloat(this, View.SCALE_Y, 1.3F, 1F).setDuration(100);

        ObjectAnimator growX = ObjectAnimator.ofFloat(this, View.SCALE_X, 1F, 1.3F).setDuration(100);
        ObjectAnimator growY = ObjectAnimator.ofFloat(this, View.SCALE_Y, 1F, 1.3F).setDuration(100);

        AnimatorSet animatorSetX = new AnimatorSet();
        AnimatorSet animatorSetY = new AnimatorSet();

        animatorSetX.play(shrinkX).after(growX);
        animatorSetY.play(shrinkY).after(growY);

        animatorSetX.start();
        animatorSetY.start();
    }

}
