/*
 * Layout-backed control whose three tap handlers emit the decrease, reset and increase events. It
 * holds no value of its own, so the listener must apply and bound each change.
 */
package com.elravia.ritter.components.pages.Editor.control.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.elravia.ritter.R;

public class IncreaseDecreaseBar extends ViewModel {
    public IncreaseDecreaseBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__editor__control__widgets__increase_decrease_bar;
    }

    private void onTapDecrease() {
        emitEvent("decrease");
    }

    private void onTapReset() {
        emitEvent("reset");
    }

    private void onTapIncrease() {
        emitEvent("increase");
    }
}
