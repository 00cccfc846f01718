/*
 * Declares a settings-list view model that supplies its layout resource to the `ViewModel` base
 * class and can emit a "close" event to its parent.
 */
package com.elravia.ritter.components.pages.Main.SettingsList;

import android.content.Context;
import android.util.AttributeSet;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.elravia.ritter.R;

public class ArticleBackupInform extends ViewModel {
    public ArticleBackupInform(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__main__settings_list__article_backup_inform;
    }

    /**
     * Emits the "close" event so the owning page decides how to dismiss this panel.
     */
    private void onTapClose() {
        this.emitEvent("close");
    }
}
