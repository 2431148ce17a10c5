/*
 * Shows the user's score list page in a WebView. onCreate binds the views, then appends the
 * session user id as a userId query to the page URL and loads it. A custom client sends the
 * login-scheme link to the login screen and replaces a failed load with a bundled 404 page. It
 * also reports the page URL through getUrl. The banner back button and the system back key both
 * leave with a slide animation.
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

public class UserScoreListActivity extends BaseActivity implements View.OnClickListener {
	
	private CustomWebView webView;
	private String url = "http://203.0.113.11/control/shop/userscorelist.do";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		baseInitViews();
		initViews();
		bindEvent();
		// The field itself is changed, so getUrl in the client returns the address with the userId
		// query included.
		url += "?userId=" + Connection.INSTANCE.session.userID;
		LogUtils.e("TAG", url);
		webView.loadUrl(url);
	}

	private void initViews() {
		setBannerTitle(R.string.my_score);
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
		webView = (CustomWebView) findViewById(R.id.webView);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void bindEvent() {
		back_btn.setOnClickListener(this);
		banner_right_img_btn.setOnClickListener(this);
		// With caching off, every visit fetches the list again; the page needs JavaScript and may
		// open windows.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		final CustomWebView.WebViewClientEx webviewClient = new CustomWebView.WebViewClientEx() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.e("shouldOverrideUrlLoading", url);
				boolean result;
				// Returning true keeps the WebView from loading the scheme link itself; login
				// opens with "from" set to 10 and this page finishes.
				if(url.startsWith("zhiliao://login.do")) {
					result = true;
					startLoginActivity();
				} else {
					result = super.shouldOverrideUrlLoading(view, url);
				}
				return result;
			}
			
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The error code, description and URL are joined into one string for AnalysisUtils
				// before the local 404 asset replaces the failed page.
				String error = "errorCode="+errorCode+"description="+description+"failingUrl="+failingUrl;
				AnalysisUtils.onReceivedError(error);
				view.loadUrl("file:///android_asset/html/404.html");
			};
			
			@Override
			public String getUrl() {
				return UserScoreListActivity.this.url;
			}
		};
		webView.setWebViewClientEx(webviewClient);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Going through onBackPressed makes the button and the system back key share the same
			// exit animation.
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Called after finish, so the closing uses the in-from-left and out-to-right animations.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	private void startLoginActivity() {
		Intent intent = new Intent(this,LoginActivity.class);
		intent.putExtra("from", 10);
		startActivity(intent);
		finish();
	}
}
