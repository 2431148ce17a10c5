/*
 * Shows a web page of online reading titles and turns taps on guide links into a launch of
 * OnlineLoadingActivity. initViews configures the WebView and its client. onResume loads the page
 * each time the screen comes forward. Back navigation closes the screen with a slide animation. A
 * scroll listener checks whether the view has reached the bottom of the content.
 */
package com.welvevex.bookshare.ui.person;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.markettrade.OnlineLoadingActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.UriParse;
import com.welvevex.bookshare.view.CustomWebView;

public class OnlineReadingListActivity extends BaseActivity implements View.OnClickListener {
	private String url= "http://203.0.113.11/homestore/morereadonline.do";
	private CustomWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		baseInitViews();
		initViews();
		bindEvent();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		webView = (CustomWebView) findViewById(R.id.webView);
		// Caching is off and the page reloads on every onResume, so each visit fetches it afresh.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		webView.getSettings().setJavaScriptEnabled(true);
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(false);

		this.setBannerTitle(R.string.online_reading);
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);// 返回
		webView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.e("TAG", url);
				return overrideUrlLoading(view, url);
			}
			// Reports the error details to analytics and replaces the page with a bundled 404
			// asset.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				String code="errorCode="+errorCode+"description="+description+"failingUrl="+failingUrl;
				AnalysisUtils.onReceivedError(code);
				view.loadUrl("file:///android_asset/html/404.html");
			}
			@Override
			public String getUrl() {
				// Qualified with OnlineReadingListActivity.this to reach the activity's field
				// rather than a callback parameter.
				return OnlineReadingListActivity.this.url;
			}
		});

	}

	@Override
	protected void onResume() {
		webView.loadUrl(url);
		super.onResume();
	}

	private void bindEvent() {
		webViewScroolChangeListener();
		back_btn.setOnClickListener(this);
	}
	/**
	 * Returns true only for links that start with the guide prefix. For those, the WebView skips
	 * loading and OnlineLoadingActivity opens instead; any other URL returns false and loads in
	 * place. The value UriParse.parse gives for "clubId" is passed as the "textId" extra only when
	 * it is non-empty.
	 */
	protected boolean overrideUrlLoading(WebView view, String url) {
		boolean overrideFlag = false;
		if(url.startsWith("zhiliao://onlineguide.do")){
			overrideFlag = true;
			String textId=(String) UriParse.parse(url).get("clubId");
			Intent intent = new Intent(this,OnlineLoadingActivity.class);
			if(textId!=null&&textId.length()>0){
				intent.putExtra("textId",textId);
			}
			startActivity(intent);
		}
		return overrideFlag;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_btn:// 返回
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// finish follows the default back handling, then the slide animation replaces the default
		// transition.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	private void webViewScroolChangeListener() {
		webView.setOnCustomScroolChangeListener(new CustomWebView.ScrollInterface() {

			public void onSChanged(int l, int t, int oldl, int oldt) {
				// Content height times scale gives the content's on-screen height, and view height
				// plus scrollY is the bottom edge of what is shown. When the two are exactly equal
				// the bottom is reached, and the only action is a printed line.
				float webViewContentHeight = webView.getContentHeight()
						* webView.getScale();// webview内容的高度
				float webViewCurrentHeight = webView.getHeight()
						+ webView.getScrollY();// 当前webview的高度
				System.out.println("webViewContentHeight="
						+ webViewContentHeight);
				System.out.println("webViewCurrentHeight="
						+ webViewCurrentHeight);
				if ((webViewContentHeight - webViewCurrentHeight) == 0) {

					System.out.println("WebView滑动到了底端");
				}
			}
		});
	}

}
