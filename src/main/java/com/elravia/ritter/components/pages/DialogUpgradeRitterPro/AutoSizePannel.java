/*
 * Sizes a panel to a fixed width-to-height ratio from the width its parent offers, and routes a
 * buy action either to sign-in or to the member page based on the stored account. When the parent
 * gives a positive width, onMeasure subtracts a density-scaled margin, caps the width and forces
 * both dimensions exactly. hasSignedIn is a computed state derived from the same account value
 * that onTapBtnToBuy checks.
 */
package com.elravia.ritter.components.pages.DialogUpgradeRitterPro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.ToastUtil;
import com.elravia.ritter.pages.PageMember;
import com.elravia.ritter.pages.PageSignIn;
import com.elravia.ritter.store.StoreManagerAccount;
import com.elravia.ritter.store.StoreManagerDeviceSize;

public class AutoSizePannel extends ViewModel {
  /**
   * Computed state that is true only for a non-null, non-empty stored account string.
   */
  private State<Boolean> hasSignedIn = createState(new Computer<Boolean>() {
    @Override
    public Boolean compute() {
      String account = StoreManagerAccount.account.get();
      return account != null && account.length() > 0;
    }
  });

  public AutoSizePannel(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int contentMaxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
    // With no positive width to work from, the else branch passes the parent's specs through
    // unchanged.
    if (contentMaxWidth > 0) {
      int maxWidth = 1368;
      int margin = 16; // DP
      float density = StoreManagerDeviceSize.density.get();
      // For example, a 1080px width at density 2.625 loses round(42) = 42px, leaving 1038px, which
      // is below the 1368px cap.
      contentMaxWidth -= Math.round(margin * density);
      contentMaxWidth = Math.min(maxWidth, contentMaxWidth);
      // Height is 62% of the final width; for 1038px that is round(643.56) = 644px.
      int height = Math.round(contentMaxWidth * 0.62f);
      int width = contentMaxWidth;

      // Both specs are EXACTLY, so the incoming height spec is ignored and children get exactly
      // this box.
      super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  private void onTapBtnToBuy() {
    String account = StoreManagerAccount.account.get();
    // A null or empty account counts as signed out.
    if (account == null || account.length() < 1) {
      getPageNavigator().gotoPage(PageSignIn.class);
      // The deferred task checks membership when it runs, so an account that is already a member
      // gets a centred toast instead of the member page.
      PageSignIn.setAfterSignedInTask(new Runnable() {
        @Override
        public void run() {
          if (!StoreManagerAccount.isMember.get()) {
            getPageNavigator().gotoPage(PageMember.class);
          } else {
            ToastUtil.showAtCenter(R.string.already_is_member);
          }
        }
      });
    } else {
      getPageNavigator().gotoPage(PageMember.class);
    }
  }

  @Override
  protected int layoutId() {
    return R.layout.cmp__dialogs__page_dialog_upgrade_ritter_pro__auto_size_pannel;
  }
}
