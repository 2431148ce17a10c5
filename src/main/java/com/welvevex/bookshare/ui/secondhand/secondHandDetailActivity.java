/*
 * Shows one product's server page in a web view and turns the page's custom-scheme links into
 * native screens. onCreate reads the extras, wires the views and the web client, then builds the
 * page address from the product, the current user id and the type, and loads it. The client
 * catches the login, edit and buy links and passes any other link to the base client. buy needs a
 * logged-in user and a numeric seller id, sends the trade request, then handles the reply on the
 * UI thread with either a toast or the trade screen.
 */
package com.welvevex.bookshare.ui.secondhand;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalravo.BaseJsonRequest;
import com.jalravo.im.base.UserManager;
import com.jalravo.im.book.data.MarketTrade;
import com.jalravo.util.UriParse;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.constant.AppURLS;
import com.welvevex.bookshare.constant.ServerSetting;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.ui.home.JAPPutOnShelvesActvity;
import com.welvevex.bookshare.ui.markettrade.TradeCreateReq;
import com.welvevex.bookshare.ui.markettrade.TradeCreateRequst;
import com.welvevex.bookshare.ui.message.MarketActivity;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.view.CustomWebView;

import java.util.Map;

/**
 * 二手详情: one product's page (AppURLS.SECONDHAND_DETAIL) for the "productId" and "type" extras
 * (from the list, or from a trade in MarketActivity). The page's links: edit.do edits the user's
 * own product, buy.do?saleUserId=&address= creates a trade (TradeCreateRequst) and opens its
 * progress, login.do logs in.
 */
public class secondHandDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in initViews; bindEvent configures it, so initViews has to run first.
	 */
	private CustomWebView webView;
	/**
	 * 0 when the extra is missing; it goes into the page address, the edit screen and the trade
	 * request.
	 */
	private long productId;
	private int type;
	/**
	 * Kept for the client's getUrl, which the base client loads again when the 404 page's reload
	 * link is tapped.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		productId = getIntent().getLongExtra("productId", 0);
		type = getIntent().getIntExtra("type", 1);

		// initViews finds webView and bindEvent uses it, so these calls keep this order.
		baseInitViews();
		initViews();
		bindEvent();

		// With productId 42, user 7 and type 1 this gives the base address plus
		// "?productId=42&userId=7&type=1"; a logged-out user sends userId=0.
		url = ServerSetting.url(AppURLS.SECONDHAND_DETAIL) + "?productId=" + productId
				+ "&userId=" + UserManager.Instance().getUserId() + "&type=" + type;
		LogUtils.e("TAG", url);
		webView.loadUrl(url);
	}

	private void initViews() {
		setBannerTitle(R.string.secondhand_detail);
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
		webView = (CustomWebView) findViewById(R.id.webView);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void bindEvent() {
		back_btn.setOnClickListener(this);

		// No cache, so each opening fetches the page from the server again.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		// Returning true means this screen handled the link and the web view does not load it.
		webView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.e("shouldOverrideUrlLoading", url);
				if (url.startsWith("zhiliao://login.do")) {
					startLogin();
				} else if (url.startsWith("zhiliao://edit.do")) {
					Intent intent = new Intent(secondHandDetailActivity.this,
							JAPPutOnShelvesActvity.class);
					intent.putExtra("productId", productId);
					intent.putExtra("type", type);
					startActivity(intent);
					// This detail screen closes, so leaving the editor does not come back to it.
					finish();
				} else if (url.startsWith("zhiliao://buy.do")) {
					// The query parameters arrive as a map; buy reads saleUserId and address from
					// it.
					buy(UriParse.parse(url));
				} else {
					// The base client reloads url for the reload link and returns false for any
					// other link, so the web view loads that link itself.
					return super.shouldOverrideUrlLoading(view, url);
				}
				return true;
			}

			@Override
			public String getUrl() {
				return secondHandDetailActivity.this.url;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			onBackPressed();
		}
	}

	/** Creates the trade for this product; its progress screen opens when the server accepts it. */
	private void buy(Map<String, String> params) {
		// A user id of 0 means no one is logged in, so the login screen opens instead of a trade.
		if (UserManager.Instance().getUserId() == 0) {
			startLogin();
			return;
		}
		TradeCreateReq req = new TradeCreateReq();
		req.setProductid(productId);
		try {
			// A missing saleUserId passes null, and Long.parseLong throws NumberFormatException
			// for that as well as for non-numeric text, so both cases end in the toast.
			req.setSaleuserid(Long.parseLong(params.get("saleUserId")));
		} catch (NumberFormatException e) {
			ToastUtils.showShort(this, R.string.uri_parse_err);
			return;
		}
		req.setBuyuserid(UserManager.Instance().getUserId());
		req.setBuyimuserid(UserManager.Instance().getImUserId());
		req.setTradeaddress(params.get("address"));
		startLoad();
		new TradeCreateRequst().request(req, new BaseJsonRequest.OnResponseListener<MarketTrade>() {
			@Override
			public void onResponse(final MarketTrade trade) {
				// The toast and the new screen below run on the UI thread through runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadSuccess();
						// The trade failed when the error code is not 0 or no trade id came back;
						// code 500 shows the timeout text and any other failure shows the generic
						// one.
						if (trade.getErrCode() != 0 || trade.getTradeid() == 0) {
							ToastUtils.showShort(secondHandDetailActivity.this,
									trade.getErrCode() == 500 ? R.string.tip_network_overtime
											: R.string.request_failed);
							return;
						}
						Intent intent = new Intent(secondHandDetailActivity.this, MarketActivity.class);
						// The new trade's id goes to MarketActivity under the "bookId" key.
						intent.putExtra("bookId", trade.getTradeid());
						startActivity(intent);
					}
				});
			}
		});
	}

	private void startLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		// The list screen sends the same from value of 10 when it opens the login screen.
		intent.putExtra("from", 10);
		startActivity(intent);
	}
}
