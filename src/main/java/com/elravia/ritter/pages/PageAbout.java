/*
 * Shows the about page. On mount it fills three text views: one with the app version literal, one
 * with the editor kernel version and one with the server API version, each read from its store.
 * Tap handlers go back, open the terms or privacy page in the shared web view page, or count taps
 * to switch the editor's debug mode.
 */
package com.elravia.ritter.pages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cysatix.redroid.page.Page;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.ToastUtil;
import com.elravia.ritter.store.StorePageCommonWebView;
import com.elravia.ritter.store.StoreManagerEditor;
import com.elravia.ritter.store.StoreManagerServerAPI;
import com.elravia.ritter.store.StorePageEditor;

public class PageAbout extends Page {

    public PageAbout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int layoutId() {
        return R.layout.page_about;
    }

    @Override
    protected void onMounted() {
        TextView appVersionTextView = findViewById(R.id.text_app_version);
        TextView kernelVersionTextView = findViewById(R.id.text_kernel_version);
        TextView apiVersionTextView = findViewById(R.id.text_api_version);

        appVersionTextView.setText("2.0.1");

        kernelVersionTextView.setText(StoreManagerEditor.kernelVersion);

        apiVersionTextView.setText(StoreManagerServerAPI.APIVersion);
    }

    /**
     * （点击）返回按钮
     */
    private void onTapBtnBack() {
        getPageNavigator().goBack();
    }

    /**
     * 用户服务协议
     */
    private void onTapTermsOfService() {
        // The URL must be stored before navigating, because PageCommonWebView reads
        // StorePageCommonWebView.url when it mounts.
        StorePageCommonWebView.url = "https://app.example/pages/terms_of_service";
        getPageNavigator().gotoPage(PageCommonWebView.class);
    }

    /**
     * 隐私协议
     */
    private void onTapPrivacy() {
        StorePageCommonWebView.url = "https://app.example/pages/privacy";
        getPageNavigator().gotoPage(PageCommonWebView.class);
    }

    /**
     * Never reset, so from the tenth tap on every further tap toggles debug again: tap 10 switches
     * it one way and tap 11 switches it back.
     */
    private int debugTapCount = 0;

    /**
     * （点击）调试
     */
    private void onTapDebug() {
        this.debugTapCount += 1;

        if (this.debugTapCount >= 10) {
            StorePageEditor.Actions.toggleDebug();

            // Read after the toggle, so the toast reports the new state, on or off.
            ToastUtil.show(
                    "已" + (StorePageEditor.debugPannelShow.get() ? "开启" : "关闭") + "编辑器调试模式"
            );
        }
    }
}
