/*
 * Shows the page named by the "url" extra in a CustomWebView, under a title taken from the
 * "activityName" extra. Links with three custom-scheme prefixes are intercepted: one opens the
 * message screen, one opens a show's detail screen with its showId, and one requests share info
 * for a showId behind a loading dialog. Any other link loads normally. Load errors are reported to
 * analytics and replaced by a bundled 404 page, and photo-picker results start the
 * course-publishing screen.
 */
package com.welvevex.bookshare.ui.markettrade;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalravo.BaseJsonRequest;
import com.king.photo.util.Bimp;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.util.UriParse;
import com.welvevex.bookshare.view.CustomWebView;
import com.welvevex.bookshare.view.LoadingDialog;
import com.welvevex.bookshare.view.PhotoOriginPickWindow;

public class WebCommonActivity extends BaseActivity {


	private ImageView backBtn;
	private TextView tvActivityName;
	private CustomWebView webView;
	public static String FRAGMENT_TAG = WebCommonActivity.class.getSimpleName();
	/**
	 * Kept in a field because the web client's getUrl returns it.
	 */
	private String url;
	private String activityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_common);
		activityName = getIntent().getStringExtra("activityName");
		findViews();
		setListeners();
		url = getIntent().getStringExtra("url");
		LogUtils.e("TAG", url);
		// findViews and setListeners must run first, because the web view is looked up there and
		// gets its client and JavaScript settings before the first load.
		webView.loadUrl(url);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * find ids
	 */
	private void findViews() {
		backBtn = (ImageView) findViewById(R.id.back_btn);
		tvActivityName = (TextView) findViewById(R.id.activity_name);
		findViewById(R.id.rl_contianer);
		// activityName was read before findViews in onCreate, so the title already has its value
		// here.
		tvActivityName.setText(activityName);
		webView = (CustomWebView) findViewById(R.id.bookDetailWebView);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setListeners() {

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Pages always load from the network and skip the WebView cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true for the handled prefixes keeps the WebView from loading those
				// links itself; false lets any other URL load in place.
				if (url.startsWith("zhiliao://newmsg.do")) {
					Intent detail = new Intent(WebCommonActivity.this, CourseShowMsgActivity.class);
					startActivity(detail);

				} else if (url.startsWith("zhiliao://showdetail.do")) {
					String showId = (String) UriParse.parse(url).get("showId");
					Intent detail = new Intent(WebCommonActivity.this, JAPCourseShowDetailActivity.class);
					detail.putExtra("showId", showId);
					startActivity(detail);

				} else if(url.startsWith("zhiliao://showshare.do")){
					String showIdText = (String) UriParse.parse(url).get("showId");
					// A missing or blank showId shows the parse-error toast and sends no request.
					if(showIdText == null||showIdText.trim().length() == 0){
						ToastUtils.showShort(WebCommonActivity.this, R.string.uri_parse_err);
					}else{
						dialog = LoadingDialog.showLoading(WebCommonActivity.this);
						long showId = Long.parseLong(showIdText);
						CoursePublishRequest.requestShareInfo(showId,
								new BaseJsonRequest.OnResponseListener<CoursePublishRequest.ShareResponse>() {

							@Override
							public void onResponse(CoursePublishRequest.ShareResponse t) {
								// The dialog is dismissed first on every reply; a null reply or
								// missing results then shows the server-error toast.
								if (dialog!=null) {
									dialog.dismiss();
								}
								if(t == null||t.results == null){
									ToastUtils.show(WebCommonActivity.this, R.string.tip_server_error, 0);
									return;
								}
							}
						});
					}
				}else {
					return false;
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				StringBuilder builder = new StringBuilder();
				builder.append("errorCode=").append(errorCode).append("description=").append(description)
						.append("failingUrl=").append(failingUrl);
				AnalysisUtils.onReceivedError(builder.toString());
				// The failing page is replaced by a bundled asset page after the error details are
				// sent to AnalysisUtils.
				view.loadUrl("file:///android_asset/html/404.html");
			}

			@Override
			public String getUrl() {
				// Supplies the URL this activity was started with to CustomWebView.
				return WebCommonActivity.this.url;
			}
		});

	}

	/**
	 * Holds the loading dialog of the latest share-info request so that its reply can dismiss it.
	 */
	private Dialog dialog;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The publish screen opens when PhotoOriginPickWindow yields a path or when
		// Bimp.tempSelectBitmap is not empty; in the second case filePath may be put as null.
		String path = PhotoOriginPickWindow.onActivityResult(this, "one_course.jpg", requestCode, resultCode, data);
		if(path!=null || Bimp.tempSelectBitmap.size()>0){
			Intent intent = new Intent(this, JAPCoursePublishActivity.class);
			intent.putExtra("filePath", path);
			startActivity(intent);
		}
	}

}
