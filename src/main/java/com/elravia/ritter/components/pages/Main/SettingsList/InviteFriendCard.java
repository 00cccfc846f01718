/*
 * A card whose tap opens the invite-friend page for a signed-in user, or the sign-in page
 * otherwise.
 */
package com.elravia.ritter.components.pages.Main.SettingsList;

import android.content.Context;
import android.util.AttributeSet;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.elravia.ritter.R;
import com.elravia.ritter.pages.PageInviteFriend;
import com.elravia.ritter.pages.PageSignIn;
import com.elravia.ritter.store.StoreManagerAccount;

public class InviteFriendCard extends ViewModel {

    public InviteFriendCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected int layoutId() {
        return R.layout.cmp__main__settings_list__invite_friend_card;
    }


    private void onTapInvite() {
        // The account is read from StoreManagerAccount at tap time, so the choice follows the
        // current sign-in state.
        String account = StoreManagerAccount.account.get();
        // A null or empty account is signed out, as in Me, and goes to sign-in.
        if (account == null || account.length() < 1) {
            getPageNavigator().gotoPage(PageSignIn.class);
        } else {
            getPageNavigator().gotoPage(PageInviteFriend.class);
        }
    }
}
