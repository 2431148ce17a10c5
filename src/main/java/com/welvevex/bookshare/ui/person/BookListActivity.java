package com.welvevex.bookshare.ui.person;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.jalravo.im.base.UserManager;
import com.jalravo.util.UriParse;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.ui.markettrade.JAPCourseDetailActivity;
import com.welvevex.bookshare.ui.message.BorrowBookActivity;
import com.welvevex.bookshare.ui.publish.PublishActivity;
import com.welvevex.bookshare.ui.publish.ScanInputFragment;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.view.CustomWebView;

import java.util.HashMap;

public class BookListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Replaced in onResume with a per-type tag for types 0, 1, 2 and 4; type 3 leaves it
	 * unchanged.
	 */
	private String ACTIVITY_TAG = "001001002005";
	private String hold_url = "http://203.0.113.11/share/bookLend/myhold.do";
	private String borrow_url = "http://203.0.113.11/share/bookLend/myborrow.do";
	private String focus_url = "http://203.0.113.11/share/bookLend/mycollects.do";
	private String library_url = "http://203.0.113.11/list/allbook/mybookstore.do";
	private String top_url = "http://203.0.113.11/homestore/collectionlist.do";

	private CustomWebView webView;
	/**
	 * Set from the connection session in onCreate and overwritten from UserManager whenever getUrl
	 * runs.
	 */
	private long userid;
	/**
	 * Must be a numeric string; Integer.valueOf throws NumberFormatException otherwise. A null
	 * type means no page is chosen.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent get = getIntent();
		setContentView(R.layout.activity_booklist);
		userid = Connection.INSTANCE.session.userID;
		type = get.getStringExtra("type");

		baseInitViews();
		initViews();
		bindEvent();

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		webView = (CustomWebView) findViewById(R.id.bookListWebView);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setBuiltInZoomControls(false);
		webView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.e("TAG", url);
				// Values are taken by position, not by key, e.g. "?bookid=5&userid=7&flag=1" gives
				// bookid "5", userid "7", flag "1" and holdid null. Without an "&" in the query
				// every value stays null.
				if (url.startsWith("zhiliao://detail.do")) {
					String bookid = null, userid = null, flag = null, holdid = null;
					// 有地址参数?
					if (url.contains("?")) {
						// 分割出地址参数
						String str = url.split("\\?")[1];
						if (str.contains("&")) {
							String[] array = str.split("&");
							// 获取各参数值
							if (array[0].contains("="))
								bookid = array[0].split("=")[1];
							if (array[1].contains("="))
								userid = array[1].split("=")[1];
							if (array.length > 2 && array[2].contains("="))
								flag = array[2].split("=")[1];
							if (array.length > 3) {
								holdid = array[3].split("=")[1];
							}
						}
					}

					Intent detail = new Intent(BookListActivity.this,
							DetailActivity.class);
					detail.putExtra("bookid", bookid);
					detail.putExtra("userid", userid);
					detail.putExtra("flag", flag);
					detail.putExtra("holdid", holdid);
					BookListActivity.this.startActivity(detail);
				}
				// 跳转借阅消息页面 BorrowBookActivity
				else if (url.startsWith("zhiliao://borrow.do")) {
					// Takes the text after the first "=" and cuts it at "&", e.g. "?bowid=12&x=1"
					// gives "12".
					String bowidstr = null;
					if (url.contains("?")) {
						String array = url.split("\\?")[1];
						if (array.contains("=")) {
							bowidstr = array.split("=")[1];
							bowidstr = bowidstr.split("&")[0];
						}
					}
					long bowid = 0;
					// A missing or non-numeric id makes parseLong throw, so bowid stays 0.
					try {
						bowid = Long.parseLong(bowidstr);
					} catch (NumberFormatException e) {
					}
					Intent message = new Intent(BookListActivity.this,
							BorrowBookActivity.class);
					message.putExtra("msgType", 1);
					message.putExtra("bookId", bowid);
					BookListActivity.this.startActivity(message);
				} else if (url.startsWith("zhiliao://bookclass.do")) {
					HashMap<String, String> map = UriParse.parse(url);
					String clubId = map.get("clubId");
					// An empty clubId shows an error toast and still returns true, so the web view
					// does not load the link.
					if (clubId == null || clubId.trim().length() == 0) {
						ToastUtils.showShort(BookListActivity.this,
								R.string.uri_parse_err);
						return true;
					} else {
						Intent detail = new Intent(BookListActivity.this,
								JAPCourseDetailActivity.class);
						detail.putExtra("clubId", clubId);
						BookListActivity.this.startActivity(detail);
					}
				} else if (url.startsWith("zhiliao://ctxdetail.do")) {
					String txtID = null, type = null;
					// Both values need an "&" in the query, e.g. "?txtID=9&type=2"; without one
					// they stay null.
					String str = url.contains("?") ? url.split("\\?")[1] : "";
					if (str.contains("&")) {
						String[] array = str.split("&");
						if (array[0].contains("="))
							txtID = array[0].split("=")[1];
						if (array.length > 1) {
							if (array[1].contains("="))
								type = array[1].split("=")[1];
						}
					}
					Intent ctxIntent = new Intent(BookListActivity.this,
							JAPCtxDetailActivity.class);
					ctxIntent.putExtra("txtID", txtID);
					ctxIntent.putExtra("type", type);
					BookListActivity.this.startActivity(ctxIntent);
				}
				// 发布入口
				else if (url.startsWith("zhiliao://publish.do")) {
					Intent intent = new Intent(BookListActivity.this,
							PublishActivity.class);
					intent.putExtra("from", 12);
					// The static flag is set before the publish screen starts so that screen can
					// read it.
					ScanInputFragment.IS_LIBRARY_PUBLISH = true;
					BookListActivity.this.startActivity(intent);
				} 
				// 点击管理跳转
				else if (url.startsWith("zhiliao://managehomestore.do")) {
					Intent intent = new Intent(BookListActivity.this,
							BookListMgrActivity.class);
					BookListActivity.this.startActivity(intent);
				}
				else if (url.startsWith("zhiliao://login.do")) {
					Intent intent = new Intent(BookListActivity.this,
							LoginActivity.class);
					intent.putExtra("from", 10);
					BookListActivity.this.startActivity(intent);
				} else {
					// Non-custom links go back to the default handling; every branch above returns
					// true, marking the link as handled here.
					return super.shouldOverrideUrlLoading(view, url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				String errorMessage = "errorCode=" + errorCode
						+ "description=" + description + "failingUrl="
						+ failingUrl;
				// The failure details are reported to analytics before the bundled 404 page
				// replaces the content.
				AnalysisUtils.onReceivedError(errorMessage);
				view.loadUrl("file:///android_asset/html/404.html");
			}

			@Override
			public String getUrl() {
				// The URL fields are reset to their bare form first so repeated calls do not
				// append the query twice.
				userid = UserManager.Instance().getUserId();
				hold_url = "http://203.0.113.11/share/bookLend/myhold.do";
				borrow_url = "http://203.0.113.11/share/bookLend/myborrow.do";
				focus_url = "http://203.0.113.11/share/bookLend/mycollects.do";
				library_url = "http://203.0.113.11/list/allbook/mybookstore.do";
				top_url = "http://203.0.113.11/homestore/collectionlist.do";
				if (type != null) {
					// Types outside 0 to 4 fall through the switch and return null.
					int status = Integer.valueOf(type);
					switch (status) {
					case 0:
						hold_url = hold_url + "?userId=" + userid ;
						return hold_url;
					case 1:
						borrow_url = borrow_url + "?userId=" + userid ;
						return borrow_url;
					case 2:
						focus_url = focus_url + "?userId=" + userid ;
						return focus_url;
					case 3:
						library_url = library_url + "?userId=" + userid ;
						return library_url;
					case 4:
						top_url = top_url + "?userId=" + userid ;
						return top_url;
					}
				}
				return null;
			}
		});

		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
	}

	@Override
	protected void onResume() {
		// The same reset as in getUrl: without it each resume would add another "?userid=" to the
		// stored URL.
		hold_url = "http://203.0.113.11/share/bookLend/myhold.do";
		borrow_url = "http://203.0.113.11/share/bookLend/myborrow.do";
		focus_url = "http://203.0.113.11/share/bookLend/mycollects.do";
		library_url = "http://203.0.113.11/list/allbook/mybookstore.do";
		top_url = "http://203.0.113.11/homestore/collectionlist.do";
		if (type != null) {
			int status = Integer.valueOf(type);
			switch (status) {
			case 0:
				ACTIVITY_TAG = "001001002005";
				setActivityTag(ACTIVITY_TAG);
				setBannerTitle(R.string.shared_book);
				hold_url = hold_url + "?userid=" + userid;
				LogUtils.e("TAG", hold_url);
				webView.loadUrl(hold_url);
				break;
			case 1:
				ACTIVITY_TAG = "001001002006";
				setActivityTag(ACTIVITY_TAG);
				setBannerTitle(R.string.borrowed_book);
				borrow_url = borrow_url + "?userid=" + userid;
				LogUtils.e("TAG", borrow_url);
				webView.loadUrl(borrow_url);
				break;
			case 2:
				ACTIVITY_TAG = "001001003012";
				setActivityTag(ACTIVITY_TAG);
				setBannerTitle(R.string.my_favorite);
				focus_url = focus_url + "?userid=" + userid;
				webView.loadUrl(focus_url);
				break;
			case 3:
				setBannerTitle(R.string.my_library);
				// An explicit "userID" extra shows that user's library; the default of -1 means
				// the current user's.
				int userID = getIntent().getExtras().getInt("userID", -1);
				if(userID != -1){
					library_url = library_url + "?userId=" + userID ;
				}else{
					library_url = library_url + "?userId=" + userid ;
				}
				webView.loadUrl(library_url);
				break;
			case 4:
				ACTIVITY_TAG = "001001011002";
				setActivityTag(ACTIVITY_TAG);
				setBannerTitle(R.string.my_top);
				top_url = top_url + "?userId=" + userid;
				webView.loadUrl(top_url);
				break;
			}
		}
		// The URL is loaded before the superclass onResume runs.
		super.onResume();
	}

	private void bindEvent() {
		webViewScroolChangeListener();
		back_btn.setOnClickListener(this);
		// Exposes JsInteration to page scripts under the name "control".
		webView.addJavascriptInterface(new JsInteration(), "control");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		default:
			break;
		}
	}

	private void webViewScroolChangeListener() {

		webView.setOnCustomScroolChangeListener(new CustomWebView.ScrollInterface() {

			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {

				// webView.getContentHeight()内容高度
				float webViewContentHeight = webView.getContentHeight()
						* webView.getScale();
				// webView.getHeight()高度
				// webView.getScrollY()滚动的距离
				float webViewCurrentHeight = webView.getHeight()
						+ webView.getScrollY();
				System.out.println("webViewContentHeight="
						+ webViewContentHeight);
				System.out.println("webViewCurrentHeight="
						+ webViewCurrentHeight);

				// Exact float equality is required, and the result is only printed.
				if ((webViewContentHeight - webViewCurrentHeight) == 0) {
					System.out.println("WebView滑动到了底端");
				}

			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * Bridge methods are called from page JavaScript off the UI thread, so toastMessage posts its
	 * work with runOnUiThread.
	 */
	public class JsInteration {
		@JavascriptInterface
		public void toastMessage(final String message) {
			runOnUiThread(new Runnable() {
				public void run() {
					// Calls the page's showFromHtml function first, then shows the message passed
					// from the page as a long toast.
					webView.loadUrl("javascript: showFromHtml()");
					Toast.makeText(getApplicationContext(), message,
							Toast.LENGTH_LONG).show();
				}
			});
		}

		@JavascriptInterface
		public void onSumResult(int result) {
		}
	}
}
