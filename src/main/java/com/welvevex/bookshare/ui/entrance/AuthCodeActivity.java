/*
 * Shows the phone number from the "phone" extra, takes a typed verification code and runs a
 * 60-second countdown that locks the resend button. onCreate calls baseInitViews, initViews and
 * bindEvent in that order because the countdown callbacks write to obtainCode and time, and
 * bindEvent uses back_btn, all of which the earlier calls set up. Typed input is checked against
 * the value SPUtils returns for the authcode key, and both back paths finish this screen and open
 * RegisterActivity.
 */
package com.welvevex.bookshare.ui.entrance;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.util.NetUtils;
import com.welvevex.bookshare.util.SPUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.view.CustomEditText;

import java.util.Timer;
import java.util.TimerTask;

public class AuthCodeActivity extends BaseActivity implements View.OnClickListener{

	private TimeCount countTime;
	private CustomEditText code;
	private TextView phoneNumber;
	private TextView time;
	private Button obtainCode;
	private Bundle bundle;
	private String phone;
	private String receivedCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authcode);
		bundle = getIntent().getExtras();
		if(bundle != null){
			phone = bundle.getString("phone");
		}
		baseInitViews();
		initViews();
		bindEvent();		
	}

	
	private TextWatcher textWatcher;
	private void initViews() {
		textWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Checks only when the editor reports current index 6; with a connection it
				// compares the result case-insensitively and warns only if it differs and is
				// exactly 4 characters long, otherwise it asks the user to check the network.
				if(code.getCurrentIndex() == 6){
					if(NetUtils.isConnected(AuthCodeActivity.this)){
						receivedCode = (String)SPUtils.get(AuthCodeActivity.this, KEY_AUTHCODE, "8888");//未保存时以8888作为校验值
						if(!receivedCode.equalsIgnoreCase(code.getResult()) && code.getResult().length() == 4){
							ToastUtils.showShort(AuthCodeActivity.this, getString(R.string.pleast_input_right_code));
						}
					}else{
						ToastUtils.showShort(AuthCodeActivity.this, getString(R.string.please_check_network));
					}
				}
			}
		};
		setBannerTitle(R.string.receive_code);
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
		
		code = (CustomEditText)findViewById(R.id.mobile);
		code.setCursorVisible(false);
		code.addTextChangedListener(textWatcher);
		
		phoneNumber = (TextView)findViewById(R.id.input_phone);
		phoneNumber.setText(phone);
		time = (TextView)findViewById(R.id.time);
		obtainCode = (Button)findViewById(R.id.obtain_code);
		obtainCode.setOnClickListener(this);
		
		// One-shot timer: after 200 ms it asks the input method to show the keyboard for the code
		// field, then cancels itself so the timer thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
			InputMethodManager inputManager = (InputMethodManager) code.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(code, 0);
			timer.cancel();
			}
			
		}, 200);
		
	}

	private void bindEvent() {
		back_btn.setOnClickListener(this);
		// 60000 ms in total with a tick every 1000 ms; each onTick disables the button, so the
		// user cannot request another code until onFinish.
		countTime = new TimeCount(60000, 1000);
		countTime.start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			finish();
			Intent it = new Intent(this, RegisterActivity.class);
			startActivity(it);
			break;
		// Greys the button and restarts the countdown before checking the network, so the lockout
		// applies even when offline.
		case R.id.obtain_code:
			obtainCode.setTextColor(getResources().getColor(R.color.obtaincode));
			obtainCode.setBackgroundColor(getResources().getColor(R.color.gray));
			countTime.start();
			if(!NetUtils.isConnected(this)){
				ToastUtils.showShort(this, getString(R.string.please_check_network));
			}
			break;
		}

	}

	@Override
	public void onBackPressed() {
		finish();
		Intent it = new Intent(this, RegisterActivity.class);
		startActivity(it);
	}
	
	private void startTargetActivity(Class<?> target,Bundle bundle){
		Intent it = new Intent(this,target);
		it.putExtras(bundle);
		startActivity(it);
		finish();
	}
	
	private static final String KEY_AUTHCODE = "authcode";
	
	class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			obtainCode.setClickable(true);
			time.setVisibility(View.INVISIBLE);
			obtainCode.setTextColor(getResources().getColor(R.color.white));
			obtainCode.setBackgroundColor(getResources().getColor(R.color.green));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			obtainCode.setClickable(false);
			time.setVisibility(View.VISIBLE);
			// Integer division truncates, e.g. 45500 ms left shows 45 followed by the seconds
			// string.
			time.setText(millisUntilFinished / 1000+ getString(R.string.second));
		}
		
	}
	
	private void saveCode(String code){
		// Writes to a preferences file named after KEY_AUTHCODE with the same key inside; commit
		// writes synchronously before returning.
		SharedPreferences sharedPreferences = getSharedPreferences(KEY_AUTHCODE, MODE_PRIVATE); 
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_AUTHCODE, code);
		editor.commit();
	}
	 
	@Override
	protected void onDestroy() {
		// Cancels the countdown so its callbacks stop touching this activity's views after it is
		// destroyed.
		if(countTime != null){
			countTime.cancel();
		}
		super.onDestroy();
	}
	
	
}
