/*
 * Shows a contest work's detail page in a web view and lets the user share the contest. onCreate
 * builds the page address from the match id, work id and user id. bindEvent loads the page with
 * JavaScript on and no cache. The share button requests the match details; contestDetailCallback
 * loads the share picture, and showShareModule opens the share sheet with title, text, picture and
 * a link carrying the match id. Leaving the screen returns to ContestListActivity for the same
 * match.
 */
package com.welvevex.bookshare.ui.home.bd;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalravo.im.base.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.share.ShareModule;
import com.welvevex.bookshare.share.ShareUtils;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.JAPNetworkUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.NetworkUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.view.CustomWebView;
import com.selmetix.customizedata.Launcher;
import com.selmetix.match.Match;
import com.selmetix.ui.CommunicationData;

/**
 * 海报作品详情
 *
 */
public class ContestDetailActivity extends BaseActivity implements View.OnClickListener, NetworkUtils.NetworkMultiCallbackInterface {
	/**
	 * Base of the WeChat share link; showShareModule appends the match id.
	 */
	public static final String WEIXIN_URL = "http://share.example/weixin/ShowWriteWorkList.do";//微信海报作品分享链接
	
	private long userID; // 用户ID
	private int matchId; // 大赛ID
	private long workId;// 作品ID
	
	private CustomWebView webView;
	/**
	 * Base page address; onCreate appends the query once.
	 */
	private String url = "http://203.0.113.10/ctx/workdetail.do";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		userID = UserManager.Instance().getUserId();
		
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without extras both ids stay 0 and go into the page query as 0.
			matchId = bundle.getInt("matchId", 0);
			workId = bundle.getLong("workId", 0);
		}
		
		// voteType is 0 here and in getUrl. Example: match 5, work 20 and user 7 give
		// ?matchId=5&workId=20&userId=7&voteType=0.
		url += "?matchId=" + matchId + "&workId=" + workId + "&userId=" + userID + "&voteType=" + 0;
		
		LogUtils.e("TAG", url);
		
		baseInitViews();
		initViews();
		bindEvent();
	}

	private void initViews() {
		setBannerTitle(R.string.contest_detail);
		
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
		// The right banner button serves as the share button.
		banner_right_img_btn.setImageResource(R.drawable.share_click);
		
		webView = (CustomWebView) findViewById(R.id.webView);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void bindEvent() {
		back_btn.setOnClickListener(this);
		banner_right_img_btn.setOnClickListener(this);
		
		webView.getSettings().setJavaScriptEnabled(true);//设置网页的JS脚本功能开
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.loadUrl(url);
		webView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.e("shouldOverrideUrlLoading", url);
				
				// Vote links get no special handling; every link goes to the default handling.
				if (url.startsWith("zhiliao://workervote.do")) {
					// 投票链接同样交给默认处理
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Reports the error details, then shows the bundled 404 page.
				String str = "errorCode=" + errorCode + "description=" + description + "failingUrl=" + failingUrl;
				AnalysisUtils.onReceivedError(str);
				view.loadUrl("file:///android_asset/html/404.html");
			}

			@Override
			public String getUrl() {
				// Rebuilds from the base address with a fresh user id, so repeated calls don't
				// stack queries and a later login shows up in the address.
				userID = UserManager.Instance().getUserId();
				url = "http://203.0.113.10/ctx/workdetail.do" + "?matchId=" + matchId + "&workId=" + workId + "&userId=" + userID + "&voteType=" + 0;
				return url;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.banner_right_img_btn://分享按钮
			queryMatch(matchId);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, reopens the contest list for the same match and
		// finishes.
		super.onBackPressed();
		startContestListActivity();
	}
	private void startContestListActivity() {
		Intent intent = new Intent(this, ContestListActivity.class);
    	intent.putExtra("matchId", matchId);
		startActivity(intent);
		finish();
	}
	
	 /**
     * 查询大赛信息
     */
    private void queryMatch(int matchId) {
    	// Shows loading; networkMultiCallback ends it when a reply arrives.
    	startLoad();
    	 
		NetworkUtils networkUtils = new JAPNetworkUtils();
		networkUtils.setNetworkMultiCallback(this, "contestDetail");
		networkUtils.contestDetailRequest(matchId);
    }

	@Override
	public void networkMultiCallback(CommunicationData cd, String tag) {
		loadSuccess();
		// Only the contestDetail tag is processed, but loading ends for any tag.
		if (tag.equals("contestDetail")) {
			contestDetailCallback(cd);
		}
	}
	
	private void contestDetailCallback(CommunicationData cd) {
		Match res = null;
		try {
			// Errors 500 and 501 get specific tips and any other non-zero error gets the no-data
			// tip. Early returns here skip the LOG call.
			if (cd.error != 0) {
				if (cd.error == 500) {
					ToastUtils.showShort(this, R.string.tip_network_overtime);
				} else if (cd.error == 501) {
					ToastUtils.showShort(this, R.string.tip_server_error);
				} else {
					ToastUtils.showShort(this, R.string.no_data);
				}
				return;
			}
			res = (Match) cd.get();
			if (res == null) {
				ToastUtils.showShort(this, R.string.commit_failed);
				return;
			}
			if (res != null && res.errCode == 0 &&
					res.results != null) {
				// 搞定,生成数据
				final String shareTitle = res.results.matchname;
				String sharePic = res.results.sharepic;
				final String shareText = res.results.sharetext;
				// The share sheet opens only after the picture load ends: with the bitmap on
				// success, without a picture on failure, and not at all if the load is cancelled.
				ImageLoader.getInstance().loadImage(sharePic, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
						showShareModule(shareTitle, shareText, null);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						showShareModule(shareTitle, shareText, loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			} else {
				ToastUtils.showShort(this, R.string.share_failed);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after a handled result or a caught exception, with res possibly null.
		Launcher.INSTANCE.LOG(res);
	}
	 
	private void showShareModule(String shareTitle, String shareText, Bitmap sharePic) {
		//微信分享的链接地址
		String share_link = WEIXIN_URL + "?matchId=" + matchId;
		// An empty match name falls back to the invite title string.
		if (shareTitle.equals("")) {
		   shareTitle = getString(R.string.invate_timeline_title);//分享到朋友圈的文字标题
		}
		//微信好友分享需要参数
		ShareModule wechatMode = new ShareModule(shareTitle, null, null, shareText,
		        sharePic, share_link);
		//微信朋友圈分享需要参数
		ShareModule wechatMomentMode = new ShareModule(shareTitle, null, null,
		        shareText, sharePic, share_link);
		ShareUtils.showShare(this, wechatMode, wechatMomentMode, null, null, null);
	}
}
