/*
 * Runs book search through a web page instead of a native list. The type extra picks the
 * free-books or liked-books endpoint, and the typed name plus the userid and flag extras go into
 * its query string, which is loaded into the WebView while the native list stays hidden. The page
 * talks back in two ways. Links using the app's own scheme are caught in shouldOverrideUrlLoading
 * to open DetailActivity or advance page, and scripts call the JsInteration methods exposed as
 * control. When the WebView is scrolled to its bottom, the page's showFromHtml function is called
 * with the current page.
 */
package com.welvevex.bookshare.ui.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.person.DetailActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.view.CustomWebView;

public class HomeSearchActivity1 extends BaseActivity implements View.OnClickListener{
	
	// 界面控件
	private CustomWebView webView;
	private EditText input;
	private ListView searchList;
	private Button cancel;


	// 网络请求
	private String free_url = "http://203.0.113.11/searchbook/freebooks.do";
	private String like_url = "http://203.0.113.11/searchbook/likebooks.do";

	/**
	 * Page counter passed to showFromHtml. It is advanced by the bridge link or by toastMessage
	 * and is never reset here.
	 */
	private int page = 1;
	private String userid;
	private String flag;
	/**
	 * Values taken from the launching intent. Type "0" selects the free-books endpoint and "1" the
	 * liked-books one; a non-numeric type makes Integer.valueOf throw wherever it is parsed.
	 */
	private String type;
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_search);
		baseInitViews();
        Intent intent = getIntent();
        userid = intent.getStringExtra("userid");
        type = intent.getStringExtra("type");
        flag = intent.getStringExtra("flag");
        LogUtils.e("TAG", "userid=" + userid + ",type=" + type + ",flag=" + flag);
		input = (EditText) findViewById(R.id.input);
		// 监听按键事件
		input.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER){
					loadUrl();
					return true;
				}
				return false;
			}
		});
		
		// 监听输入法回车事件
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		input.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
								0);
					}
					loadUrl();
					return true;
				}
				return false;
			}
		});
		initViews();
		bindEvent();
		// Loads at once only if the box already holds text; otherwise the page waits for Enter or
		// Done.
		if (input.getText().toString().length() > 0) {
			loadUrl();
		}
	}

	private void initViews() {
		webView = (CustomWebView) findViewById(R.id.searchWebview);
		searchList = (ListView) findViewById(R.id.search_list);
		cancel = (Button) findViewById(R.id.cancel);

		// LOAD_NO_CACHE sends every load to the network. JavaScript must be on for showFromHtml
		// and the control interface to work.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.e("TAG", url);
				// Reads the query parameters by position, not by name: first bookid, then userid,
				// flag and holdid, each taken after its '=' without URL decoding. Example:
				// ?bookid=12&userid=3&flag=1&holdid=7 gives 12, 3, 1 and 7; with no '&', all four
				// stay null.
				if (url.startsWith("zhiliao://detail.do")) {
					String bookid = null;
					String userid = null;
					String flag = null;
					String holdid = null;
					if(url.contains("?")){
						String str = url.split("\\?")[1];
						if(str.contains("&")){
							String[] strs = str.split("&");
							if(strs[0].contains("=")){
								bookid = strs[0].split("=")[1];
							}
							if(strs[1].contains("=")){
								userid = strs[1].split("=")[1];
							}
							if(strs.length>2&&strs[2].contains("=")){
								flag = strs[2].split("=")[1];
							}
							if(strs.length>3)
								holdid = strs[3].split("=")[1];
						}
					}
					Intent intent = new Intent(HomeSearchActivity1.this,
							DetailActivity.class);
					intent.putExtra("bookid", bookid);
					intent.putExtra("userid", userid);
					intent.putExtra("holdid", holdid);
					intent.putExtra("flag", flag);
					startActivity(intent);
				} else if(url.startsWith("zhiliao://bridge")) {
					page ++;
				} else {
					// Any other URL is loaded in this same WebView rather than handed to another
					// app.
					view.loadUrl(url);
					return super.shouldOverrideUrlLoading(view, url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				String error = "errorCode=" + errorCode + "description="
						+ description + "failingUrl=" + failingUrl;
				AnalysisUtils.onReceivedError(error);
				// After reporting the error, replaces the failed page with the bundled 404 page
				// from assets.
				view.loadUrl("file:///android_asset/html/404.html");
			}

			@Override
			public String getUrl() {
				// Builds the same URL as loadUrl. Returns null when type is missing or is neither
				// 0 nor 1.
				if(type!=null){
				switch (Integer.valueOf(type)) {
				case 0:
					String urlFree = free_url + "?userid=" + userid + "&flag="
							+ flag + "&bookname="
							+ Uri.encode(input.getText().toString());
					return urlFree;

				case 1:
					String urlLike = like_url + "?userid=" + userid + "&flag="
							+ flag + "&bookname="
							+ Uri.encode(input.getText().toString());
					return urlLike;
				}
				}
				return null;
			}

		});

		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
	}

	private void bindEvent() {
		webViewScroolChangeListener();
		back_btn.setOnClickListener(this);
		cancel.setOnClickListener(this);
		// Results come only from the WebView, so the native list is hidden.
		searchList.setVisibility(View.GONE);
		// Exposes JsInteration to page scripts under the name control; only its
		// @JavascriptInterface methods can be called.
		webView.addJavascriptInterface(new JsInteration(), "control");
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_btn: {
			if(type!=null){
				switch (Integer.valueOf(type)) {
				default:
					break;
				}
		}
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		}
		case R.id.cancel: {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		}
		default:
			break;
		}
	}
	


	private void webViewScroolChangeListener() {
		webView.setOnCustomScroolChangeListener(new CustomWebView.ScrollInterface() {
			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {
				// Content height is in CSS pixels, so it is scaled before being compared with the
				// view height plus the scroll offset. Example: content 1000 at scale 1.5 is 1500;
				// a 600-pixel view scrolled to 899 gives 1499, within 3, so it counts as the
				// bottom.
				float webViewContentHeight = webView.getContentHeight()
						* webView.getScale();
				float webViewCurrentHeight = webView.getHeight()
						+ webView.getScrollY();

				System.out.println("webViewContentHeight=" + webViewContentHeight);
				System.out
						.println("webViewCurrentHeight=" + webViewCurrentHeight);

				if (Math.abs(webViewContentHeight - webViewCurrentHeight) <= 3) {
					System.out.println("WebView滑动到了底端");
					// The values are inserted unquoted, so the script receives them as JavaScript
					// literals. This runs on every scroll change that stays within the 3-pixel
					// band.
					webView.loadUrl("javascript: showFromHtml(" + userid + ","
							+ flag + "," + page + "," + type +")");
				}
			}
		});
	}

	/**
	 * Sets the banner title by type and loads the matching endpoint only when the box is not
	 * empty. Any other numeric type just shows the hot-list title, and a null type does nothing.
	 */
	private void loadUrl() {
		
		if(type!=null){
		switch (Integer.valueOf(type)) {
		case 0:
			setBannerTitle(R.string.free_list);

			String urlFree = free_url + "?userid=" + userid + "&flag="
					+ flag + "&bookname=" + Uri.encode(input.getText().toString());
			if (input.getText().toString().length() > 0) {
				webView.loadUrl(urlFree);
			}

			break;
		case 1:
			setBannerTitle(R.string.like_list);

			String urlLike = like_url + "?userid=" + userid + "&flag="
					+ flag + "&bookname=" + Uri.encode(input.getText().toString());
			if (input.getText().toString().length() > 0) {
				webView.loadUrl(urlLike);
			}

			break;
		default:
			setBannerTitle(R.string.hot_list);
			
		}
		}
	}

	public class JsInteration{
		@JavascriptInterface 
		public void toastMessage(final String result) { 
			// Page scripts call this off the UI thread, so the work is posted to the UI thread,
			// where page is advanced and its new value shown.
			HomeSearchActivity1.this.runOnUiThread(new Runnable(){ 
				@Override 
				public void run() { 
					page ++;
					Toast.makeText(getApplicationContext(), page+"", Toast.LENGTH_LONG).show();
				} 
				});
		}
		@JavascriptInterface
		public void onSumResult(int result) {
			
		}
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
}
