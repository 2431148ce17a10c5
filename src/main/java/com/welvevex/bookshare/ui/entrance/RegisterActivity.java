/*
 * Collects a phone number and moves on to AuthCodeActivity, passing the number under "phone" and
 * finishing itself. This happens once the number is 11 characters, the agreement checkbox is
 * ticked and the network is connected. Two listeners can trigger it: a text watcher on the number
 * field and the checkbox's change listener. Both share the phoneNumber and protocal_check fields
 * set up in initViews. onCreate also starts Launcher and builds a phone code request through
 * auth(), and onAuth reads a reply and logs its verify code.
 */
package com.welvevex.bookshare.ui.entrance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.NetUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.view.CustomEditText;
import com.selmetix.customizedata.Launcher;
import com.selmetix.login.PhoneAuthenticode;
import com.selmetix.login.PhoneAuthenticodeRequest;
import com.selmetix.ui.CommunicationData;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private CustomEditText phoneNumber;
	private CheckBox protocal_check;
	private TextView protocal, protocal_remind;
	/**
	 * Created at the end of initViews, so it exists before onResume first schedules the keyboard
	 * task on it.
	 */
	private Timer timer;
	private TextWatcher tw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// initViews must run before bindEvent, because bindEvent attaches a listener to protocal,
		// which initViews looks up.
		baseInitViews();
		initViews();
		bindEvent();
		Log.e("test", "test1");
		Launcher.INSTANCE.start(RegisterActivity.this);
		auth();
	}

	/**
	 * Builds a code request for the fixed number with smsFlag 0 and appType 3, and returns it
	 * wrapped in a new CommunicationData.
	 */
	public CommunicationData auth() {
		PhoneAuthenticodeRequest par = new PhoneAuthenticodeRequest();
		par.params.phoneNumber = "15500000000";
		par.params.smsFlag = 0;
		par.appType = 3;
		Log.e("test", "test");
		return new CommunicationData(par);

	}

	/**
	 * If cd.get() throws or does not yield a result, authenticode stays null, the error is only
	 * printed, and nothing is logged.
	 */
	public void onAuth(CommunicationData cd) {
		PhoneAuthenticode authenticode = null;
		try {
			authenticode = (PhoneAuthenticode) cd.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (authenticode != null) {
			LogUtils.e("verifyCode:" + authenticode.results.verifyCode);
		}
	}

	private void initViews() {

		tw = new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Acts only when the field's current index is 20 and its result is exactly 11
				// characters; any other edit leaves the screen unchanged.
				if (phoneNumber.getCurrentIndex() == 20 && phoneNumber.getResult().length() == 11) {
					// With the box unticked, the number stays in the field; ticking the box later
					// runs the same check from the checkbox listener.
					if (protocal_check.isChecked()) {
						LogUtils.e("checkbox is checked:");
						if (NetUtils.isConnected(RegisterActivity.this)) {
							Bundle bundle = new Bundle();
							bundle.putString("phone", phoneNumber.getResult());
							startTargetActivity(AuthCodeActivity.class,
									bundle);
						} else {
							ToastUtils.showShort(
									RegisterActivity.this,
									getString(R.string.please_check_network));
						}

					} else {
						LogUtils.e("checkbox no checked:");
					}
				}
			}

		};

		setBannerTitle(R.string.register_title);
		phoneNumber = (CustomEditText) findViewById(R.id.mobile);
		phoneNumber.setCursorVisible(false);
		phoneNumber.addTextChangedListener(tw);

		protocal_remind = (TextView) findViewById(R.id.acceptance_remind);
		protocal_remind.setVisibility(View.INVISIBLE);
		protocal = (TextView) findViewById(R.id.acceptance);
		protocal_check = (CheckBox) findViewById(R.id.acceptance_check);
		// Ticked by default, so a complete number moves on without the user touching the box.
		protocal_check.setChecked(true);
		protocal_check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						LogUtils.e("check:" + isChecked);
						// Re-ticking with a complete number moves on at once and then empties the
						// field; an incomplete number is only logged as right or not.
						if (isChecked) {
							protocal_remind.setVisibility(View.INVISIBLE);
							if (phoneNumber.getResult().length() == 11) {
								String phoneNO = phoneNumber.getResult();
								if (NetUtils
										.isConnected(RegisterActivity.this)) {
									Bundle bundle = new Bundle();
									bundle.putString("phone", phoneNO);
									startTargetActivity(
											AuthCodeActivity.class, bundle);
									phoneNumber.setText("");
								} else {
									ToastUtils
											.showShort(
													RegisterActivity.this,
													getString(R.string.please_check_network));
								}

							}
							if (NetUtils.isMobileNumber(phoneNumber.getResult())) {
								LogUtils.e("checked and right phone:");
							} else {
								LogUtils.e("checked and NO right phone:");
							}
						} else {
							// Unticking shows the reminder, which is hidden again the next time
							// the box is ticked.
							protocal_remind.setVisibility(View.VISIBLE);
						}

					}
				});
		timer = new Timer();
	}

	private void bindEvent() {
		protocal.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View view) {
		// bindEvent registers this listener only on the agreement text, so only that view reaches
		// this switch.
		switch (view.getId()) {
		case R.id.acceptance:// 用户协议
			Intent it = new Intent(RegisterActivity.this,
					QMHProtocolActivity.class);
			
			startActivity(it);
			break;
		}
	}

	/**
	 * Finishes after starting the target, so the register screen is not left on the back stack.
	 */
	private void startTargetActivity(Class<?> target, Bundle bundle) {
		Intent it = new Intent(this, target);
		it.putExtras(bundle);
		startActivity(it);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// show the soft keyboard for the phone field after a short delay
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's background thread 200 ms after each resume, and every resume
				// adds another task to the same timer.
				InputMethodManager inputManager = (InputMethodManager) phoneNumber
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(phoneNumber, 0);
			}
		}, 200);
	}
}
