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
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.view.CustomWebView;

public class ActBooksActivity extends BaseActivity implements View.OnClickListener {

	private String ACTIVITY_TAG = "001001005003";

	private String url = "http://203.0.113.10/list/allbook/actbooks.do";
	private CustomWebView webView;

	private int userID;
	private long actID;
	private int actStep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_webview);

		userID = UserManager.Instance().getUserId();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			actID = bundle.getLong("actID", 0);
			// Defaults to step 1 when the bundle lacks the key.
			actStep = bundle.getInt("actStep", 1);
		}
		// Example: actID 3 and userID 7 give a query of ?Actid=3&userid=7.
		url += "?Actid=" + actID + "&userid=" + userID;
		LogUtils.e("TAG", url);

		// init views&bind event
		baseInitViews();
		initViews();
		bindEvent();
	}

	private void initViews() {
		setActivityTag(ACTIVITY_TAG);

		setBannerTitle(R.string.act_books);
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
		webView = (CustomWebView) findViewById(R.id.webView);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	private void bindEvent() {
		back_btn.setOnClickListener(this);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.loadUrl(url);
		webView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;
				LogUtils.e("shouldOverrideUrlLoading", url);
				if (url.startsWith("zhiliao://detail.do")) {

					String bookid = null;

					if (url.contains("?")) {
						String param = url.split("\\?")[1];

						if (param.contains("&")) {
							String[] params = param.split("&");
							if (params.length > 0 && params[0].contains("=")) {
								bookid = params[0].split("=")[1];
							}

						} else if (param.contains("=")) {
							bookid = param.split("=")[1];
						}

					}

					Intent intent = new Intent(ActBooksActivity.this,
							ActBookDetailActivity.class);
					// store bookid in intent
					intent.putExtra("bookid", bookid);

					// store activity info in intent
					intent.putExtra("actID", actID);
					intent.putExtra("actStep", actStep);

					// This list is not finished, so backing out of the detail screen returns here.
					startActivity(intent);
					result = true;
				} else {
					// other page
					result = super.shouldOverrideUrlLoading(view, url);
				}

				return result;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				String errorInfo = "errorCode=" + errorCode + "description="
						+ description + "failingUrl=" + failingUrl;
				AnalysisUtils.onReceivedError(errorInfo);

				view.loadUrl("file:///android_asset/html/404.html");

			}
			
			@Override
			public String getUrl() {
				
				// Reads the user id at call time rather than reusing the one from onCreate.
				userID = UserManager.Instance().getUserId();
				
				url = "http://203.0.113.10/list/allbook/actbooks.do?Actid="
						+ actID + "&userid=" + userID;
				return url;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// The banner button reuses the back-key path so both leave the same way.
			onBackPressed();
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// 跳转到首页
		Intent intent = new Intent(this, MainActivity.class);
		// 清除掉这之前所有的activity
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("type", 0);
		startActivity(intent);

		finish();
		
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
