/*
 * Shows this mark only while the account is not a member. After mount, a reaction to
 * StoreManagerAccount.isMember sets it GONE when that value is true and VISIBLE when it is false.
 */
package com.elravia.ritter.components.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.elravia.ritter.store.StoreManagerAccount;

public class RitterProMarkView extends ViewModel {

    public RitterProMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMounted() {
        createReactor(new Reaction<Boolean>() {
            @Override
            public void onChange(Boolean yet, Boolean was) {
                setVisibility(yet ? View.GONE : View.VISIBLE);
            }
        }).reactTo(StoreManagerAccount.isMember);
    }
}
