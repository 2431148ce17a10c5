/*
 * Collects a delivery address for one step of an activity and submits it to move on to the next
 * step. The screen has three groups of toggles: address type, delivery days and time of day.
 * onClick and the clear helpers keep those groups consistent, and a region picker popup comes from
 * the wheel base class. sureGoodsAddress checks the text fields in order and builds a GameAddrData
 * from them. getNextStep then either sends the user to login or posts the step over the network.
 * networkCallback reads the returned next step, and goNextStep opens the screen for it and
 * finishes this one.
 */
package com.welvevex.bookshare.ui.home.bd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalravo.im.base.UserManager;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.ui.home.ActInfoActivity;
import com.welvevex.bookshare.util.JAPNetworkUtils;
import com.welvevex.bookshare.util.KeyBoardUtils;
import com.welvevex.bookshare.util.NetUtils;
import com.welvevex.bookshare.util.NetworkUtils;
import com.welvevex.bookshare.util.SPUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.wheel.WheelBaseActivity;
import com.selmetix.act.GameAddrData;
import com.selmetix.act.NextAct;
import com.selmetix.customizedata.Launcher;
import com.selmetix.ui.CommunicationData;

public class ActOnlineAddressActivity extends WheelBaseActivity implements View.OnClickListener, NetworkUtils.NetworkCallbackInterface {

	/**
	 * Tag passed to setActivityTag in initViews.
	 */
	private String ACTIVITY_TAG = "001001005008";
	/**
	 * Activity and step identifiers from the launch extras; both are forwarded to login or to the
	 * next-step request.
	 */
	private long actID;
	private int actStep;
	/**
	 * Zero means no logged-in user, and then getNextStep sends the user to login instead of
	 * submitting.
	 */
	private long userID; // 用户ID
	private View address_company; // 公司地址
	private View address_family; // 家庭地址
	private View week_day; // 周一到周五
	private View rest_day; // 周六到周日
	private View all_day;// 每天
	private View time_morning;// 上午
	private View time_afternoon;// 下午
	private View time_evening;// 晚上
	private EditText phone_number;// 手机号码
	private EditText delivery_receiver;// 收货人
	private TextView region;// 所在地区
	private EditText detail_address;// 详细地址
	private View sure_goods_address;// 发送
	/**
	 * Refreshed from the text fields on each submit in sureGoodsAddress.
	 */
	private String mobile;// 手机号码
	private String receiver;// 收货人
	private String address;// 具体地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_address);
		
		// Read once here; getNextStep relies on this value.
		userID = UserManager.Instance().getUserId();
		
		Bundle bundle = getIntent().getExtras();
		// Without extras, actID and actStep stay at their field default of zero. With extras, a
		// missing step falls back to 3, the address step that goNextStep maps to this screen.
		if (bundle != null) {
			actID = bundle.getLong("actID", 0);
			actStep = bundle.getInt("actStep", 3);
		}
		
