/*
 * Shows the signed-in user's course show list in a pull-to-refresh web page and turns the page's
 * custom links into app screens. onViewCreated finds the views, sets up the web clients and then
 * loads the list; pull-down, reload links and page-finish events keep the page and its
 * last-updated label current. Tapping the title sends guests to login and signed-in users to a
 * photo picker, whose result arrives in onActivityResult and opens the publish screen. Share links
 * fetch share info from the server, then load its picture before opening the share sheet.
 */
package com.welvevex.bookshare.ui.markettrade;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalravo.BaseJsonRequest;
import com.jalravo.im.base.UserManager;
import com.king.photo.util.Bimp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.share.ShareModule;
import com.welvevex.bookshare.share.ShareUtils;
import com.welvevex.bookshare.ui.base.BaseFragment;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.ui.pulltorefresh.PullToRefreshBase;
import com.welvevex.bookshare.ui.pulltorefresh.PullToRefreshWebView;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.util.UriParse;
import com.welvevex.bookshare.view.CustomWebView;
import com.welvevex.bookshare.view.LoadingDialog;
import com.welvevex.bookshare.view.PhotoOriginPickWindow;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CourseShowFrament extends BaseFragment{
	public static String FRAGMENT_TAG = CourseShowFrament.class.getSimpleName();
	private Button tvActivityName;
	private PullToRefreshWebView mPullWebView;
	private CustomWebView webView;
	private String url;
	private ImageView backBtn;
	private View container;
	private Dialog dialog;
	/**
	 * Loading dialog shown when share info is requested and dismissed when the response arrives.
	 */
	int scrollY = -1;
	
	private static final String WEIXIN_URI = "http://weixin.share.example/weixin/ShowWorkShow.do?showId=";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_course_show, null);
		Log.v("TAG", "message");
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Order matters: findViews assigns tvActivityName and mPullWebView, which setListeners
		// uses, and setListeners assigns webView, which the load below needs.
		findViews();
		setListeners();
		UserManager.Instance().getUserId();
    	// The list is requested with the current user id; loadWebView and getUrl build the same
    	// address.
    	url = "http://203.0.113.11/workshow/showlist.do?userId="+UserManager.Instance().getUserId();
    	LogUtils.e("TAG", url);
    	webView.loadUrl(url);
    	setLastUpdateTime();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void findViews(){
		// getView() returns the layout inflated in onCreateView, since this runs from
		// onViewCreated.
		backBtn = (ImageView)getView().findViewById(R.id.back_btn);
		tvActivityName = (Button)getView().findViewById(R.id.activity_name);
		container = getView().findViewById(R.id.rl_contianer);
		tvActivityName.setText(R.string.publish_courseshow);
		mPullWebView = (PullToRefreshWebView)getView().findViewById(R.id.pull_webview);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.Instance().chooseTab(0);
			}
		});
	}
	
	@SuppressLint("SetJavaScriptEnabled")
    private void setListeners(){
		tvActivityName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A user id of 0 is treated as signed out, so login opens with "from" set to 10
				// instead of the picker.
				if(UserManager.Instance().getUserId() == 0){
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("from", 10);
					startActivity(intent);
				}else{
					//获取图片，进行处理
					PhotoOriginPickWindow.showPhotoPopup(getActivity(), "one_course.jpg", container);
				}
			}
		});
		mPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<CustomWebView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<CustomWebView> refreshView) {
            	//处理刷新,重新加载webview
            	loadWebView();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<CustomWebView> refreshView) {
                // 上拉事件

            }
        });
		webView = mPullWebView.getRefreshableView();
		// No cache, so each load and each pull-down refresh fetches the list from the server.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
	    webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	    webView.setWebViewClientEx(new CustomWebView.WebViewClientEx(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
				// Custom-scheme links are handled here and return true so the WebView never tries
				// to load them itself; other URLs go to the base client.
				if(url.startsWith("zhiliao://newmsg.do")){
					Intent detail = new Intent(getActivity(), CourseShowMsgActivity.class);
			    	startActivity(detail);
				} else if(url.startsWith("zhiliao://showdetail.do")){
			    	String showId = (String) UriParse.parse(url).get("showId");
			    	Intent detail = new Intent(getActivity(), JAPCourseShowDetailActivity.class);
			    	detail.putExtra("showId", showId);
			    	startActivity(detail);
				} else if (url.startsWith("zhiliao://showshare.do")) {
			    	String showId = (String) UriParse.parse(url).get("showId");
			    	// A missing or blank showId shows an error toast and no request is sent.
			    	if(showId == null ||showId.trim().length() == 0){
			    		ToastUtils.showShort(getActivity(), R.string.uri_parse_err); //做参数验证
			    	}else{
			    		dialog = LoadingDialog.showLoading(getActivity());
			    		// sId is final so the response callback can pass it on to share, where it
			    		// becomes part of the shared link.
			    		final long sId = Long.parseLong(showId);
			    		CoursePublishRequest.requestShareInfo(sId, new BaseJsonRequest.OnResponseListener<CoursePublishRequest.ShareResponse>() {

					    	@Override
					    	public void onResponse(CoursePublishRequest.ShareResponse t) {
					    		if(dialog != null) dialog.dismiss();
					    		// Shares only when both the response and its results are present;
					    		// otherwise a server-error toast appears.
					    		if(t != null && t.results != null){
					    			share(t.results, sId);
					    		}else{
					    			ToastUtils.show(getActivity(), R.string.tip_server_error, Toast.LENGTH_SHORT);
					    		}
					    	}
					    	
					    });
			    	}
			    	
				} else {
			    	return super.shouldOverrideUrlLoading(view, url);
			    }
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				
				// A failing URL starting with the reload link refreshes the list; any other
				// failure is reported to analytics and replaced by the bundled 404 page.
				if(failingUrl.startsWith("zhiliao://reload.do")) {
					 loadWebView();
				} else {
					String err = "errorCode=" + errorCode  + "description="  + description  + "failingUrl="  + failingUrl;
					AnalysisUtils.onReceivedError(err);
			    	view.loadUrl("file:///android_asset/html/404.html");
				}
			}
			
			@Override
			public String getUrl() {
				// Rebuilt on each call, so it reflects the user id at that moment.
				return "http://203.0.113.11/workshow/showlist.do?userId="+UserManager.Instance().getUserId();
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				
				// Ends the pull-down spinner and stamps the label for every finished page load,
				// including the first.
				mPullWebView.onPullDownRefreshComplete();
				setLastUpdateTime();
			}
			
		});
	    
	    webView.setWebChromeClient(new WebChromeClient() {

	    	@Override
			public void onProgressChanged(WebView view, int newProgress) {
	    		// Forwards progress to CustomWebView, then drives its bar: hidden at 100, made
	    		// visible and updated for any lower value.
	    		webView.onProgressChanged(newProgress);
				super.onProgressChanged(view, newProgress);
				ProgressBar progressBar = webView.getProgressBar();
				if (newProgress == 100) {
	            	progressBar.setProgress(newProgress);
	            	progressBar.setVisibility(View.GONE);
				}else{
	            	if (progressBar.getVisibility() == View.GONE){
	            		progressBar.setVisibility(View.VISIBLE);
	            	}
	            	progressBar.setProgress(newProgress);
	            }
			}
			
		});
	}
	
	
	public void startLoginActivity(){
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		intent.putExtra("from", 0);
		startActivity(intent);
	}
	
	/**
	 * Loads picurl first; whether it fails or completes, the same share sheet opens with four
	 * identical modules linking to WEIXIN_URI plus the show id, with the picture attached only
	 * after a successful load. A cancelled load opens nothing.
	 */
	public void share(final CoursePublishRequest.ShareInfo shareInfo, final long showId){
		ImageLoader.getInstance().loadImage(shareInfo.picurl, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				String weixin_url = WEIXIN_URI + showId;
				ShareModule weChat = new ShareModule(shareInfo.showtitle, null, null, shareInfo.showcontent, null, weixin_url);
				ShareModule weChatTimeLine = new ShareModule(shareInfo.showtitle, null, null, shareInfo.showcontent, null, weixin_url);
				ShareModule weibo = new ShareModule(shareInfo.showtitle, null, null, shareInfo.showcontent, null, weixin_url);
				ShareModule qq = new ShareModule(shareInfo.showtitle, null, null, shareInfo.showcontent, null, weixin_url);
				ShareUtils.showShare(getActivity(), weChat, weChatTimeLine, weibo, qq, null);
			}
			
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				String weixin_url = WEIXIN_URI + showId;
				ShareModule weChat = new ShareModule(shareInfo.showtitle, null, null, shareInfo.showcontent, arg2, weixin_url);
				ShareModule weChatTimeLine = new ShareModule(shareInfo.showtitle, null, null, shareInfo.showcontent, arg2, weixin_url);
				ShareModule weibo = new ShareModule(shareInfo.showtitle, null, null, shareInfo.showcontent, arg2, weixin_url);
				ShareModule qq = new ShareModule(shareInfo.showtitle, null, null, shareInfo.showcontent, arg2, weixin_url);
				ShareUtils.showShare(getActivity(), weChat, weChatTimeLine, weibo, qq, null);
			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String path = PhotoOriginPickWindow.onActivityResult(getActivity(), "one_course.jpg", requestCode, resultCode, data);
		// The publish screen opens when the picker returned a path or Bimp still holds selected
		// bitmaps; in the second case the "filePath" extra can be null.
		if(path != null || Bimp.tempSelectBitmap.size() > 0){
			Intent intent = new Intent(getActivity(), JAPCoursePublishActivity.class);
			intent.putExtra("filePath", path);
			startActivity(intent);
		}
	}
	
	private void loadWebView(){
		webView.loadUrl("http://203.0.113.11/workshow/showlist.do?userId="+UserManager.Instance().getUserId());
	}
	
	/**
	 * 上次更新时间
	 */
	@SuppressLint("SimpleDateFormat")
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullWebView.setLastUpdatedLabel(text);
	}
	@SuppressLint("SimpleDateFormat")
	private String formatDateTime(long time) {
		// A time of 0 gives an empty label; any other value is formatted as month-day and 24-hour
		// hour:minute.
		String s = "";
		if (0 == time) {
			s = "";
		}
		else {
			SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
			s = mDateFormat.format(new Date(time));
		}
		return s;
	}
}
