/*
 * Shows one category of books in a CustomWebView, the category being the "type" extra that
 * BookListMgrActivity passes from its more link. onCreate reads the session user id and the type,
 * builds the views and wires events; onResume appends both to the page address and reloads on
 * every resume. Taps on custom-scheme links for detail, borrow, content-detail and publish are
 * parsed by hand and start native screens with the values as extras. Page scripts can call the
 * object exposed as "control" to show a toast.
 */
package com.welvevex.bookshare.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.jalravo.im.base.UserManager;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.message.BorrowBookActivity;
import com.welvevex.bookshare.ui.publish.PublishActivity;
import com.welvevex.bookshare.ui.publish.ScanInputFragment;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.view.CustomWebView;

/**
 * 书籍列表
 * 
 */
public class BookListMoreActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Category sent to the server as the type parameter; it is the raw text after "type=" in the
	 * more link.
	 */
	private String type;
	private CustomWebView webView;
	private String ACTIVITY_TAG = "001001002005";
	private String hold_url = "http://203.0.113.10/homestore/singlebook.do";
	private long userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setContentView(R.layout.activity_booklist);
		// Seeds the user id that onResume puts into the address; getUrl replaces it with
		// UserManager's id when it runs.
		userid = Connection.INSTANCE.session.userID;
		// If the extra is absent, type is null and string concatenation puts the text "null" into
		// the address.
		type = intent.getStringExtra("type");
		baseInitViews();
		initViews();
		// bindEvent needs the webView that initViews assigns, so it must come after it.
		bindEvent();
	}

	private void initViews() {

		webView = (CustomWebView) findViewById(R.id.bookListWebView);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);

		// Handled links return true so the WebView does not try to load the custom scheme; other
		// links go to the base client.
		webView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {
			// 在webview点击链接时回调的方法
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.e("TAG", url);
				// Parameters are read by position: "?bookid=7&userid=3&flag=1&holdid=9" gives 7,
				// 3, 1, 9, and a query without '&' leaves all four null.
				if (url.startsWith("zhiliao://detail.do")) {

					String bookid = null;
					String userid = null;
					String flag = null;
					String holdid = null;
					if (url.contains("?")) { // 如果带有参数
						String query = url.split("\\?")[1];
						if (query.contains("&")) { // 如果带有多个参数
							String[] queryArray = query.split("&");

							if (queryArray[0].contains("=")) {
								bookid = queryArray[0].split("=")[1];
							}
							if (queryArray[1].contains("=")) {
								userid = queryArray[1].split("=")[1];
							}
							if (queryArray.length > 2 && queryArray[2].contains("=")) {
								flag = queryArray[2].split("=")[1];
							}
							if (queryArray.length > 3) {
								holdid = queryArray[3].split("=")[1];
							}

						}
					}

					Intent detail = new Intent(BookListMoreActivity.this,
							DetailActivity.class);
					detail.putExtra("bookid", bookid);
					detail.putExtra("userid", userid);
					detail.putExtra("flag", flag);
					detail.putExtra("holdid", holdid);
					startActivity(detail);
				} else if (url.startsWith("zhiliao://borrow.do")) {
					String bowidstr = null;
					if (url.contains("?")) { // 带有参数
						// "?id=42&x=1" yields "42"; a missing or non-numeric id makes parseLong
						// throw, the exception is swallowed, and bookId 0 is sent.
						String query = url.split("\\?")[1];
						if (query.contains("=")) {
							bowidstr = query.split("=")[1];
							bowidstr = bowidstr.split("&")[0];
						}
					}
					long bowid = 0;
					try {
						bowid = Long.parseLong(bowidstr);
					} catch (NumberFormatException e) {
					}
					Intent message = new Intent(BookListMoreActivity.this,
							BorrowBookActivity.class);
					message.putExtra("msgType", 1);
					message.putExtra("bookId", bowid);
					startActivity(message);
				} else if (url.startsWith("zhiliao://ctxdetail.do")) {

					String txtID = null;
					// This local shadows the category field, so content-detail links never change
					// the list's type.
					String type = null;
					// Needs a '&' to read anything: "?txt=5&type=2" gives 5 and 2, while "?txt=5"
					// alone leaves both null.
					String query = url.contains("?") ? url.split("\\?")[1] : "";
					if (query.contains("&")) { // 如果带有多个参数
						String[] queryArray = query.split("&");

						if (queryArray[0].contains("=")) {
							txtID = queryArray[0].split("=")[1];
						}
						if (queryArray.length > 1) {
							if (queryArray[1].contains("=")) {
								type = queryArray[1].split("=")[1];
							}
						}

					}
					Intent ctxIntent = new Intent(BookListMoreActivity.this,
							JAPCtxDetailActivity.class);
					ctxIntent.putExtra("txtID", txtID);
					ctxIntent.putExtra("type", type);
					startActivity(ctxIntent);
				} else if (url.startsWith("zhiliao://publish.do")) {
					Intent intent = new Intent(BookListMoreActivity.this,
							PublishActivity.class);
					intent.putExtra("from", 12);
					// The static flag is raised before the publish screen starts and is not reset
					// here.
					ScanInputFragment.IS_LIBRARY_PUBLISH = true;
					startActivity(intent);
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}

				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				String message = "errorCode=" + errorCode + "description="
						+ description + "failingUrl=" + failingUrl;
				AnalysisUtils.onReceivedError(message);
				// The error is reported to AnalysisUtils and the bundled 404 page is shown
				// instead.
				view.loadUrl("file:///android_asset/html/404.html");

			}

			@Override
			public String getUrl() {
				// Writes the outer userid field, so later resumes use this id in the address.
				userid = UserManager.Instance().getUserId();
				String url = "http://203.0.113.10/homestore/singlebook.do?userId=" + userid
						+ "&type=" + type;
				return url;
			}

		});
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
	}

	@Override
	protected void onResume() {

		// Restarting from the bare address keeps the query from being appended twice on a second
		// resume.
		hold_url = "http://203.0.113.10/homestore/singlebook.do";

		setActivityTag(ACTIVITY_TAG);
		setBannerTitle(R.string.homestore_book);
		hold_url = hold_url + "?userId=" + userid + "&type=" + type;
		LogUtils.e("TAG", hold_url);
		webView.loadUrl(hold_url);
		super.onResume();
	}

	private void bindEvent() {
		webViewScroolChangeListener();
		back_btn.setOnClickListener(this);
		webView.addJavascriptInterface(new JsInteration(), "control");

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			this.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		default:
			break;
		}
	}

	/**
	 * 监听webView滑动到底端
	 */
	private void webViewScroolChangeListener() {
		webView.setOnCustomScroolChangeListener(new CustomWebView.ScrollInterface() {

			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {

				// Scaled content height equals viewport height plus scroll offset only at the very
				// bottom; reaching it just logs.
				float webViewContentHeight = webView.getContentHeight()
						* webView.getScale(); // webview的高度
				float webViewCurrentHeight = (webView.getHeight() + webView
						.getScrollY()); // 当前webview的高度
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

	// 回退监听
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	public class JsInteration {

		@JavascriptInterface
		public void onSumResult(int result) {

		}

		@JavascriptInterface
		public void toastMessage(final String message) {
			// JavaScript interface methods run on a background thread, so WebView and Toast calls
			// are moved to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript: showFromHtml()");
					Toast toast = Toast.makeText(getApplicationContext(),
							message, Toast.LENGTH_LONG);
					toast.show();
				}
			});
		}

	}
}
