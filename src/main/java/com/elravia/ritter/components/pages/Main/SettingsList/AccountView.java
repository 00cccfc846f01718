/*
 * Shows the signed-in account's details from StoreManagerAccount: the account, membership state
 * and expiry date, and active points. It also holds a toggle for the points intro. Its tap
 * handlers open the membership page or the points exchange page.
 */
package com.elravia.ritter.components.pages.Main.SettingsList;

import android.content.Context;
import android.util.AttributeSet;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.pages.PageConvertCenter;
import com.elravia.ritter.pages.PageMember;
import com.elravia.ritter.store.StoreManagerAccount;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountView extends ViewModel {

    private State<String> account = mapState(StoreManagerAccount.account);
    /**
     * A null expiry date shows as empty text; otherwise the date is formatted as year-month-day.
     */
    private State<String> memberExpireDateStr = createState(new Computer<String>() {
        @Override
        public String compute() {
            Date memberExpireDate = StoreManagerAccount.memberExpireDate.get();
            if (memberExpireDate == null) {
                return "";
            } else {
                return new SimpleDateFormat("yyyy-MM-dd").format(memberExpireDate);
            }
        }
    });
    private State<Boolean> isMember = mapState(StoreManagerAccount.isMember);
    private State<String> activePointsStr = createState(new Computer<String>() {
        @Override
        public String compute() {
            // Applies String.valueOf to whatever the store holds, with no formatting or grouping.
            return String.valueOf(StoreManagerAccount.activePoints.get());
        }
    });

    /**
     * Starts false, so the intro is hidden; onTapBtnIntroActivePoints flips it on each tap.
     */
    private State<Boolean> showActivePointsIntro = createState(false);

    public AccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void onTapBuyMember() {
        getPageNavigator().gotoPage(PageMember.class);
    }

    private void onTapBtnIntroActivePoints() {
        showActivePointsIntro.set(!showActivePointsIntro.get());
    }


    private void onTapBtnExchangeActivePoints() {
        getPageNavigator().gotoPage(PageConvertCenter.class);
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__main__settings_list__account_view;
    }
}
