/*
 * Hosts the course show message page in a web view loaded with the current user id, and turns its
 * custom links into native screens. bindEvent sets the back button and the web client before
 * onCreate loads the page. Club links open course details and show links open show details; any
 * other URL returns false so the WebView loads it itself, and load errors swap in the bundled 404
 * page.
 */
package com.welvevex.bookshare.ui.markettrade;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalravo.im.base.UserManager;
import com.jalravo.util.UriParse;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.view.CustomWebView;

public class CourseShowMsgActivity extends BaseActivity implements View.OnClickListener{
	private CustomWebView bookDetailWebView;
	private String url;
	private String ACTIVITY_TAG = "001001010003";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_show_msg);
		baseInitViews();
		setActivityTag(ACTIVITY_TAG);
		setBannerTitle(R.string.activityname_course_show_msg);
		bookDetailWebView = (CustomWebView)findViewById(R.id.bookDetailWebView);
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
		bindEvent();
		// bindEvent has already set the web client, so links on this first page are intercepted.
		url = "http://203.0.113.11/workshow/message.do?userId="+UserManager.Instance().getUserId();
		LogUtils.e("TAG", url);
		bookDetailWebView.loadUrl(url);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, calling MainActivity's toggleShowPoint with false.
		MainActivity.Instance().toggleShowPoint(false);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void bindEvent(){
		back_btn.setOnClickListener(this);
		// No cache, so messages are fetched fresh each time.
		bookDetailWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		bookDetailWebView.getSettings().setJavaScriptEnabled(true);
	    bookDetailWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	    bookDetailWebView.setWebViewClientEx(new CustomWebView.WebViewClientEx(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.startsWith("zhiliao://bookclass.do")){
			    	String clubId = (String) UriParse.parse(url).get("clubId");
			    	// A missing or blank clubId shows an error toast and returns false, leaving
			    	// the URL to the WebView.
			    	if(clubId == null ||clubId.trim().length() == 0){
			    		ToastUtils.showShort(CourseShowMsgActivity.this, R.string.uri_parse_err); //做参数验证
			    		return false;
			    	}else{
			    		Intent detail = new Intent(CourseShowMsgActivity.this, JAPCourseDetailActivity.class);
			    		detail.putExtra("clubId", clubId);
			    		startActivity(detail);
			    	}
			    }else if(url.startsWith("zhiliao://showdetail.do")){
			    	String showId = (String) UriParse.parse(url).get("showId");
			    	Intent detail = new Intent(CourseShowMsgActivity.this, JAPCourseShowDetailActivity.class);
			    	detail.putExtra("showId", showId);
			    	startActivity(detail);
				}else {
			    	return false;
			    }
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				
				// The failure is logged to analytics before the 404 page replaces the content.
				String err = "errorCode=" + errorCode  + "description="  + description  + "failingUrl="  + failingUrl;
				AnalysisUtils.onReceivedError(err);
				
			    view.loadUrl("file:///android_asset/html/404.html");
			}
			
			@Override
			public String getUrl() {
				return "http://203.0.113.11/workshow/message.do?userId="+UserManager.Instance().getUserId();
			}
		});
	}
	
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
			case R.id.back_btn:
				finish();
			break;
		}
	}
}
