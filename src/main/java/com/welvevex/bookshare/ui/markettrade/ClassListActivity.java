package com.welvevex.bookshare.ui.markettrade;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalravo.util.UriParse;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.person.JAPCtxDetailActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.view.CustomWebView;

import java.util.HashMap;

/**
 * 讲堂列表
 * 
 */
public class ClassListActivity extends BaseActivity implements View.OnClickListener {

	private CustomWebView webView;
	
	private String url = "http://203.0.113.1/list/class/contents.do";
	
	private String ACTIVITY_TAG;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		baseInitViews();
		initViews();
		bindEvent();
		
		String classId = "";
		// 获取intent传入的值
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The default plus trim means classId is never null. A missing extra or one of only
			// spaces gives an empty value, and " 12 " becomes "12".
			classId = bundle.getString("classId", "").trim();
		}
		// The field starts with no query, so classId "12" adds "?classId=12", and an empty classId
		// leaves the URL ending in "?classId=" with no value.
		url += "?classId=" + classId;
		LogUtils.e("TAG", url);
		webView.loadUrl(url);
	}

	private void initViews() {
		setActivityTag(ACTIVITY_TAG);
		setBannerTitle(R.string.course_info);
		webView = (CustomWebView) findViewById(R.id.webView);
		
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void bindEvent() {
		back_btn.setOnClickListener(this);
		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		//启用javascript
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// Returning true tells the WebView that this activity handled the link and must
				// not load it. Only the fallback branch hands the decision to the base client.
				boolean result = true;
				
				// 讲堂跳转
				if (url.startsWith("zhiliao://bookclass.do")) {
					HashMap<String, String> map = UriParse.parse(url);
					// 活动编号
					String clubId = map.get("clubId");
					// A clubId that is missing or only whitespace opens nothing and shows the
					// parse error toast instead.
					if(clubId != null && clubId.trim().length() != 0){
						Intent intent = new Intent(ClassListActivity.this, JAPCourseDetailActivity.class);
						intent.putExtra("clubId", clubId);
						startActivity(intent);
					}else{
						ToastUtils.showShort(ClassListActivity.this, R.string.uri_parse_err);
					}
				// 课程详情跳转
				}else if(url.startsWith("zhiliao://ctxdetail.do")){
					// Unlike the branch above, txtID and type are passed on without checks, so
					// either extra may be null.
					HashMap<String, String> hashMap = UriParse.parse(url);
					// 文本编号
					String txtID = hashMap.get("txtID");
					String type = hashMap.get("type");
					Intent intent = new Intent(ClassListActivity.this, JAPCtxDetailActivity.class);
					intent.putExtra("txtID", txtID);
					intent.putExtra("type", type);
					startActivity(intent);
				} else {
					result = super.shouldOverrideUrlLoading(webView, url);
				}
				
				return result;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The fields are joined with no separator, e.g. "errorCode=-2description=...".
				String msg = "errorCode=" + errorCode + "description=" + description + "failingUrl=" + failingUrl;
				AnalysisUtils.onReceivedError(msg);
				// Replaces the failed page with the 404 page bundled in the app's assets.
				view.loadUrl("file:///android_asset/html/404.html");
			}

			@Override
			public String getUrl() {
				return url;
			}

		});
	}

	@Override
	public void onClick(View v) {
		// Only the back button is wired to this listener, so any other id falls through and does
		// nothing.
		switch (v.getId()) {
		case R.id.back_btn: // 返回
			finish();
			break;
		}
	}

}
