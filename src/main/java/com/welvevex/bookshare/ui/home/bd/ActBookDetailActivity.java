package com.welvevex.bookshare.ui.home.bd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalravo.im.base.UserManager;
import com.welvevex.bookshare.ui.message.MessageActivity;
import com.welvevex.bookshare.R;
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
import com.selmetix.act.GameAddrData;
import com.selmetix.act.NextAct;
import com.selmetix.customizedata.Launcher;
import com.selmetix.ui.CommunicationData;

public class ActBookDetailActivity extends BaseActivity implements
		View.OnClickListener, NetworkUtils.NetworkCallbackInterface {

	/**
	 * Prefix for analytics event ids; the continue event appends "003" to it.
	 */
	private String ACTIVITY_TAG = "001001002003";
	/**
	 * onCreate appends the query string to this base address once, so later reads of the field get
	 * the full address.
	 */
	private String url = "http://203.0.113.10/share/bookDetail/actbookdetail.do";

	private CustomWebView webView;
	private TextView comm_input;
	private TextView comm_send;

	private int userID;
	private String bookid;
	private long actID;
	private int actStep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		baseInitViews();

		Intent intent = getIntent();
		// May be null when the extra is absent; it is still written into the query and later
		// parsed as a number.
		bookid = intent.getStringExtra("bookid");

		Bundle bundle = intent.getExtras();
		// With no extras bundle both fields keep their Java defaults of 0; with a bundle that
		// lacks the keys they become 0 and 1.
		if (bundle != null) {
			actID = bundle.getLong("actID", 0);
			actStep = bundle.getInt("actStep", 1);
		}

		// A user id of 0 is what getNextStep treats as not logged in.
		userID = UserManager.Instance().getUserId();

		// Example: bookid "12", userID 7 and actID 3 give a query of ?bookid=12&userid=7&actid=3.
		url += "?bookid=" + bookid + "&userid=" + userID+"&actid="+actID;

		LogUtils.e("TAG", url);

		// init views&bind event
		baseInitViews();
		initViews();
		bindEvent();
	}

	private void initViews() {
		setBannerTitle(R.string.book_detail);
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
		webView = (CustomWebView) findViewById(R.id.bookDetailWebView);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		comm_input = (TextView) findViewById(R.id.comm_input);
		comm_send = (TextView) findViewById(R.id.comm_send);
		comm_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = comm_input.getText().toString();
				content.length();
			}
		});
	}

	private void bindEvent() {
		back_btn.setOnClickListener(this);

		// JavaScript is enabled before loadUrl so page scripts run on the first load.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.loadUrl(url);
		webView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.e("shouldOverrideUrlLoading", url);

				boolean result = false;

				// Stays 0 when bookid is null or not numeric, because Long.parseLong throws
				// NumberFormatException in both cases and it is swallowed.
				long bookID = 0;
				try {
					bookID = Long.parseLong(bookid);
				} catch (NumberFormatException e) {

				}

				// Only URLs with this prefix are handled here; returning true stops the web view
				// from trying to load the custom scheme itself.
				if (url.startsWith("zhiliao://act.do")) {
					// act continue

					// 从webview 回来的 事件
					AnalysisUtils.onEvent(ActBookDetailActivity.this,
							ACTIVITY_TAG + "003");
					getNextStep(actID, actStep, bookID);
					result = true;
				} else {
					// Any other URL is left to the default handling of
					// CustomWebView.WebViewClientEx.
					result = super.shouldOverrideUrlLoading(view, url);
				}

				return result;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				String errorInfo = "errorCode=" + errorCode + "description="
						+ description + "failingUrl=" + failingUrl;
				AnalysisUtils.onReceivedError(errorInfo);

				// Replaces the failed page with a 404 page bundled in the app assets.
				view.loadUrl("file:///android_asset/html/404.html");

			}
			
			@Override
			public String getUrl() {
				
				// Reads the user id again at call time instead of reusing the value captured in
				// onCreate.
				userID = UserManager.Instance().getUserId();
				url = "http://203.0.113.10/share/bookDetail/actbookdetail.do?bookid="
						+ bookid + "&userid=" + userID+"&actid="+actID;
				
				return url;
			}
		});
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

	public void startMessageActivity(View view) {
		Intent intent = new Intent(this, MessageActivity.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	private void getNextStep(long actID, int actStep, long bookID) {

		// The login intent carries from=8 plus the activity id and step.
		if (userID == 0) {
			Intent intent = new Intent(this, LoginActivity.class);

			intent.putExtra("from", 8);

			// 存入活动相关信息
			intent.putExtra("actID", actID);
			intent.putExtra("actStep", actStep);

			startActivity(intent);
			finish();
		} else {
			// Paired with loadSuccess, which networkCallback calls first on every reply.
			startLoad();
			NetworkUtils networkUtils = new JAPNetworkUtils();
			networkUtils.setNetworkCallback(this);
			// The book id goes to the server here, with null for the content argument.
			networkUtils.nextStep(userID, actID, actStep, null, bookID, null);
		}
	}

	// 处理结果 跳转到相应页面
	@Override
	public void networkCallback(CommunicationData comData) {

		loadSuccess();

		NextAct nextAct = null;

		try {
			// Error 0 means a reply arrived; 500, 501 and any other code each show their own toast
			// and return before the final LOG call.
			if (comData.error == 0) {
				nextAct = (NextAct) comData.get();

				if (nextAct == null) {
					ToastUtils.showShort(this, R.string.commit_failed);
					return;
				}

				if (nextAct != null && nextAct.errCode == 0
						&& nextAct.results != null) {

					int nextStep = nextAct.results.nextstep;

					// Positive steps open a screen; zero and negative steps show a reason and then
					// go home.
					if (nextStep > 0) {
						// 进入下一个界面
						GameAddrData addrData = nextAct.results.addrdata;

						goNextStep(actID, nextStep, addrData);

					} else {

						switch (nextStep) {

						case -1:
							// 参与人数已经达到最大
							ToastUtils.showShort(this, R.string.act_reach_max);

							break;

						case 0:
							// 方案已经做过 不能在执行
							ToastUtils.showShort(this, R.string.act_re_join);
							break;

						case -2:
							// 活动还没开始
							ToastUtils.showShort(this, R.string.act_not_start);
							break;

						case -3:
							// 活动已经结束
							ToastUtils.showShort(this, R.string.act_finished);
							break;

						default:
							ToastUtils.showShort(this, R.string.act_unkonw_error);
							break;
						}

						// 跳转到首页
						Intent intent = new Intent(this, MainActivity.class);
						// 清除掉这之前所有的activity
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("type", 0);
						startActivity(intent);

						finish();
					}

				} else {
					ToastUtils.showShort(this, R.string.act_unkonw_error);
				}
			} else if (comData.error == 500) {
				ToastUtils.showShort(this, R.string.tip_network_overtime);
				return;
			} else if (comData.error == 501) {
				ToastUtils.showShort(this, R.string.tip_server_error);
				return;
			} else {
				ToastUtils.showShort(this, R.string.no_data);
				return;
			}
		} catch (Exception e) {

			// An exception, such as a failed cast of comData.get(), is only printed and control
			// falls through to the LOG call.
			e.printStackTrace();
		}

		Launcher.INSTANCE.LOG(nextAct);
	}

	/**
	 * Maps step codes to screens: 1 book list, 2 activation code, 3 address choice, 4 user info,
	 * 88 intro, 99 summary.
	 */
	private void goNextStep(long actID, int nextStep, GameAddrData addrData) {

		Class<?> destinationClass = null;

		switch (nextStep) {
		case 1:
			// 去选领取什么书籍的界面
			destinationClass = ActBooksActivity.class;
			break;
		case 2:
			// 输入激活码
			destinationClass = ActCodeActivity.class;
			break;
		case 3:
			// 选择领取地址
			int actType = 0;
			// A null addrData leaves actType at 0, which picks the outlet address list.
			if (addrData != null)
				actType = addrData.addrtype;
			if (actType == 0) {
				// 网点列表选择
				destinationClass = ActOnlineAddressActivity.class;
			} else {
				// 活动定制地址列表选择
				destinationClass = ActAddressActivity.class;
			}
			break;
		case 4:
			// 输入用户信息
			destinationClass = ActInfoActivity.class;
			break;
		case 88:
			// 介绍
			destinationClass = ActIntroActivity.class;
			break;
		case 99:
			// 全部完成
			destinationClass = ActSummaryActivity.class;
			break;
		default:
			break;
		}

		Intent intent = new Intent(this, destinationClass);
		// 存入活动ID和下一个活动步骤
		intent.putExtra("actID", actID);
		intent.putExtra("actStep", nextStep);

		// 传活动信息当参数
		Bundle bundle = new Bundle();
		bundle.putParcelable("actData", addrData);
		intent.putExtras(bundle);

		startActivity(intent);

		// Finishing keeps this detail screen out of the back stack once the next step opens.
		finish();
	}

}