		// baseInitViews runs before initViews, which uses the inherited back_btn.
		baseInitViews();
		initViews();
		bindEvent();
	}

	private void initViews() {
		setActivityTag(ACTIVITY_TAG);
		setBannerTitle(R.string.delivery_address);
		
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);

		address_company = findViewById(R.id.address_company);
		address_family = findViewById(R.id.address_family);
		week_day = findViewById(R.id.week_day);
		rest_day = findViewById(R.id.rest_day);
		all_day = findViewById(R.id.all_day);
		time_morning = findViewById(R.id.time_morning);
		time_afternoon = findViewById(R.id.time_afternoon);
		time_evening = findViewById(R.id.time_evening);
		// Default choice is company address, weekdays and afternoon, the same state a tap on
		// address_company restores.
		address_company.setSelected(true);
		week_day.setSelected(true);
		time_afternoon.setSelected(true);
		phone_number = (EditText) findViewById(R.id.phone_number);
		delivery_receiver = (EditText) findViewById(R.id.receiver);
		region = (TextView) findViewById(R.id.region);
		detail_address = (EditText) findViewById(R.id.detail_address);
		sure_goods_address = findViewById(R.id.sure_goods_address);
		
		// Prefills the phone field with the value stored under "mobile", or empty when none is
		// saved.
		mobile = (String) SPUtils.get(this, "mobile", "");
		
		phone_number.setText(mobile);
	}

	private void bindEvent() {
		back_btn.setOnClickListener(this);
		region.setOnClickListener(this);
		address_company.setOnClickListener(this);
		address_family.setOnClickListener(this);
		week_day.setOnClickListener(this);
		rest_day.setOnClickListener(this);
		all_day.setOnClickListener(this);
		time_morning.setOnClickListener(this);
		time_afternoon.setOnClickListener(this);
		time_evening.setOnClickListener(this);
		sure_goods_address.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.region:
			// Hides the keyboard before the region wheel popup opens, filled from province, city
			// and district data.
			KeyBoardUtils.closeKeybord(detail_address, this);
			
			initWheelDatas("province_data.xml", "province" , "city", "district");
			// 初始化popup
			initPopupWindow(region);
			// 显示popup
			showPopupWindow(v);
			break;
		case R.id.back_btn:
			// Back also hides the keyboard; onBackPressed then returns to MainActivity.
			KeyBoardUtils.closeKeybord(detail_address, this);
			onBackPressed();
			break;
		case R.id.sure_goods_address:
			sureGoodsAddress();
			break;
		case R.id.address_company:
			// The clear runs first, so the check below always passes and each tap resets every
			// group to company, weekdays and afternoon.
			clearAllSelected();
			if (!address_company.isSelected()) {
				address_company.setSelected(true);
				week_day.setSelected(true);
				time_afternoon.setSelected(true);
			}
			break;
		case R.id.address_family:
			// The clear runs first, so each tap resets every group to family, weekend and
			// afternoon.
			clearAllSelected();
			if (!address_family.isSelected()) {
				address_family.setSelected(true);
				rest_day.setSelected(true);
				time_afternoon.setSelected(true);
			}
			break;
		case R.id.week_day:
			// Coming from all-day, where all three time slots are on, the time group collapses
			// back to afternoon. Coming from weekend, the chosen time slot is kept.
			if (!week_day.isSelected()) {
				if (!rest_day.isSelected()) {
					clearDateSelected();
					week_day.setSelected(true);
					clearTimeSelected();
					time_afternoon.setSelected(true);
				} else {
					clearDateSelected();
					week_day.setSelected(true);
				}
			}
			break;
		case R.id.rest_day:
			// Mirror of week_day: switching from weekdays keeps the time slot, while switching
			// from all-day resets time to afternoon.
			if (week_day.isSelected()) {
				clearDateSelected();
				rest_day.setSelected(true);
			} else if (!rest_day.isSelected()) {
				clearDateSelected();
				rest_day.setSelected(true);
				clearTimeSelected();
				time_afternoon.setSelected(true);
			}
			break;
		case R.id.all_day:
			// All-day turns on every time slot; while it stays selected, the single-slot taps
			// below are ignored.
			clearDateSelected();
			all_day.setSelected(true);
			time_morning.setSelected(true);
			time_afternoon.setSelected(true);
			time_evening.setSelected(true);
			break;
		case R.id.time_morning:
			// Outside all-day mode the time slots are exclusive: clear them, then select the
			// tapped one.
			if (!all_day.isSelected()) {
				clearTimeSelected();
				time_morning.setSelected(true);
			}
			break;
		case R.id.time_afternoon:
			if (!all_day.isSelected()) {
				clearTimeSelected();
				time_afternoon.setSelected(true);
			}
			break;
		case R.id.time_evening:
			if (!all_day.isSelected()) {
				clearTimeSelected();
				time_evening.setSelected(true);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes to MainActivity with type 0, clearing activities above it, rather than to the
		// previous screen.
		Intent intent = new Intent(this, MainActivity.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    intent.putExtra("type", 0);
		startActivity(intent);
		finish();
	}
	
	private void sureGoodsAddress() {
		// Checks run in the order mobile, receiver, region, detail; only the first empty one is
		// reported and focused.
		mobile = phone_number.getText().toString().trim();
		receiver = delivery_receiver.getText().toString().trim();
		address = detail_address.getText().toString().trim();
		
		if (mobile.equals("")) { // 手机号码为空
			ToastUtils.showShort(this, R.string.need_phone_number);
			phone_number.requestFocus();
		} else if (receiver.equals("")) { // 收货人为空
			ToastUtils.showShort(this, R.string.need_receiver);
			delivery_receiver.requestFocus();
		} else if (region.getText().toString().trim().equals("")) { // 省市为空
			ToastUtils.showShort(this, R.string.need_region);
			KeyBoardUtils.closeKeybord(detail_address, this);
			
			initWheelDatas("province_data.xml", "province" , "city", "district");
			// 初始化popup
			initPopupWindow(region);
			// 显示popup
			showPopupWindow(region);
			
			detail_address.requestFocus();
		} else if (address.equals("")) { // 具体地址
			ToastUtils.showShort(this, R.string.need_detail_address);
			KeyBoardUtils.openKeybord(detail_address, this);
			detail_address.requestFocus();
		} else { // 发送数据
			KeyBoardUtils.closeKeybord(detail_address, this);
			// When offline nothing is sent and only a toast is shown.
			if (NetUtils.isConnected(this)) {
				// 发送数据
				GameAddrData addrData = new GameAddrData();
				addrData.mobile = mobile;
				addrData.recvname = receiver;
				// Province, city and district come from the wheel's current selection, not from
				// the region text.
				addrData.getProvince = getSelectFirstWheel();
				addrData.getCity = getSelectSecondWheel();
				addrData.region = getSelectThirdWheel();
				addrData.address = address;
				// Address type and delivery-day codes come from the toggle groups through
				// getAddressType and getDeliveryDate.
				addrData.addrtype = getAddressType();
				addrData.recvtype = getDeliveryDate();
				
				getNextStep(actID, actStep, addrData);
			} else {
				ToastUtils.showShort(this, R.string.please_check_network);
			}
		}
	}
	
	private void clearAllSelected() {
		clearAddressSelected();
		clearDateSelected();
		clearTimeSelected();
	}
	
	private void clearAddressSelected() {
		address_company.setSelected(false);
		address_family.setSelected(false);
	}
	
	private void clearDateSelected() {
		week_day.setSelected(false);
		rest_day.setSelected(false);
		all_day.setSelected(false);
	}
	
	private void clearTimeSelected() {
		time_morning.setSelected(false);
		time_afternoon.setSelected(false);
		time_evening.setSelected(false);
	}
	
	/**
	 * Returns 0 for company and 1 for family, the only other address toggle.
	 */
	private int getAddressType() {
		int type = 0;
		if (address_company.isSelected()) {
			type = 0;
		} else {
			type = 1;
		}
		return type;
	}
	
	/**
	 * Returns 0 for weekdays, 1 for weekend and 2 otherwise. Since the click handling keeps one
	 * date toggle selected, 2 means all-day. The time-of-day toggles are not encoded here.
	 */
	private int getDeliveryDate() {
		int date = 0;
		if (week_day.isSelected()) {
			date = 0;
		} else if (rest_day.isSelected()) {
			date = 1;
		} else {
			date = 2;
		}
		return date;
	}
	
	private void getNextStep(long actID, int actStep, GameAddrData addrData) {
		// Not logged in: pass the activity and step to login with source 8, then close. Otherwise
		// show loading and post the address; networkCallback receives the reply.
		if (userID == 0) {
			// 未登录，去登录
			Intent login = new Intent(this, LoginActivity.class);
			login.putExtra("from", 8);
			login.putExtra("actID", actID);
			login.putExtra("actStep", actStep);
			startActivity(login);
			finish();
		} else { // 已经登录
			startLoad();
			
			NetworkUtils networkUtils = new JAPNetworkUtils();
			networkUtils.setNetworkCallback(this);
			networkUtils.nextStep(userID, actID, actStep, null, 0, addrData);
		}
		
	}

	@Override
	public void networkCallback(CommunicationData cd) {
		// Ends the loading started in getNextStep before any result handling.
		loadSuccess();
		
		NextAct res = null;
		try {
			// Errors 500 and 501 get specific tips; any other non-zero error gets the no-data tip.
			if (cd.error != 0) {
				if (cd.error == 500) {
					ToastUtils.showShort(this, R.string.tip_network_overtime);
				} else if (cd.error == 501) {
					ToastUtils.showShort(this, R.string.tip_server_error);
				} else {
					ToastUtils.showShort(this, R.string.no_data);
				}
				// This early return and the one below skip the LOG call at the end.
				return;
			}
			res = (NextAct) cd.get();
			if (res == null) {
				ToastUtils.showShort(this, R.string.commit_failed);
				return;
			}
			if (res != null && res.errCode == 0 &&
					res.results != null) {
				// 搞定
				int nextstep = res.results.nextstep;
				// A positive step means continue, and the reply's address data travels on to the
				// next screen.
				if (nextstep > 0) {
					// 跳转
					GameAddrData addrData = res.results.addrdata;
					goNextStep(actID, nextstep, addrData);
				} else {
					// Zero or negative codes end the flow: show the matching tip, then return to
					// MainActivity. Example: nextstep -3 shows act_finished.
					switch (nextstep) {
					case -2:
						ToastUtils.showShort(this, R.string.act_not_start);
						break;
						
					case -3:
						ToastUtils.showShort(this, R.string.act_finished);
						break;
						
					case 0:
						ToastUtils.showShort(this, R.string.act_re_join);
						break;
						
					case -1:
						ToastUtils.showShort(this, R.string.act_reach_max);
						break;

					default:
						ToastUtils.showShort(this, R.string.act_unkonw_error);
						break;
					}
					Intent intent = new Intent(this, MainActivity.class);
				    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    intent.putExtra("type", 0);
				    startActivity(intent);
				    finish();
				}
			} else {
				ToastUtils.showShort(this, R.string.act_unkonw_error);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after a handled result or a caught exception, with res possibly null.
		Launcher.INSTANCE.LOG(res);
	}

	private void goNextStep(long actID, int nextstep, GameAddrData addrData) {
		Class<?> cls = null;
		// Step numbers map to screens, with 88 for intro and 99 for summary. For step 3 the
		// returned address type decides: 0, or no address data, reopens this screen, and anything
		// else opens ActAddressActivity.
		switch (nextstep) {
		case 1:
			cls = ActBooksActivity.class;
			break;
		case 2:
			cls = ActCodeActivity.class;
			break;
		case 3:
			int addrType = addrData == null ? 0 : addrData.addrtype;
			if (addrType == 0) {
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
		// The next screen gets the activity id, the new step and the address data as actData; this
		// screen then finishes.
		Intent mIntent = new Intent(this, cls);
		mIntent.putExtra("actID", actID);
		mIntent.putExtra("actStep", nextstep);
		Bundle mBundle = new Bundle();
		mBundle.putParcelable("actData", addrData);
		mIntent.putExtras(mBundle);
		startActivity(mIntent);
	    finish();
	}
}
