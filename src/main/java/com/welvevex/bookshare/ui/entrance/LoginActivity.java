/*
 * Signs a user in either with a phone number plus a 4-character SMS code or through WeChat
 * authorization via ShareSDK, then routes to the next screen. Text watchers enable the get-code
 * and next buttons. Get-code starts a 60-second countdown and asks Connection to send a code,
 * while next calls Connection.loginFirst. WeChat results arrive on SDK callbacks and are posted
 * through UIHandler to mCallback, which calls Connection.thirdLogin. Both paths end in go(), which
 * stores the mobile and appType preferences and picks a screen from the "from" extra; from 8 first
 * asks the server for the next activity step through networkCallback and goNextStep.
 */
package com.welvevex.bookshare.ui.entrance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.jalravo.im.base.UserManager;
import com.mob.tools.utils.UIHandler;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.tool.Session;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.home.ActInfoActivity;
import com.welvevex.bookshare.ui.home.HomeFragment;
import com.welvevex.bookshare.ui.home.JAPGoodsAddressActivity;
import com.welvevex.bookshare.ui.home.JAPSchoolAddressActivity;
import com.welvevex.bookshare.ui.home.bd.ActAddressActivity;
import com.welvevex.bookshare.ui.home.bd.ActBooksActivity;
import com.welvevex.bookshare.ui.home.bd.ActCodeActivity;
import com.welvevex.bookshare.ui.home.bd.ActIntroActivity;
import com.welvevex.bookshare.ui.home.bd.ActOnlineAddressActivity;
import com.welvevex.bookshare.ui.home.bd.ActSummaryActivity;
import com.welvevex.bookshare.ui.home.bd.ContestListActivity;
import com.welvevex.bookshare.ui.person.JAPExchangeAddressActivity;
import com.welvevex.bookshare.ui.person.TaskActivity;
import com.welvevex.bookshare.util.JAPNetworkUtils;
import com.welvevex.bookshare.util.KeyBoardUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.NetUtils;
import com.welvevex.bookshare.util.NetworkUtils;
import com.welvevex.bookshare.util.SPUtils;
import com.welvevex.bookshare.util.StringMD5;
import com.welvevex.bookshare.util.ToastUtils;
import com.selmetix.act.GameAddrData;
import com.selmetix.act.NextAct;
import com.selmetix.customizedata.Launcher;
import com.selmetix.login.LoginRequest;
import com.selmetix.login.PhoneAuthenticodeRequest;
import com.selmetix.ui.CommunicationData;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		NetworkUtils.NetworkCallbackInterface, PlatformActionListener {
	private EditText input_mobile_edt;
	private TextView obtain_code;
	private EditText input_valid_edt;
	private Button next_btn;
	private ImageView wechat_login;
	private TextWatcher mobile_tw, auth_tw;
	private View.OnFocusChangeListener mobile_focus;
	private TimeCount time;
	/**
	 * Route selector read from the launching intent; it stays 0 when there are no extras or no
	 * "from" key, which sends a successful login to the home tab.
	 */
	private int from;
	/**
	 * Forwarded to the address, share and activity screens; 0 when the extra is absent.
	 */
	private long bookID, actID;
	/**
	 * Current activity step sent to the server in getNextStep when from is 8.
	 */
	private int actStep;
	private Bundle bundle;
	/**
	 * Last entered number and code. After a WeChat login, mobile holds the platform user ID
	 * instead, so that ID is what go() stores under "mobile".
	 */
	private String mobile, code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new);
		bundle = getIntent().getExtras();
		if (bundle != null) {
			from = bundle.getInt("from");
			bookID = bundle.getLong("bookID", 0);
			actID = bundle.getLong("actID", 0);
			actStep = bundle.getInt("actStep", 0);
		}
		// bindEvent attaches the watchers and listener that initViews creates, so initViews must
		// run first.
		baseInitViews();
		initViews();
		bindEvent();
		new PhoneAuthenticodeRequest();
		new LoginRequest();
	}

	private void initViews() {
		input_mobile_edt = (EditText) findViewById(R.id.input_mobile_edt);
		obtain_code = (TextView) findViewById(R.id.obtain_code);
		input_valid_edt = (EditText) findViewById(R.id.input_obtain_code);
		next_btn = (Button) findViewById(R.id.next_btn);
		wechat_login = (ImageView) findViewById(R.id.wechat_login);

		// One-shot timer that shows the keyboard on the mobile field after 200 ms and cancels
		// itself after that single run; it runs on the Timer thread, not the UI thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) input_mobile_edt
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(input_mobile_edt, 0);
				timer.cancel();
			}
		}, 200);

		newMobileTW();
		newAuthTW();
		newMobileFocusListener();
		newAuthFocusListener();
		LogUtils.e("1234md5:" + StringMD5.MD5("1234"));
	}

	private void bindEvent() {
		next_btn.setOnClickListener(this);
		// Both buttons start disabled; only the text watchers enable them.
		next_btn.setEnabled(false);
		obtain_code.setOnClickListener(this);
		obtain_code.setEnabled(false);
		input_mobile_edt.addTextChangedListener(mobile_tw);
		input_mobile_edt.setOnFocusChangeListener(mobile_focus);
		input_valid_edt.addTextChangedListener(auth_tw);
		KeyBoardUtils.closeKeybord(input_mobile_edt, this);
		input_mobile_edt.clearFocus();
		wechat_login.requestFocus();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		wechat_login.setOnClickListener(this);
	}

	private void newMobileTW() {
		mobile_tw = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Get-code is enabled only for an 11-character trimmed number starting with "1". A
				// "1" followed by ten digits enables it, while ten digits, or eleven starting with
				// "2", disable both buttons. Next additionally needs a 4-character code.
				if (input_mobile_edt.getText().toString().trim().length() == 11
						&& input_mobile_edt.getText().toString().trim()
								.startsWith("1")) {
					obtain_code.setEnabled(true);
					if (input_valid_edt.getText().toString().trim()
							.length() == 4) {
						next_btn.setEnabled(true);
					} else {
						next_btn.setEnabled(false);
					}
				} else {
					obtain_code.setEnabled(false);
					next_btn.setEnabled(false);
				}
			}
		};
	}

	private void newAuthTW() {
		auth_tw = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Unlike the mobile watcher, this checks only the leading "1" of the number, not
				// its length, together with a 4-character code.
				if (input_valid_edt.getText().toString().trim().length() == 4
						&& input_mobile_edt.getText().toString().trim()
								.startsWith("1")) {
					next_btn.setEnabled(true);
				} else {
					next_btn.setEnabled(false);
				}
			}
		};
	}

	private void newMobileFocusListener() {
		mobile_focus = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only on losing focus: a trimmed number starting with "1" is stored in mobile,
				// otherwise a toast asks for a valid or non-empty number. The click handlers read
				// the field again, so this stored value is not the one submitted.
				if (!hasFocus) {
					if (input_mobile_edt.getText().toString().trim().length() > 0) {
						if (input_mobile_edt.getText().toString().trim()
								.startsWith("1")) {
							mobile = input_mobile_edt.getText().toString()
									.trim();
						} else {
							ToastUtils.showShort(LoginActivity.this,
									getString(R.string.please_input_right_mobile));
						}
					} else {
						ToastUtils.showShort(LoginActivity.this,
								getString(R.string.please_input_mobile));
					}
				}
			}
		};
	}

	private void newAuthFocusListener() {
		// The focused background stays while the code field holds text even after focus leaves;
		// only an empty field reverts to the normal background.
		View.OnFocusChangeListener code_focus = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 此处为得到焦点时的处理内容
					input_valid_edt
							.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.bg_edittext_login_focused));
				} else {
					// 此处为失去焦点时的处理内容
					if (input_valid_edt.getText().toString().trim().length() > 0) {
						input_valid_edt
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.bg_edittext_login_focused));
					} else {
						input_valid_edt
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.bg_edittext_login_normal));
					}
				}
			}
		};
		input_valid_edt.setOnFocusChangeListener(code_focus);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.next_btn:
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (input_valid_edt.getText().toString().trim() != null) {
				// The untrimmed field text is sent as entered.
				mobile = input_mobile_edt.getText().toString();
				code = input_valid_edt.getText().toString();
				if (NetUtils.isConnected(this)) {
					// Shows loading; the callback calls loadSuccess in every branch, so the
					// indicator is cleared whatever the result.
					startLoad();
					Connection.INSTANCE.loginFirst(this, mobile, code,
							new Session.FirstLoginCallBack() {
								public void firstLoginHandle(int errCode,
										String type, String userPhone) {
									LogUtils.e("LoginActivity firstLoginHandle result！！！");
									// 0 routes via go() with appType 3. 263 shows a wrong-code
									// toast, 271 shows a user-not-registered toast, and any other
									// code shows a try-later toast.
									if (errCode == 0) {
										go(from, errCode, type, userPhone,
												3);
									} else if (errCode == 263) {
										ToastUtils.showShort(
												LoginActivity.this, "验证码有误");
									} else if (errCode == 271) {
										ToastUtils.showShort(
												LoginActivity.this, "用户不存在，请先注册");
									} else {
										ToastUtils.showShort(
												LoginActivity.this, "请稍后再试");
									}
									loadSuccess();
								}
							}, 3);
				} else {
					ToastUtils.showShort(this,
							getString(R.string.please_check_network));
				}
			} else {
				ToastUtils.showShort(this, getString(R.string.code));
			}
			break;
		case R.id.obtain_code:
			input_valid_edt.requestFocus();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (NetUtils.isConnected(this)) {
				// auth code
				time = new TimeCount(60000, 1000);
				time.start();
				mobile = input_mobile_edt.getText().toString();
				Connection.INSTANCE.authorize(this, mobile,
						new Session.authCallBack() {
							public void handle(int errCode) {
								// On success, the field is filled with the session's autoCode, and
								// that setText runs auth_tw, which can enable next. 205 shows a
								// too-frequent toast; other codes give no feedback.
								if (errCode == 0) {
									input_valid_edt
											.setText(Connection.INSTANCE.session.autoCode);
								} else if (errCode == 205) {
									ToastUtils.showShort(LoginActivity.this,
											"验证码获取过于频繁，请稍后再试");
								}
							}
						}, 3);
			} else {
				ToastUtils.showShort(this,
						getString(R.string.please_check_network));
			}
			break;
		case R.id.wechat_login:
			// The loading indicator is cleared later by the cancel, error or successful-login
			// paths in mCallback.
			startLoad();
			wechatLogin();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so onTick and onFinish do not touch this screen's views after it is
		// destroyed.
		if (time != null) {
			time.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mobile = input_mobile_edt.getText().toString().trim();
		code = input_valid_edt.getText().toString().trim();
		// Both values come from trim() and are therefore non-null, so this condition holds and the
		// key is written even for an empty field.
		if (!mobile.equalsIgnoreCase("") || null != mobile) {
			outState.putString("phone", mobile);
		}

		if (!code.equalsIgnoreCase("") || null != code) {
			outState.putString("authcode", code);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// Guards the two-argument getString, hence the NewApi suppression. At or below level 12,
		// mobile and code keep their current values before being put back into the fields.
		if (Build.VERSION.SDK_INT > 12) {
			mobile = savedState.getString("phone", "");
			code = savedState.getString("authcode", "");
		}
		LogUtils.e("mobile" + mobile);
		LogUtils.e("authcode" + code);
		input_mobile_edt.setText(mobile);
		input_valid_edt.setText(code);
	}

	/**
	 * Countdown for the get-code button: every tick shows the remaining seconds, and the finish
	 * re-enables the button with retry text.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			obtain_code.setText(getString(R.string.again_obtain_code));
			obtain_code.setEnabled(true);
			obtain_code.setTextColor(getResources().getColor(R.color.white));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disabled again on every tick because the mobile watcher re-enables get-code whenever
			// the number changes during the countdown.
			obtain_code.setEnabled(false);
			obtain_code.setText(millisUntilFinished / 1000
					+ getString(R.string.second));
			obtain_code.setTextColor(getResources().getColor(R.color.second));
		}
	}

	/**
	 * Message codes posted through UIHandler to mCallback; USERID_FOUND and AUTH_COMPLETE are
	 * accepted but do nothing.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;

	/**
	 * Runs the WeChat results on the UI side. MSG_LOGIN carries the platform user ID in obj and
	 * calls thirdLogin with appType 9: cb broadcasts HomeFragment.noticeRefresh, and thirdCb
	 * routes through go() and clears loading. Cancel and error clear loading and show a toast.
	 */
	private Handler.Callback mCallback = new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_USERID_FOUND:
				break;
			case MSG_LOGIN:
				Session.CallBack cb = new Session.CallBack() {
					public void handle() {
						Intent it = new Intent(HomeFragment.noticeRefresh);
						sendBroadcast(it);
					}
				};
				Session.CallBack thirdCb = new Session.CallBack() {
					public void handle() {
						// The type is empty, so from 3 takes the registration branch of go() for a
						// WeChat login.
						go(from, 0, "", mobile, 9);
						loadSuccess();
					}
				};
				mobile = msg.obj.toString();
				Connection.INSTANCE.thirdLogin(LoginActivity.this, mobile, cb,
						9, thirdCb);
				break;
			case MSG_AUTH_CANCEL:
				loadSuccess();
				// 取消授权
				ToastUtils.showShort(LoginActivity.this, R.string.auth_cancel);
				break;
			case MSG_AUTH_ERROR:
				loadSuccess();
				// 授权失败
				ToastUtils.showShort(LoginActivity.this, R.string.auth_error);
				break;
			case MSG_AUTH_COMPLETE:
				// 授权完成
				break;
			}
			return false;
		}
	};

	/**
	 * Acts only when errCode is 0: it saves phone and appType to preferences, then routes by from.
	 * 0, 1 and 2 open MainActivity on that tab with CLEAR_TOP. 3 goes home or to registration, 5
	 * and 6 open address or info screens, 8 fetches the next activity step, 9 opens tasks, 10 just
	 * closes, and 11 opens the contest list. Any other from value leaves this screen open.
	 */
	private void go(int from, int errCode, String type, String phone, int appType) {
		if (errCode == 0) {
			SPUtils.put(LoginActivity.this, "mobile", phone);
			SPUtils.put(this, "appType", appType);
			switch (from) {
			case 0:
				LogUtils.e("go homeactivity:");
				Intent main = new Intent(this, MainActivity.class);
				main.putExtra("type", 0);
				main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(main);
				finish();
				break;
			case 1:
				Intent message = new Intent(this, MainActivity.class);
				message.putExtra("type", 1);
				message.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(message);
				finish();
				LogUtils.e("go messageactivity:");
				break;
			case 2:
				LogUtils.e("go meactivity:");
				Intent me = new Intent(this, MainActivity.class);
				me.putExtra("type", 2);
				me.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(me);
				finish();
				break;
			case 3:
				// 强制登录，如果成功就去首页
				if (type.equalsIgnoreCase("LOGIN")) {
					LogUtils.e("go homepage:");
					Intent home = new Intent(this, MainActivity.class);
					home.putExtra("type", 0);
					home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(home);
					finish();
				} else {
					// 注册去输入地址
					LogUtils.e("go address activity:");
					// The have_shared preference picks the goods address screen or ShareActivity;
					// both receive bookID.
					boolean have_shared = (Boolean) SPUtils.get(this,
							"have_shared", false);
					if (have_shared) {
						Intent goods = new Intent(this,
								JAPGoodsAddressActivity.class);
						goods.putExtra("bookID", bookID);
						startActivity(goods);
						finish();
					} else {
						Intent intent = new Intent(this, ShareActivity.class);
						intent.putExtra("bookID", bookID);
						startActivity(intent);
						finish();
					}
				}
				break;
			// 活动跳转
			case 5:
				// The have_published preference picks the school address screen or the activity
				// info screen, both keyed by actID.
				boolean have_published = (Boolean) SPUtils.get(this,
						"have_published", false);
				if (have_published) {
					Intent i = new Intent(this, JAPSchoolAddressActivity.class);
					i.putExtra("actID", actID);
					startActivity(i);
				} else {
					Intent i = new Intent(this, ActInfoActivity.class);
					i.putExtra("actID", actID);
					startActivity(i);
				}
				finish();
				break;
			case 8:
				// Does not finish here; goNextStep or goHome finishes once the server replies.
				getNextStep(actID, actStep);
				break;
			case 9:
				Intent task = new Intent(this, TaskActivity.class);
				startActivity(task);
				finish();
				break;
			case 10:
				finish();
				break;
			case 11:
				Intent intent = new Intent(this, ContestListActivity.class);
				startActivity(intent);
				finish();
				break;
			case 6:
				Intent intent1 = new Intent(this, JAPExchangeAddressActivity.class);
				intent1.putExtra("from", 0);
				startActivity(intent1);
				finish();
				break;
			}
		} else {
			LogUtils.e("go fail:");
		}
	}

	/**
	 * Fallback for every failure path in networkCallback: opens the home tab with CLEAR_TOP and
	 * closes this screen.
	 */
	private void goHome() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("type", 0);
		startActivity(intent);
		finish();
	}

	/**
	 * 获取下一步
	 * 
	 * @param actID
	 * @param actStep
	 * @describe 活动参与重走流程
	 */
	private void getNextStep(long actID, int actStep) {
		// Loading is cleared at the start of networkCallback, which receives the reply because
		// this activity is registered as the callback.
		startLoad();
		int userID = UserManager.Instance().getUserId();
		NetworkUtils networkUtils = new JAPNetworkUtils();
		networkUtils.setNetworkCallback(this);
		networkUtils.nextStep(userID, actID, actStep, null, 0, null);
	}

	/**
	 * 得到下一步
	 */
	@Override
	public void networkCallback(CommunicationData cd) {
		loadSuccess();
		NextAct lb = null;
		try {
			// 首先判断网络返回error
			if (cd.error != 0) {
				// Network errors are handled before parsing. 500 shows a timeout toast, 501 a
				// server-error toast, and any other nonzero value a no-data toast; each goes home
				// and returns.
				if (cd.error == 500) {
					ToastUtils.showShort(this, R.string.tip_network_overtime);
					goHome();
				} else if (cd.error == 501) {
					ToastUtils.showShort(this, R.string.tip_server_error);
					goHome();
				} else {
					ToastUtils.showShort(this, R.string.no_data);
					goHome();
				}
				return;
			}
			// A reply of another type throws here and is caught below, which also goes home.
			lb = (NextAct) cd.get();
			// 判断返回结果
			if (lb != null && lb.errCode == 0 && lb.results != null) {
				int nextStep = lb.results.nextstep;
				// A positive step opens that step's screen. Zero or negative values map to toasts
				// (-3 finished, -2 not started, -1 limit reached, 0 rejoin, other values unknown)
				// and then go home.
				if (nextStep > 0) {
					// 进入下一步
					GameAddrData addrData = lb.results.addrdata;
					goNextStep(actID, nextStep, addrData);
				} else
				// 返回结果异常
				{
					switch (nextStep) {
					case -3:
						ToastUtils.showShort(this, R.string.act_finished);
						break;
					case -2:
						ToastUtils.showShort(this, R.string.act_not_start);
						break;
					case -1:
						ToastUtils.showShort(this, R.string.act_reach_max);
						break;
					case 0:
						ToastUtils.showShort(this, R.string.act_re_join);
						break;
					default:
						ToastUtils.showShort(this, R.string.act_unkonw_error);
						break;
					}
					goHome();
				}
			} else
			// 数据异常
			{
				ToastUtils.showShort(this, R.string.act_unkonw_error);
				goHome();
			}
		} catch (Exception e) {
			e.printStackTrace();
			goHome();
		}
		// Reached after the success and catch paths but not after the early return on a network
		// error; lb may still be null here.
		Launcher.INSTANCE.LOG(lb);
	}

	/**
	 * 进入活动下一步
	 * 
	 * @param actID
	 * @param nextStep
	 * @param addrData
	 */
	private void goNextStep(long actID, int nextStep, GameAddrData addrData) {
		// Maps a server step to a screen. For step 3, a null addrData or addrtype 0 selects the
		// online address screen, and any other addrtype selects the physical address screen.
		Class<?> cls = null;
		int actType = 0;
		switch (nextStep) {
		case 1:
			cls = ActBooksActivity.class;
			break;
		case 2:
			cls = ActCodeActivity.class;
			break;
		case 3:
			if (addrData != null) {
				actType = addrData.addrtype;
			}
			if (actType == 0) {
				cls = ActOnlineAddressActivity.class;
			} else {
				cls = ActAddressActivity.class;
			}
			break;
		case 4:
			cls = ActInfoActivity.class;
			break;
		case 88:
			cls = ActIntroActivity.class;
			break;
		case 99:
			cls = ActSummaryActivity.class;
			break;
		}
		Intent intent = new Intent(this, cls);
		intent.putExtra("actID", actID);
		intent.putExtra("actStep", nextStep);
		Bundle bundle = new Bundle();
		// addrData is packed under "actData" even when it is null.
		bundle.putParcelable("actData", addrData);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	private void wechatLogin() {
		ShareSDK.initSDK(this);
		Wechat wechat = new Wechat(this);
		authorize(wechat);
	}

	private void authorize(Platform plat) {
		// If ShareSDK already holds a valid session with a stored user ID, the network
		// authorization is skipped and login is posted directly. Otherwise the user-info request
		// below reports through onComplete, onCancel or onError.
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, mCallback);
				login(plat.getName(), userId, null);
				return;
			}
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		plat.showUser(null);
	}

	@Override
	public void onCancel(Platform arg0, int action) {
		// Only the user-info action is reported; cancels of any other action are ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, mCallback);
		}
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, mCallback);
			// Posts MSG_AUTH_COMPLETE, then logs in with the user ID the platform stored after
			// authorization.
			login(platform.getName(), platform.getDb().getUserId(), res);
		}
	}

	@Override
	public void onError(Platform arg0, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, mCallback);
		}
		t.printStackTrace();
	}

	/**
	 * Only userId travels in the message, as msg.obj, for mCallback's MSG_LOGIN branch.
	 */
	private void login(String plat, String userId,
			HashMap<String, Object> userInfo) {
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = userId;
		UIHandler.sendMessage(msg, mCallback);
	}
}
