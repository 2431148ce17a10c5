/*
 * Shows a fixed web page inside a CustomWebView under a banner with a back button. onCreate sets
 * up the layout and views, then installs a WebViewClientEx with JavaScript enabled, and only then
 * loads the page, so the client is in place before the first request. If loading fails, a bundled
 * 404 page replaces the failing one.
 */
package com.welvevex.bookshare.ui.person;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.view.CustomWebView;

public class WechatActivity extends BaseActivity implements View.OnClickListener {

    private String url = "http://v.xiumi.us/board/v5/2bxxL/5315546";
    private CustomWebView webView;

    private String ACTIVITY_TAG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        baseInitViews();
        // initViews must run before bindEvent, because bindEvent uses the webView that initViews
        // looks up.
        initViews();
        bindEvent();
        LogUtils.e("TAG",url);
        webView.loadUrl(url);
    }

    private void initViews() {
        setActivityTag(ACTIVITY_TAG);
        setBannerTitle(R.string.how_bind);
        webView = (CustomWebView) findViewById(R.id.webView);
        back_btn.setImageResource(R.drawable.ic_common_arrow_back);
    }

    private void bindEvent() {
        back_btn.setOnClickListener(this);
        webView.getSettings().setJavaScriptEnabled(true);     //设置WebView属性,运行执行js脚本
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                String errorInfo = "errorCode=" + errorCode + "description="
                        + description + "failingUrl=" + failingUrl;
                // Sends the joined error code, description and URL to analytics, then replaces the
                // failing page with the local 404 asset.
                AnalysisUtils.onReceivedError(errorInfo);
                view.loadUrl("file:///android_asset/html/404.html");
            }
            @Override
            public String getUrl() {
                // Qualified with the outer class so the client reports the activity's page
                // address.
                return WechatActivity.this.url;
            }
        });
    }


    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
