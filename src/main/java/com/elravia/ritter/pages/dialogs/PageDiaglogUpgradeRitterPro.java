/*
 * Shows the upgrade prompt from its own layout and, as soon as it is constructed, asks for focus
 * in both normal and touch mode so that key and touch input go to this page from the start.
 */
package com.elravia.ritter.pages.dialogs;

import android.content.Context;
import android.util.AttributeSet;

import com.elravia.ritter.R;

public class PageDiaglogUpgradeRitterPro extends PageDialogBase {
    public PageDiaglogUpgradeRitterPro(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        requestFocusFromTouch();
    }

    @Override
    protected int layoutId() {
        return R.layout.page__dialog_upgrade_ritter_pro;
    }
}
