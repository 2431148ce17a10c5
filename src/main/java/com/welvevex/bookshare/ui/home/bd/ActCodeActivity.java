/*
 * Collects an activity code for the current step and submits it to the server to learn the next
 * step. The trimmed code is sent in upper case as soon as it reaches six characters, or when the
 * next button is tapped with non-empty text. getNextStep sends a user id of 0 to the login screen;
 * otherwise networkCallback handles the reply much as the book detail screen does. The difference
 * is that an invalid-code result (-20) keeps the user on this screen to retry instead of going
 * home. The activity id and step come from the intent and are passed to the next screen.
 */
package com.welvevex.bookshare.ui.home.bd;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.jalravo.im.base.UserManager;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.ui.home.ActInfoActivity;
import com.welvevex.bookshare.util.JAPNetworkUtils;
import com.welvevex.bookshare.util.NetworkUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.selmetix.act.GameAddrData;
import com.selmetix.act.NextAct;
import com.selmetix.customizedata.Launcher;
import com.selmetix.ui.CommunicationData;

public class ActCodeActivity extends BaseActivity implements View.OnClickListener,
		NetworkUtils.NetworkCallbackInterface {

	private String ACTIVITY_TAG = "001001005004";

	private EditText act_code;
	private View next_btn;

	private int userID;

	private long actID;
	private int actStep;

	/**
	 * Offset passed to ToastUtils for the hint and the invalid-code toasts.
	 */
	private final int TOAST_OFFSET = 160;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_code);

		userID = UserManager.Instance().getUserId();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			actID = bundle.getLong("actID", 0);
			// Defaults to step 2, the code step, when the bundle lacks the key.
			actStep = bundle.getInt("actStep", 2);
		}

		// init views&bind event
		baseInitViews();
		initViews();
		bindEvent();
	}

	private void initViews() {
		setActivityTag(ACTIVITY_TAG);
		next_btn = findViewById(R.id.next_btn);
		act_code = (EditText) findViewById(R.id.act_code);
	}

	private void bindEvent() {
		next_btn.setOnClickListener(this);
		act_code.addTextChangedListener(new TextWatcher() {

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
				String code = act_code.getText().toString().trim();
				// Runs on every edit that reaches exactly six characters; typing "ab12cd" sends
				// "AB12CD" without a button tap.
				if (code.length() == 6) {
					// 激活码固定长度为6
					getNextStep(actID, actStep, code.toUpperCase());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn:
			String code = act_code.getText().toString().trim();
			// Only empty text is rejected here; a non-empty code of any length is sent.
			if (code.equals("")) {
				ToastUtils.showShort(this, R.string.act_code_hint, TOAST_OFFSET);
			} else {
				getNextStep(actID, actStep, code.toUpperCase());
			}
			break;
		case R.id.back_btn:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Does not call super; it opens the home screen and finishes this one instead.
	 */
	@Override
	public void onBackPressed() {
		// 跳转到首页
		Intent intent = new Intent(this, MainActivity.class);
		// 清除掉这之前所有的activity
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("type", 0);
		startActivity(intent);

		finish();

	}

	private void getNextStep(long actID, int actStep, String content) {

		if (userID == 0) {
			Intent intent = new Intent(this, LoginActivity.class);

			intent.putExtra("from", 8);

			// 存入活动相关信息
			intent.putExtra("actID", actID);
			intent.putExtra("actStep", actStep);

			startActivity(intent);
			finish();
		} else {
			startLoad();
			NetworkUtils networkUtils = new JAPNetworkUtils();
			networkUtils.setNetworkCallback(this);
			// The code is sent as the content argument, with 0 as the book id.
			networkUtils.nextStep(userID, actID, actStep, content, 0, null);
		}
	}

	// 处理结果 跳转到相应页面
	@Override
	public void networkCallback(CommunicationData comData) {

		loadSuccess();

		NextAct nextAct = null;

		try {
			if (comData.error == 0) {
				nextAct = (NextAct) comData.get();

				if (nextAct == null) {
					ToastUtils.showShort(this, R.string.commit_failed);
					return;
				}

				if (nextAct != null && nextAct.errCode == 0
						&& nextAct.results != null) {

					int nextStep = nextAct.results.nextstep;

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

						// -20 inside the results gets its own toast and, below, no jump to the
						// home screen.
						case -20:
							// 激活码非法
							ToastUtils.showShort(this, R.string.act_error_code);
							break;

						default:
							ToastUtils.showShort(this, R.string.act_unkonw_error);
							break;
						}

						// 激活码 非法 不跳转 其余情况 跳转
						if (nextStep != -20) {
							// 跳转到首页
							Intent intent = new Intent(this, MainActivity.class);
							// 清除掉这之前所有的activity
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("type", 0);
							startActivity(intent);

							finish();
						}

					}

				} else {
					// errCode -20 outside the results clears the field for a new entry; the
					// cleared text is shorter than six characters, so the watcher sends nothing.
					if (nextAct != null && nextAct.errCode == -20) {
						ToastUtils.showShort(this, R.string.act_code_err,
								TOAST_OFFSET);
						act_code.setText("");
					} else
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

			e.printStackTrace();
			// Unlike the detail screen, a caught exception here also shows the generic error
			// toast.
			ToastUtils.showShort(this, R.string.act_unkonw_error);
		}

		Launcher.INSTANCE.LOG(nextAct);
	}

	/**
	 * Same step-to-screen mapping as the detail screen; step 2 opens a new instance of this
	 * screen.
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

		// Finishing keeps the code screen out of the back stack once the next step opens.
		finish();
	}

}
