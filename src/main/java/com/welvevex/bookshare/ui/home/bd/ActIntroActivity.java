/*
 * Shows one activity's introduction page in a web view and starts that activity's step flow from
 * it. onCreate reads the activity id and step from the launching intent and appends the id to the
 * page address. It then sets up the banner and web view and loads the page. Inside the page, a tap
 * on a link starting with the zhiliao act scheme sends a next-step request, or opens login when no
 * user id is known. The banner's right button asks for the activity detail to build a share sheet.
 * Both requests return through networkMultiCallback, which routes by task id; a positive step
 * opens that step's screen and closes this one.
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
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.ui.home.ActInfoActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.JAPNetworkUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.NetworkUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.view.CustomWebView;
import com.selmetix.act.ActDetail;
import com.selmetix.act.GameAddrData;
import com.selmetix.act.NextAct;
import com.selmetix.customizedata.Launcher;
import com.selmetix.ui.CommunicationData;

/**
 * 活动简介
 */
public class ActIntroActivity extends BaseActivity implements View.OnClickListener,NetworkUtils.NetworkMultiCallbackInterface {

	/**
	 * Base page address; onCreate appends the "?Actid=" query to it once, and getUrl later
	 * rebuilds the full address directly.
	 */
	private String url = "http://203.0.113.11/book/actinfo.do";
	/** 活动微信链接地址 */
	public static final String WEIXIN_URL = "http://share.example/weixin/ShowMkActDesc.do";

	/** 页面显示的tag **/
	private String ACTIVITY_TAG = "001001005002";

