/*
 * A toggle whose private checked state starts as false. After mount, each change of that state
 * slides the knob and blends the card background between two theme colors, both over 200 ms.
 */
package com.elravia.ritter.components.widgets;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.cardview.widget.CardView;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.store.StoreManagerDeviceSize;

public class Switch extends ViewModel {
    private State<Boolean> checked = createState(false);

    private CardView switchBg;
    private View switchBtn;

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__widgets__switch;
    }

    @Override
    protected void onMounted() {
        switchBg = findViewById(R.id.switch_bg);
        switchBtn = findViewById(R.id.switch_btn);

        createReactor(new Reaction<Boolean>() {
            @Override
            public void onChange(Boolean yet, Boolean was) {
                animMove(yet);
            }
        }).reactTo(checked);
    }

    private void animMove(boolean to) {
        // On puts the knob 18 dp to the right and off puts it at 0. Each animation starts from the
        // opposite end, not from the knob's current position.
        int moveRight = Math.round(18f * StoreManagerDeviceSize.density.get());
        ObjectAnimator switchBtnTranslate = ObjectAnimator.ofFloat(switchBtn, View.TRANSLATION_X, to ? 0f : moveRight, to ? moveRight : 0f);
        switchBtnTranslate.setInterpolator(new DecelerateInterpolator());
        switchBtnTranslate.setDuration(200);
        switchBtnTranslate.start();

        int from = getContext().getColor(R.color.fontColorDeepLight);
        int end = getContext().getColor(R.color.colorPrimary);
        // ObjectAnimator reaches setCardBackgroundColor through this property name. ArgbEvaluator
        // blends each channel separately, because plain integer interpolation of packed colors
        // would pass through unrelated hues.
        ObjectAnimator switchBgColorAnim = ObjectAnimator.ofInt(switchBg, "cardBackgroundColor", to ? from : end, to ? end : from);
        switchBgColorAnim.setEvaluator(new ArgbEvaluator());
        switchBgColorAnim.setDuration(200);
        switchBgColorAnim.start();
    }
}
