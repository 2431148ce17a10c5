/*
 * Shows a user's profile as a web page. onCreate reads userID from the extras and sets type to 0
 * when it matches the signed-in user and 1 otherwise, then appends both to the url as query
 * parameters. bindEvent turns on JavaScript and loads that url. Its client opens detail.do links
 * in DetailActivity, reports failed loads and replaces them with a bundled 404 page, and getUrl
 * rebuilds the same address from the current user.
 */
package com.welvevex.bookshare.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalravo.im.base.UserManager;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.person.DetailActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.view.CustomWebView;
import com.welvevex.bookshare.view.CustomWebView.WebViewClientEx;

/**
 * 人物信息栏
 * 
 */
public class UserInfoActivity extends BaseActivity implements OnClickListener {
   	private String ACTIVITY_TAG="001001003015";
    private int userID; //对方用户ID
    private CustomWebView webView;
	private int type;
   	private String url="http://203.0.113.11/share/bookLend/userinfo.do";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		Bundle bundle=getIntent().getExtras();
		// Without extras, userID and type keep their default 0, so the query ends with
		// userid=0&type=0.
		if(bundle!=null){									
			userID= bundle.getInt("userID", 0);
			if(userID==UserManager.Instance().getUserId()){
				type=0;
			}else{
				type=1;
			}
		}
		url+="?userid="+userID+"&type="+type;
		LogUtils.e("TAG", url);
		baseInitViews();		
		initViews();
		bindEvent();
	}
	private void initViews(){		
		this.setActivityTag(ACTIVITY_TAG);
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
		webView=(CustomWebView)findViewById(R.id.webView);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}
	private void bindEvent(){		
		back_btn.setOnClickListener(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.loadUrl(url);
		webView.setWebViewClientEx(new WebViewClientEx(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.e("shouldOverrideUrlLoading", url);
				if(url.startsWith("zhiliao://detail.do")){
					String bookid=null,userid=null,flag=null,holdid=null;
					// Values are taken by position, not by name: first is bookid, second userid,
					// third flag, fourth holdid. For example, ?a=5&b=9 gives bookid "5" and userid
					// "9", with flag and holdid null.
					if(url.contains("?")){//解析
						String str=url.split("\\?")[1];
						if(str.contains("&")){
							String[] array=str.split("&");
							if(array[0].contains("=")){
								bookid=array[0].split("=")[1];
							}
							if(array[1].contains("=")){
								userid=array[1].split("=")[1];
							}
							if(array.length>2&&array[2].contains("=")){
								flag=array[2].split("=")[1];
							}
							if(array.length>3&&array[3].contains("=")){
								// The -1 limit keeps an empty trailing value, so "holdid=" yields
								// "" instead of a one-element array whose index 1 would throw.
								holdid=array[3].split("=",-1)[1];
							}
						}
					}
					Intent detail = new Intent(UserInfoActivity.this,DetailActivity.class);
					detail.putExtra("bookid",bookid);
					detail.putExtra("userid",userid);
					detail.putExtra("flag",flag);
					detail.putExtra("holdid",holdid);
					startActivity(detail);
					// Returning true stops the WebView from trying to load the custom scheme
					// itself.
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
			/**
			 * 页面错误，修改路径
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				String code="errorCode="+errorCode+"description="+description+"failingUrl="+failingUrl;
		    	AnalysisUtils.onReceivedError(code);//记录url请求错误
				view.loadUrl("file:///android_asset/html/404.html");
			}

			@Override
			public String getUrl() {
				// type is worked out again against the current user id, so the rebuilt address
				// matches the one onCreate built.
				if(userID==UserManager.Instance().getUserId()){
					type=0;					
				}else{
					type = 1;
				}
				return "http://203.0.113.11/share/bookLend/userinfo.do?userid="+userID+"&type="+type;
			}
		});
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {	
		case R.id.back_btn:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// finish follows super.onBackPressed so the activity closes and does not step back inside
		// the WebView.
		super.onBackPressed();
		finish();
	}

	
}
