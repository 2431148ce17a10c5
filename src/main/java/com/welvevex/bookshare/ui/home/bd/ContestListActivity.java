/*
 * Shows the works entered in one contest in a web view, addressed by the matchId from the intent
 * and the current user id from UserManager. onCreate builds the query before baseInitViews,
 * initViews and bindEvent, and bindEvent loads it. A work-vote link opens ContestDetailActivity
 * with the matchId and a parsed workId, then closes this list. getUrl rebuilds the address from a
 * fresh user id each time it is called. Load errors are reported and replaced by a bundled 404
 * page.
 */
package com.welvevex.bookshare.ui.home.bd;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalravo.im.base.UserManager;
import com.jalravo.util.UriParse;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.view.CustomWebView;

import java.util.Map;

/**
 * 参赛作品列表
 */
public class ContestListActivity extends BaseActivity implements View.OnClickListener {

    private String url = "http://203.0.113.10/ctx/worklist.do";
    /**
     * Stays 0 when the intent has no extras or no matchId entry.
     */
    private int matchId;
    /**
     * Read once in onCreate and read again on every getUrl call.
     */
    private long userID;

    private CustomWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);
        userID = UserManager.Instance().getUserId();

        Bundle bundle = getIntent().getExtras();
        // getExtras returns null for an intent without extras; the guard keeps matchId at 0 in
        // that case.
        if (bundle != null) matchId = bundle.getInt("matchId", 0);

        // For example matchId 3 and user 42 give the query ?matchId=3&userId=42&voteType=0;
        // voteType is always 0 here.
        url += "?matchId=" + matchId + "&userId=" + userID + "&voteType=" + 0;
        LogUtils.e("TAG", url);

        baseInitViews();
        initViews();
        bindEvent();
    }

    private void initViews() {
        setBannerTitle(R.string.contest_intro);
        back_btn.setImageResource(R.drawable.ic_common_arrow_back);
        webView = (CustomWebView) findViewById(R.id.webView);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void bindEvent() {
        back_btn.setOnClickListener(this);
        banner_right_img_btn.setOnClickListener(this);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(url);

        webView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                LogUtils.e("shouldOverrideUrlLoading", url);
                // This is the only intercepted prefix; returning true keeps the WebView from
                // loading the link.
                if (url.startsWith("zhiliao://workvote.do")) {
                    startContestDetailActivity(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                String msg = "errorCode=" + errorCode
                        + "description=" + description
                        + "failingUrl=" + failingUrl;
                AnalysisUtils.onReceivedError(msg);
                view.loadUrl("file:///android_asset/html/404.html");
            }

            @Override
            public String getUrl() {
                // Re-reads the user id and overwrites both fields on each call, so an id that
                // changed after onCreate, such as after a login, shows up in the returned address.
                ContestListActivity.this.userID = UserManager.Instance().getUserId();
                ContestListActivity.this.url = "http://203.0.113.10/ctx/worklist.do?matchId=" + matchId + "&userId=" + ContestListActivity.this.userID + "&voteType=" + 0;
                return ContestListActivity.this.url;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // Closes directly, without the slide animation the other screens play on back.
                finish();
                break;
            default:
                break;
        }
    }

    private void startContestDetailActivity(String url) {
        Map<?, ?> result = UriParse.parse(url);
        // workId is parsed as a long, while matchId is forwarded from this screen's own field
        // rather than from the link.
        String str = (String) result.get("workId");
        if (str == null || str.trim().length() == 0) {
            ToastUtils.showShort(this, R.string.uri_parse_err);
            return;
        }
        Intent intent = new Intent(this, ContestDetailActivity.class);
        intent.putExtra("matchId", matchId);
        intent.putExtra("workId", Long.parseLong(str));
        startActivity(intent);
        // Closes the list, so backing out of the detail screen skips it.
        finish();
    }
}
