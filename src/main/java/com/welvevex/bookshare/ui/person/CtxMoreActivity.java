/*
 * Shows the list page of the information or recommendation section in a web view and opens a
 * detail screen when the page follows a zhiliao ctxdetail link. onCreate picks the list address
 * and analytics tag from the type extra, wires the client in bindEvent, then appends the stored
 * child grade and loads the page.
 */
package com.welvevex.bookshare.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.SPUtils;
import com.welvevex.bookshare.view.CustomWebView;

public class CtxMoreActivity extends BaseActivity implements View.OnClickListener {

	private CustomWebView webView;
	private String url;
	private String ACTIVITY_TAG = "001001004001";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		baseInitViews();
		// Any value other than "1", including a missing extra, becomes "0", so the null check
		// below always passes and one branch always runs.
		String type = "1".equals(getIntent().getStringExtra("type")) ? "1" : "0";
		if (type != null) {
			if (type.equals("0")) {// 资讯
				url = "http://203.0.113.11/ctx/info/more.do";
				ACTIVITY_TAG = "001001004001";
				setActivityTag(ACTIVITY_TAG);
				setBannerTitle(R.string.ctx_info);
			} else if (type.equals("1")) {// 图书推荐
				url = "http://203.0.113.11/ctx/recommend/more.do";
				ACTIVITY_TAG = "001001004003";
				setActivityTag(ACTIVITY_TAG);
				setBannerTitle(R.string.ctx_recommend);
			}
		}
		webView = (CustomWebView) findViewById(R.id.webView);
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);

		bindEvent();
		// Adds the childGrade preference with 5001 as the default passed to SPUtils.get, for
		// example .../info/more.do?grades=5001.
		url = url + "?grades=" + SPUtils.get(this, "childGrade", 5001);
		LogUtils.e("TAG", url);
		webView.loadUrl(url);
	}

	private void bindEvent() {
		back_btn.setOnClickListener(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returns true for ctxdetail links so the WebView does not load them; the text id
				// and type go to JAPCtxDetailActivity as extras.
				boolean ret_val = true;
				// Same positional parsing as the detail page: the first value is the text ID, the
				// second the type. Without an "&" the type is null.
				if (url.startsWith("zhiliao://ctxdetail.do")) {
					String txtID = null, type = null;
					if (url.contains("?")) {
						String string = url.split("\\?")[1];
						String[] strings = string.split("&");
						if (strings[0].contains("=")) {
							txtID = strings[0].split("=", -1)[1];
						}
						if (strings.length > 1 && strings[1].contains("=")) {
							type = strings[1].split("=")[1];
						}
						Intent ctxIntent = new Intent(CtxMoreActivity.this,JAPCtxDetailActivity.class);
						ctxIntent.putExtra("txtID", txtID);
						ctxIntent.putExtra("type", type);
						startActivity(ctxIntent);
					}
				} else {
					ret_val = super.shouldOverrideUrlLoading(view, url);
				}
				return ret_val;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				String msg = "errorCode=" + errorCode + "description=" + description + "failingUrl=" + failingUrl;
				AnalysisUtils.onReceivedError(msg);
				view.loadUrl("file:///android_asset/html/404.html");
			}

			@Override
			public String getUrl() {
				// Refers to the activity's url field, not the parameter of
				// shouldOverrideUrlLoading, so after onCreate it includes the grades query.
				return url;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}
}
