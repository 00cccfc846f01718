/*
 * Plain editor function button that adds no behaviour of its own and only supplies its own layout
 * resource to the ViewModel base.
 */
package com.elravia.ritter.components.pages.Editor.control.btns;

import android.content.Context;
import android.util.AttributeSet;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.elravia.ritter.R;

public class BtnFnCommon extends ViewModel {

    public BtnFnCommon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__editor__control__btns__btn_fn_common;
    }
}
