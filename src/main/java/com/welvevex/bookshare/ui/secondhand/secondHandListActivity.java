/*
 * Shows the second-hand list page in a web view and turns its custom-scheme links into native
 * screens. onCreate reads the type, wires the views and the web client, then loads the page with
 * the current user id and the type. The client opens a product's detail from the product id in its
 * link and the login screen for the login link; it passes any other link to the base client. The
 * banner button opens the shelves screen, or the login screen when no one is logged in.
 */
package com.welvevex.bookshare.ui.secondhand;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalravo.im.base.UserManager;
import com.jalravo.util.UriParse;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.constant.AppURLS;
import com.welvevex.bookshare.constant.ServerSetting;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.ui.home.JAPPutOnShelvesActvity;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.view.CustomWebView;

/**
 * 二手市场: the second-hand list page (AppURLS.SECONDHAND_LIST) for the "type" extra (1 from the
 * home page; PutOnShelvesActvity reopens the list with the type it was given). A product of the
 * page (zhiliao://secondhanddetail.do?productId=) opens its detail; the banner's publish button
 * puts a product on the shelves, after login.
 */
public class secondHandListActivity extends BaseActivity implements View.OnClickListener {

	private CustomWebView webView;
	/**
	 * Defaults to 1; it is passed on to the detail and shelves screens.
	 */
	private int type;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		type = getIntent().getIntExtra("type", 1);

		baseInitViews();
		initViews();
		bindEvent();

		// For user 7 and type 1 this gives the base address plus "?userId=7&type=1".
		url = ServerSetting.url(AppURLS.SECONDHAND_LIST) + "?userId="
				+ UserManager.Instance().getUserId() + "&type=" + type;
		LogUtils.e("TAG", url);
		webView.loadUrl(url);
	}

	private void initViews() {
		setBannerTitle(R.string.secondhand_list);
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
		// The banner's right button is made visible and labelled as publish here.
		banner_right_btn.setVisibility(View.VISIBLE);
		banner_right_btn.setText(R.string.publish);
		webView = (CustomWebView) findViewById(R.id.webView);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void bindEvent() {
		back_btn.setOnClickListener(this);
		banner_right_btn.setOnClickListener(this);

		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.e("shouldOverrideUrlLoading", url);
				if (url.startsWith("zhiliao://secondhanddetail.do")) {
					startDetail(url);
				} else if (url.startsWith("zhiliao://login.do")) {
					startLogin();
				} else {
					// The base client handles the reload link; it returns false for any other
					// link, so the web view loads that link.
					return super.shouldOverrideUrlLoading(view, url);
				}
				return true;
			}

			@Override
			public String getUrl() {
				return secondHandListActivity.this.url;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.banner_right_btn:
			// User id 0 means no one is logged in.
			if (UserManager.Instance().getUserId() == 0) {
				startLogin();
			} else {
				// PutOnShelvesActvity opens the list again once the product is saved.
				Intent intent = new Intent(this, JAPPutOnShelvesActvity.class);
				intent.putExtra("type", type);
				startActivity(intent);
				// This list closes, so the list is loaded again rather than returned to.
				finish();
			}
			break;
		default:
			break;
		}
	}

	private void startDetail(String url) {
		String productId = UriParse.parse(url).get("productId");
		long id;
		try {
			// A missing productId reaches parseLong as null, and that throws NumberFormatException
			// like non-numeric text, so both show the parse-error toast.
			id = Long.parseLong(productId);
		} catch (NumberFormatException e) {
			ToastUtils.showShort(this, R.string.uri_parse_err);
			return;
		}
		Intent intent = new Intent(this, secondHandDetailActivity.class);
		intent.putExtra("productId", id);
		// The detail screen gets the same type as this list.
		intent.putExtra("type", type);
		startActivity(intent);
	}

	private void startLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("from", 10);
		startActivity(intent);
	}
}
