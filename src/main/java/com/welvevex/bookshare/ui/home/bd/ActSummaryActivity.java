/*
 * Shows an activity's summary page in a web view and turns its in-page join links into app
 * navigation. onCreate appends the activity id to the page address. bindEvent loads the page with
 * JavaScript on and no cache. The web client intercepts links that use the app's custom act.do
 * scheme and sends logged-out users to login with the parsed activity and step. Both the system
 * back and the back button lead to MainActivity.
 */
package com.welvevex.bookshare.ui.home.bd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalravo.im.base.UserManager;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.view.CustomWebView;

public class ActSummaryActivity extends BaseActivity implements View.OnClickListener {
	
	private String ACTIVITY_TAG = "001001005009";
	private long actID; // 活动ID
	private int userID; // 用户ID
	
	private CustomWebView webView;
	/**
	 * Base page address; onCreate appends the Actid query once.
	 */
	private String url = "http://203.0.113.10/book/actsummary.do";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_webview);
		
		// Zero means not logged in; the link handler checks this value.
		userID = UserManager.Instance().getUserId();
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			actID = bundle.getLong("actID", 0);
		}
		
		url += "?Actid=" + actID;
		
		LogUtils.e("TAG", url);
		
		baseInitViews();
		initViews();
		bindEvent();
	}

	private void initViews() {
		setActivityTag(ACTIVITY_TAG);
		setBannerTitle(R.string.act_summary);
		
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
		
		webView = (CustomWebView) findViewById(R.id.webView);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	private void bindEvent() {
		back_btn.setOnClickListener(this);
		
		webView.getSettings().setJavaScriptEnabled(true);//设置网页的JS脚本功能开
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.loadUrl(url);
		webView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean flag = true;
				LogUtils.e("shouldOverrideUrlLoading", url);
				
				// Custom links are handled here and the load is consumed by returning true; other
				// links fall through to the default handling.
				if (url.startsWith("zhiliao://act.do")) {
					long actID = 0;
					int stepID = 0;
					String tempID = null;
					String tempStep = null;
					if (url.contains("?")) {
						// A query is parsed only if it contains an &, taking the value after = in
						// the first two pairs. Example: ?id=12&step=4 gives actID 12 and stepID 4,
						// while ?id=12 alone leaves both null.
						String query = url.split("\\?")[1];
						// 只有同时带有活动ID和步骤时才解析参数
						if (query.contains("&")) {
							String[] str = query.split("\\&");
							if (str[0].contains("=")) {
								tempID = str[0].split("=")[1];
							}
							if (str.length > 1 && str[1].contains("=")) {
								tempStep = str[1].split("=")[1];
							}
						}
					}
					// A null or non-numeric value throws here. On any failure both end at 0,
					// because a failed step parse also resets actID.
					try {
						actID = Long.parseLong(tempID);
						stepID = Integer.parseInt(tempStep);
					} catch (NumberFormatException e) {
						actID = 0;
					}
					if (userID == 0) {
						// 未登录，去登录
						Intent login = new Intent(ActSummaryActivity.this, LoginActivity.class);
						login.putExtra("from", 8);
						login.putExtra("actID", actID);
						login.putExtra("actStep", stepID);
						startActivity(login);
						finish();
					} else { // 已经登录
						// Logged-in users return to MainActivity, and the parsed ids are not used
						// on this path.
						Intent intent = new Intent(ActSummaryActivity.this, MainActivity.class);
					    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    intent.putExtra("type", 0);
					    startActivity(intent);
					    finish();
					}
				} else {
					flag = super.shouldOverrideUrlLoading(view, url);
				}
				return flag;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Reports the error details, then shows the bundled 404 page instead.
				String str = "errorCode=" + errorCode + "description=" + description + "failingUrl=" + failingUrl;
				AnalysisUtils.onReceivedError(str);
				view.loadUrl("file:///android_asset/html/404.html");
			}

			@Override
			public String getUrl() {
				// Rebuilds from the base address instead of appending, so repeated calls don't
				// stack queries. It also refreshes userID for the link check.
				userID = UserManager.Instance().getUserId();
				url = "http://203.0.113.10/book/actsummary.do?Actid=" + actID;
				return url;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, starts MainActivity with type 0 and plays a slide-out
		// animation.
		super.onBackPressed();
		Intent intent = new Intent(ActSummaryActivity.this, MainActivity.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    intent.putExtra("type", 0);
	    startActivity(intent);
	    finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
