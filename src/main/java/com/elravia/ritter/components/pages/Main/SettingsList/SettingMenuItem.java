/*
 * A settings row view that only supplies its layout resource and adds no state or tap handlers of
 * its own.
 */
package com.elravia.ritter.components.pages.Main.SettingsList;

import android.content.Context;
import android.util.AttributeSet;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.elravia.ritter.R;

public class SettingMenuItem extends ViewModel {

    public SettingMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected int layoutId() {
        return R.layout.cmp__main__settings_list__setting_menu_item;
    }

}
