/*
 * Loads whatever URL another page left in StorePageCommonWebView.url into a web view, shows the
 * page's title in the header once loading finishes, and goes back when the back button is tapped.
 */
package com.elravia.ritter.pages;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cysatix.redroid.page.Page;
import com.elravia.ritter.R;
import com.elravia.ritter.components.widgets.AppStandardWebView;
import com.elravia.ritter.store.StorePageCommonWebView;

public class PageCommonWebView extends Page {

    public PageCommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int layoutId() {
        return R.layout.page__common_web_view;
    }

    @Override
    protected void onMounted() {
        TextView titleTextView = findViewById(R.id.title_text_view);
        AppStandardWebView webView = findViewById(R.id.web_view);

        webView.loadUrl(StorePageCommonWebView.url);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The title can be null when the document has not set one; an empty string keeps
                // the header blank in that case.
                String title = view.getTitle();
                if (title == null) {
                    title = "";
                }

                titleTextView.setText(title);
            }
        });
    }

    /**
     * （点击）返回按钮
     */
    private void onTapBtnBack() {
        getPageNavigator().goBack();
    }
}
