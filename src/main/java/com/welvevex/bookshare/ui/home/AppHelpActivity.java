package com.welvevex.bookshare.ui.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.constant.AppURLS;
import com.welvevex.bookshare.constant.ServerSetting;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.view.CustomWebView;

/**
 * 程序帮助: the help page (AppURLS.APP_HELP) in a web view, opened by the home page's
 * zhiliao://apphelp.do link.
 */
public class AppHelpActivity extends BaseActivity implements View.OnClickListener {

	private String url = ServerSetting.url(AppURLS.APP_HELP);

	private CustomWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		baseInitViews();
		initViews();
		bindEvent();

		LogUtils.e("TAG", url);
		webView.loadUrl(url);
	}

	private void initViews() {
		setBannerTitle(R.string.app_help);
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
		webView = (CustomWebView) findViewById(R.id.webView);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void bindEvent() {
		back_btn.setOnClickListener(this);

		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {
			@Override
			public String getUrl() {
				return AppHelpActivity.this.url;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
