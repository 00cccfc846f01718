/*
 * Dialog page for accepting the terms, built from the page__dialog_terms_agree layout. Cancel
 * closes the hosting Activity. Agree writes true under the terms key in the default MMKV instance
 * and then goes back. The two link handlers store a URL in StorePageCommonWebView's static field
 * and then open PageCommonWebView.
 */
package com.elravia.ritter.pages.dialogs;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.elravia.ritter.R;
import com.elravia.ritter.pages.PageCommonWebView;
import com.elravia.ritter.store.StoreManagerMMKV;
import com.elravia.ritter.store.StorePageCommonWebView;
import com.tencent.mmkv.MMKV;

public class PageDialogTermsAgree extends PageDialogBase{
    public PageDialogTermsAgree(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void onTapCancel(){
        ((Activity)getContext()).finish();
    }

    private void onTapAgree(){
        MMKV.defaultMMKV().encode(StoreManagerMMKV.KEY__TERMS__AGREED, true);
        getPageNavigator().goBack();
    }

    private void onTapTermsOfService(){
        // The two link handlers differ only in this URL, which is assigned before gotoPage is
        // called.
        StorePageCommonWebView.url = "https://notes-app.example/pages/terms_of_service";
        getPageNavigator().gotoPage(PageCommonWebView.class);
    }

    private void onTapPrivacy(){
        StorePageCommonWebView.url = "https://notes-app.example/pages/privacy";
        getPageNavigator().gotoPage(PageCommonWebView.class);
    }

    @Override
    protected int layoutId() {
        return R.layout.page__dialog_terms_agree;
    }
}
