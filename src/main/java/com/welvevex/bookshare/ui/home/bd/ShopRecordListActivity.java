/*
 * Shows the current user's exchange records in a web view, addressed by the user id in
 * Connection.INSTANCE.session. onCreate sets up the views and the web client, then appends userId
 * to url and loads it once; unlike the shop list, it does not reload on resume. The only
 * intercepted link is login, which opens LoginActivity and closes this screen. Every other link
 * goes to the base client. Load errors are reported and replaced by a bundled 404 page.
 */
package com.welvevex.bookshare.ui.home.bd;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.view.CustomWebView;

/**
 * 兑换记录
 */
public class ShopRecordListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The query is appended once in onCreate, and getUrl returns the extended value from then on.
     */
    private String url = "http://203.0.113.10/control/shop/shoprecordlist.do";

    private CustomWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        baseInitViews();
        initViews();
        // bindEvent installs the client before the load below, so the first page already goes
        // through it.
        bindEvent();

        // For example a session userID of 42 gives ?userId=42. The id is read only here, so a
        // later login does not change the address of this instance.
        url += "?userId=" + Connection.INSTANCE.session.userID;
        LogUtils.e("TAG", url);
        webView.loadUrl(url);
    }

    private void initViews() {
        setBannerTitle(R.string.shop_list);
        back_btn.setImageResource(R.drawable.ic_common_arrow_back);
        webView = (CustomWebView) findViewById(R.id.webView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void bindEvent() {
        back_btn.setOnClickListener(this);
        banner_right_img_btn.setOnClickListener(this);

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                LogUtils.e("shouldOverrideUrlLoading", url);
                // Login is the only prefix handled natively; returning true afterwards keeps the
                // WebView from loading it.
                if (url.startsWith("zhiliao://login.do")) {
                    startLoginActivity();
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                String msg = "errorCode=" + errorCode
                        + "description=" + description
                        + "failingUrl=" + failingUrl;
                AnalysisUtils.onReceivedError(msg);
                // Swaps in the bundled 404 asset so the failed page is not left blank.
                view.loadUrl("file:///android_asset/html/404.html");
            }

            @Override
            public String getUrl() {
                return ShopRecordListActivity.this.url;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The banner back button routes here as well, ending with finish and the left-to-right
        // slide.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("from", 10);
        startActivity(intent);
        // Closes this screen, whose address was built from the id read in onCreate, so the user
        // does not come back to it after logging in.
        finish();
    }
}