	private CustomWebView webView;
	/** 用户id */
	private int userID;
	/** 活动id */
	private long actID;
	/** 活动步骤id */
	private int actStep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_webview);

		userID = UserManager.Instance().getUserId();

		Bundle extras = getIntent().getExtras();
		// Without extras both actID and actStep keep their default 0, so the page is requested
		// with Actid=0.
		if (extras != null) {
			// 得到活动id
			actID = extras.getLong("actID", 0);

			// A missing actStep becomes 88, the same number goNextStep maps back to this screen.
			actStep = extras.getInt("actStep", 88);
		}

		url += "?Actid=" + actID;
		LogUtils.e("TAG", url);

		// initViews assigns webView, which bindEvent then configures and loads, so this order must
		// be kept.
		baseInitViews();
		initViews();
		bindEvent();
	}

	/**
	 * init views
	 */
	private void initViews() {
		setActivityTag(ACTIVITY_TAG);
		setBannerTitle(R.string.act_intro);

		// init show view
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
		banner_right_img_btn.setImageResource(R.drawable.share_click);

		webView = (CustomWebView) findViewById(R.id.webView);
		// Caching is off, so each load fetches the page again.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

	}

	/**
	 * bind event
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void bindEvent() {

		back_btn.setOnClickListener(this);
		banner_right_img_btn.setOnClickListener(this);

		// 加载数据
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webView.loadUrl(url);

		// Only links with the act scheme are handled here; every other address goes to the default
		// handling of CustomWebView.WebViewClientEx.
		webView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean override = false;

				LogUtils.e("shouldOverrideUrlLoading", url);

				// 点击立即活动按钮的回调
				String ZHILIAO_ACTION_ACT = "zhiliao://act.do";

				// Any address with this prefix counts, whatever query follows; the id and step
				// sent come from the fields, not from the link.
				if (url.startsWith(ZHILIAO_ACTION_ACT)) {

					getNextStep(actID,actStep);

					override = true;
				} else {

					override = super.shouldOverrideUrlLoading(view, url);
				}

				return override;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				String msg = "errorCode=" + errorCode + "description="
						+ description + "failingUrl=" + failingUrl;
				AnalysisUtils.onReceivedError(msg);
				// After the error text is reported, the failed page is replaced by a bundled 404
				// page.
				view.loadUrl("file:///android_asset/html/404.html");
			}

			@Override
			public String getUrl() {
				// Besides returning the full address, this refreshes userID from UserManager, so a
				// login after onCreate is seen by getNextStep, and resets the url field to the
				// same address.
				userID = UserManager.Instance().getUserId();
				url = "http://203.0.113.11/book/actinfo.do?Actid=" + actID;
				return url;
			}
		});

	}

	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.banner_right_img_btn:
			// Sharing starts with a detail request; the sheet appears only after that response and
			// the banner image load.
			getActDetail(actID);

			break;
		default:
			break;
		}
	}

	/**
	 * 显示分享Module
	 * 
	 * @param descTitle
	 * @param sharetext
	 * @param bitmap
	 */
	private void showShareModule(String descTitle, String sharetext,
			Bitmap bitmap) {

		// For actID 42 the shared link ends in "?actId=42".
		String weixin_url = WEIXIN_URL + "?actId=" + actID;

		// An empty description title is replaced by a fixed string resource.
		if (descTitle.equals("")) {
			descTitle = getString(R.string.invate_timeline_title);
		}

		// 微信好友
		ShareModule wechat = new ShareModule(descTitle, null, null, sharetext,
				bitmap, weixin_url);

		// 微信朋友圈
		ShareModule wechatMoment = new ShareModule(descTitle, null, null, sharetext,
				bitmap, weixin_url);

		// 微博
		ShareModule sinaWeibo = new ShareModule(descTitle, null, null, sharetext,
				null, weixin_url);

		// QQ
		ShareModule qZone = new ShareModule(descTitle, null, null, sharetext,
				bitmap, weixin_url);

		// 其它
		ShareModule more = null;

		// Every entry shares the same title, text and link; the weibo entry carries no bitmap and
		// the last slot is passed as null.
		ShareUtils.showShare(this, wechat, wechatMoment, sinaWeibo, qZone, more);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// After the default back handling, MainActivity is brought forward with CLEAR_TOP, which
		// drops activities above it, and gets type 0 in the extras.
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("type", 0);
		startActivity(intent);
		this.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

	}

	/**
	 * 查活动详情
	 */
	private void getActDetail(long actID) {
		// The loading indicator started here is stopped by loadSuccess at the top of
		// networkMultiCallback.
		startLoad();
		NetworkUtils networkUtils = new JAPNetworkUtils();
		// The tag given here comes back as taskID and selects the handler.
		networkUtils.setNetworkMultiCallback(ActIntroActivity.this,
				"actDetail");
		networkUtils.actDetailRequest(actID);
	}

	private void getNextStep(long actID, int actStep) {

		// A userID of 0 means no login. The login screen gets from=8 plus the id and step so it
		// can carry them on, and this screen finishes.
		if (userID == 0) { // no login
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("from", 8);
			intent.putExtra("actID", actID);
			intent.putExtra("actStep", actStep);
			startActivity(intent);
			finish();
		} else {
			startLoad();

			NetworkUtils networkUtils = new JAPNetworkUtils();
			networkUtils.setNetworkMultiCallback(ActIntroActivity.this,
					"mulNextStep");
			networkUtils
					.mulNextStep(userID, actID, actStep, null, 0, null);
		}
	}

	@Override
	public void networkMultiCallback(CommunicationData cd,String taskID) {
		// 停止加载数据提示
		loadSuccess();

		// A task id matching neither tag only stops the loader.
		if(taskID.equals("actDetail")){
			actDetailCallback(cd);
		}else if(taskID.equals("mulNextStep")){
			nextStepCallback(cd);
		}
	}

	private void actDetailCallback(CommunicationData cd){
		ActDetail ad = null;
		try {
			// Error 0 means a response arrived. 500 and 501 get their own toasts; any other code
			// gets a no-data toast.
			if (cd.error == 0) {

				ad = (ActDetail) cd.get();
				if (ad == null) {
					ToastUtils.showShort(this, R.string.commit_failed);
					return;
				}

				// The share sheet is built only when errCode is 0 and results are present; any
				// other case shows a share-failed toast.
				if (ad != null && ad.errCode == 0 && ad.results != null) {

					String bannerPic = ad.results.bannerpic;
					final String descTitle = ad.results.desctitle;
					final String shareText = ad.results.sharetext;

					// The banner image loads asynchronously. The sheet then opens with the bitmap
					// on success, or without one on failure; a cancelled load shows nothing.
					ImageLoader.getInstance().loadImage(bannerPic,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String arg0,
										View arg1) {

								}

								@Override
								public void onLoadingFailed(String arg0,
										View arg1, FailReason arg2) {
									showShareModule(descTitle, shareText, null);

								}

								@Override
								public void onLoadingComplete(String arg0,
										View arg1, Bitmap arg2) {
									showShareModule(descTitle, shareText, arg2);

								}

								@Override
								public void onLoadingCancelled(String arg0,
										View arg1) {

								}
							});

				} else {
					ToastUtils.showShort(this, R.string.share_failed);
				}

			} else {
				if (cd.error == 500) {
					ToastUtils.showShort(this, R.string.tip_network_overtime);
				} else if (cd.error == 501) {
					ToastUtils.showShort(this, R.string.tip_server_error);
				} else {
					ToastUtils.showShort(this, R.string.no_data);
				}
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// just for Debug
		Launcher.INSTANCE.LOG(ad);
	}
	
	private void nextStepCallback(CommunicationData cd){
		NextAct lb = null;
		try {
			if (cd.error == 0) {

				lb = (NextAct) cd.get();
				if (lb == null) {
					ToastUtils.showShort(this, R.string.commit_failed);
					return;
				}

				if (lb != null && lb.errCode == 0 && lb.results != null) {

					int nextStep = lb.results.nextstep;
					// A positive step opens the matching screen. Zero or a negative value is a
					// status code shown as a toast, after which MainActivity is reopened and this
					// screen closes.
					if (nextStep > 0) {

						GameAddrData addrData = lb.results.addrdata;

						goNextStep(actID, nextStep, addrData);
					} else {

						switch (nextStep) {
						case -2: // 活动还没开始
							ToastUtils.showShort(this, R.string.act_not_start);
							break;
						case -3: // 活动已结束
							ToastUtils.showShort(this, R.string.act_finished);
							break;
						case 0: // 完成活动，不能再参加
							ToastUtils.showShort(this, R.string.act_re_join);
							break;
						case -1: // 已达参加活动上限
							ToastUtils.showShort(this, R.string.act_reach_max);
							break;
						default:
							ToastUtils.showShort(this,
									R.string.act_unkonw_error);
							break;
						}

						// 返回主页
						Intent intent = new Intent(this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("type", 0);
						startActivity(intent);
						finish();

					}

				} else {
					ToastUtils.showShort(this, R.string.act_unkonw_error);
				}

			} else {
				if (cd.error == 500) {
					ToastUtils.showShort(this, R.string.tip_network_overtime);
				} else if (cd.error == 501) {
					ToastUtils.showShort(this, R.string.tip_server_error);
				} else {
					ToastUtils.showShort(this, R.string.no_data);
				}
				return;

			}

		} catch (Exception e) {
			e.printStackTrace();
			// An exception anywhere above, such as a failed cast, shows the unknown-error toast
			// and still reaches the debug log.
			ToastUtils.showShort(this, R.string.act_unkonw_error);
		}

		// just for Debug
		Launcher.INSTANCE.LOG(lb);
	}
	
	/**
	 * Maps a step to a screen: 1 books, 2 code, 3 address, 4 info, 99 summary, 88 this intro
	 * screen.
	 */
	private void goNextStep(long actID, int nextStep, GameAddrData addrData) {

		Class<?> target = null;

		// 判断种类
		int type = 0;

		// 区分不同的活动
		switch (nextStep) {
		case 1:
			target = ActBooksActivity.class; // 选书
			break;
		case 2:
			target = ActCodeActivity.class; // 书码
			break;
		case 3:
			// For step 3, a missing addrData counts as type 0 and opens the online address screen;
			// any other addrtype opens ActAddressActivity.
			if (addrData != null)
				type = addrData.addrtype;
			if (type == 0) {
				target = ActOnlineAddressActivity.class; // 收货地址
			} else {
				target = ActAddressActivity.class; // 收货地址
			}
			break;
		case 4:
			target = ActInfoActivity.class; // 完善资料
			break;
		case 99:
			target = ActSummaryActivity.class; // 活动小结
			break;
		case 88:
			target = ActIntroActivity.class; // 活动简介
			break;

		}

		// The new screen receives the id, the step as actStep, and addrData, possibly null, under
		// actData; finishing removes this screen from the stack.
		Intent intent = new Intent(this, target);
		// 传值
		intent.putExtra("actID", actID);
		intent.putExtra("actStep", nextStep);
		Bundle data = new Bundle();
		data.putParcelable("actData", addrData);
		intent.putExtras(data);

		startActivity(intent);
		finish();
	}
}
