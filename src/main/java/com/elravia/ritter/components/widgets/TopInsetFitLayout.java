/*
 * Sets this layout's top padding to the status bar height from StoreManagerDeviceSize, reacting to
 * changes after mount so content sits below the bar. Start, end and bottom padding are set to 0.
 */
package com.elravia.ritter.components.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.elravia.ritter.store.StoreManagerDeviceSize;

public class TopInsetFitLayout extends ViewModel {

    public TopInsetFitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMounted() {
        createReactor(new Reaction<Integer>() {
            @Override
            public void onChange(Integer newValue, Integer oldValue) {
                setPaddingRelative(0, newValue, 0, 0);
            }
        }).reactTo(StoreManagerDeviceSize.statusBarHeight);
    }
}
