/*
 * Hosts a web pricing page for the current account and exposes this object to its JavaScript as
 * ritterNative, so the page can start an Alipay app payment. callAlipayAppPay runs the SDK's payV2
 * on a new thread. It then shows a success or failure toast, with the returned memo on failure,
 * and refetches account info on success. The loading state starts true and is cleared when the web
 * view finishes a page. With no account the URL is never loaded, so nothing clears it.
 */
package com.elravia.ritter.pages;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.cysatix.redroid.page.Page;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.TaskChain.TaskChain;
import com.elravia.ritter.common.utils.ToastUtil;
import com.elravia.ritter.store.StoreManagerAccount;
import com.elravia.ritter.store.StoreManagerServerAPI;

import java.util.Map;

public class PageMember extends Page {
    private WebView webView;

    public PageMember(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMounted() {
        webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loading.set(false);
            }
        });
        // The only @JavascriptInterface method on this page, callAlipayAppPay, becomes callable
        // from the loaded page's scripts under this name.
        webView.addJavascriptInterface(this, "ritterNative");

        // 加载购买页面
        String account = StoreManagerAccount.account.get();
        if (account != null && account.length() > 0) {
            loading.set(true);

            webView.loadUrl("https://ritter.example/pricing?account=" + account);
        }
    }

    @JavascriptInterface
    public void callAlipayAppPay(String orderInfo) {
        // Null or empty order info is rejected with a toast before any thread is started.
        if (orderInfo == null || orderInfo.length() < 1) {
            ToastUtil.show(R.string.alipay_order_info_invalid);
            return;
        }

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask is built from the page's context cast to Activity, so this requires the
                // page to be hosted directly in an Activity context.
                PayTask alipay = new PayTask((Activity) getContext());
                Map<String, String> result = alipay.payV2(orderInfo, true);

                String resultStatus = result.get("resultStatus");
                String memo = result.get("memo");

                // Only status 9000 counts as success; every other status shows the not-success
                // text with the SDK's memo in brackets, e.g. "...：[memo]".
                switch (resultStatus) {
                    // 支付完成
                    case "9000":
                        ToastUtil.show(R.string.alipay_order_payment_success);
                        // 刷新账户信息
                        new TaskChain().then(StoreManagerServerAPI.Actions.fetchAccountInfo()).run();

                        break;

                    // 其它状态均视为未成功
                    default:
                        ToastUtil.show(getContext().getString(R.string.alipay_order_payment_not_success) + "：[" + memo + "]");
                        break;
                }
            }
        };

        // payV2 is a blocking call, so it runs on a newly started thread instead of the thread
        // that invoked the bridge method.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected void onDestroyed() {
        webView.destroy();
    }

    private void onTapBtnBack() {
        getPageNavigator().goBack();
    }

    @Override
    protected int layoutId() {
        return R.layout.page_member;
    }

    private State<Boolean> loading = createState(true);
}
