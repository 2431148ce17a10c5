/*
 * Shows the activity list page in a web view and starts the step flow for whichever activity the
 * user taps. Tapped links with the zhiliao act scheme carry the activity id and, optionally, a
 * step in their query. The link is parsed into actID and a step, and getNextStep sends a next-step
 * request with the session user id. networkCallback shows a status toast for a non-positive step,
 * or opens the matching step screen through goNextStep while this list stays open underneath.
 */
package com.welvevex.bookshare.ui.home.bd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.home.ActInfoActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.JAPNetworkUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.NetworkUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.view.CustomWebView;
import com.selmetix.act.GameAddrData;
import com.selmetix.act.NextAct;
import com.selmetix.customizedata.Launcher;
import com.selmetix.ui.CommunicationData;

/**
 * 活动
 */
public class ActListActivity extends BaseActivity implements View.OnClickListener,
		NetworkUtils.NetworkCallbackInterface {

	/**
	 * Loaded unchanged in onCreate and returned as-is by getUrl.
	 */
	private String url = "http://203.0.113.11/list/activity.do";

	/** 页面显示的tag **/
	private String ACTIVITY_TAG = "001001005001";

	private CustomWebView webView;

	/** 活动id */
	private long actID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		// Views and the web client are set up before the page load in onCreate starts.
		baseInitViews();

		initViews();
		bindEvent();

		LogUtils.e("TAG", url);
		// 加载数据
		webView.loadUrl(url);
	}

	/**
	 * init views
	 */
	private void initViews() {
		setActivityTag(ACTIVITY_TAG);
		setBannerTitle(R.string.act_list);

		webView = (CustomWebView) findViewById(R.id.webView);

		// init show view
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);

	}

	/**
	 * bind event
	 */
	private void bindEvent() {

		back_btn.setOnClickListener(this);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				boolean override = false;
				String ZHILIAO_ACTION_ACT = "zhiliao://act.do";
				if (url.startsWith(ZHILIAO_ACTION_ACT)) {

					String actId = null;
					String actStep = null;

					if (url.contains("?")) {
						String params = url.split("\\?")[1];
						if (params.contains("&")) {
							String[] ids = params.split("&");
							if (ids.length > 0 && ids[0].contains("=")) {
								String[] idger = ids[0].split("=");
								actId = idger[1];
							}
							if (ids.length > 1 && ids[1].contains("=")) {
								String[] idges = ids[1].split("=");
								actStep = idges[1];
							}
						} else {
							// A single pair such as ?id=7 gives actId "7" and leaves actStep null.
							if (params.contains("=")) {
								actId = params.split("=")[1];
							}
						}
					}

					// parseLong and parseInt throw NumberFormatException on null or non-numeric
					// text. A missing actStep leaves the step at 0; otherwise a bad value resets
					// both actID and the step to 0, and getNextStep then rejects the request.
					int actionId = 0;
					try {
						actID = Long.parseLong(actId);
						if (actStep != null)
							actionId = Integer.parseInt(actStep);
					} catch (NumberFormatException e) {
						actID = 0;
						actionId = 0;
					}

					getNextStep(actID, actionId);
					override = true;
				} else
					override = super.shouldOverrideUrlLoading(view, url);

				return override;
			}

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
				return url;
			}
		});

	
	}

	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {

		case R.id.back_btn:
			// Back simply closes this screen.
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 查下一活动步骤，获得跳转详情
	 */
	private void getNextStep(long actID, int actStep) {
		startLoad();

		// The user id comes from the Connection session, and no login check is made here.
		long userID = Connection.INSTANCE.session.userID;
		// A request is sent only for a positive id; otherwise the loader is stopped and an
		// "invalid id" toast is shown.
		if (actID > 0) {
			NetworkUtils networkUtils = new JAPNetworkUtils();
			// Only one callback is registered, so networkCallback always handles this next-step
			// request.
			networkUtils.setNetworkCallback(ActListActivity.this);
			networkUtils
					.nextStep(userID, actID, actStep, null, 0, null);
		} else {
			loadSuccess();
			Toast.makeText(this, "invalid id", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void networkCallback(CommunicationData cd) {
		// 停止加载数据提示
		loadSuccess();

		NextAct lb = null;
		try {
			// Error 0 means a response arrived. 500 and 501 get their own toasts; any other code
			// gets a no-data toast.
			if (cd.error == 0) {

				lb = (NextAct) cd.get();
				if (lb == null) {
					ToastUtils.showShort(this, R.string.commit_failed);
					return;
				}

				if (lb != null && lb.errCode == 0 && lb.results != null) {

					int nextStep = lb.results.nextstep;
					// A positive step opens the matching screen. Zero or a negative value only
					// shows a status toast, and the list stays visible.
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
			// An exception above, such as a failed cast, shows the unknown-error toast and still
			// reaches the debug log.
			ToastUtils.showShort(this, R.string.act_unkonw_error);
		}

		// just for Debug
		Launcher.INSTANCE.LOG(lb);
	}

	/**
	 * Same mapping as on the intro screen: 1 books, 2 code, 3 address (online when addrtype is 0
	 * or addrData is missing), 4 info, 99 summary, 88 intro.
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

		Intent intent = new Intent(this, target);
		// 传值
		intent.putExtra("actID", actID);
		intent.putExtra("actStep", nextStep);
		Bundle data = new Bundle();
		data.putParcelable("actData", addrData);
		intent.putExtras(data);

		// No finish here, so back from the step screen returns to the list.
		startActivity(intent);
	}
}
