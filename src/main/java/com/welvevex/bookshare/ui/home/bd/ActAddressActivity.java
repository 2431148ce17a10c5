/*
 * Collects a receiver's name and address for one step of an activity flow, then asks the server
 * which step comes next. onCreate reads actID, actStep and a GameAddrData extra. actType from that
 * data decides which of three form layouts initViews shows, and which views the shared fields
 * nameView, regionView and addressView point to. Pressing next runs the matching validator, which
 * builds a GameAddrData and passes it to getNextStep. That either sends the user to login or
 * starts a request whose result arrives in networkCallback. A positive next step is routed by
 * goNextStep to the screen for that step number; otherwise the user returns to the main screen.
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

public class ActAddressActivity extends WheelBaseActivity implements View.OnClickListener,
		NetworkUtils.NetworkCallbackInterface {

	/**
	 * Chooses which school_type file the class picker loads.
	 */
	private int schoolType;
	private EditText nameView;
	private TextView schoolClassView;
	private TextView regionView;
	private EditText addressView;
	private View regionItemView;
	private View schoolClassItem;
	private View next;
	private long actID;
	/**
	 * Form type from the address data: 1, 2 or 3 each select one layout; goNextStep may overwrite
	 * it from a reply.
	 */
	private int actType;
	/**
	 * 0 disables the region and address views. Only 1 attaches the region picker and makes the
	 * validators take region values from the wheels.
	 */
	private int actEditable;
	/**
	 * Step number sent with the next-step request; it defaults to 3 when the extra is absent.
	 */
	private int actStep;
	private String actName;
	private String actProvince;
	private String actCity;
	private String actRegion;
	private String actAddr;
	/**
	 * Read once in onCreate; 0 makes next open the login screen instead of sending a request.
	 */
	private int userID;
	
	/**
	 * Passed to setActivityTag; initViews replaces it with a per-type value.
	 */
	private String ACTIVITY_TAG = "001001005005";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_address);

		userID = UserManager.Instance().getUserId();
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			actID = extra.getLong("actID", 0);
			actStep = extra.getInt("actStep", 3);
		}
		GameAddrData data = getIntent().getParcelableExtra("actData");
		if (data != null) {
			actType = data.addrtype;
			schoolType = data.schooltype;
			actName = data.name;
			actProvince = data.getProvince;
			actCity = data.getCity;
			actRegion = data.region;
			actAddr = data.address;
			actEditable = data.editable;
		}

		baseInitViews();
		initViews();
		bindEvent();
	}

	private void initViews() {
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
		next = findViewById(R.id.next);
		View schoolParent = findViewById(R.id.schoolParent);
		View companyParent = findViewById(R.id.companyParent);
		View districtParent = findViewById(R.id.districtParent);
		schoolClassItem = findViewById(R.id.schoolClassItem);
		schoolClassView = (TextView) findViewById(R.id.schoolClass);
		EditText schoolNameView = (EditText) findViewById(R.id.studentName);
		View schoolRegionItem = findViewById(R.id.schoolRegionItem);
		TextView schoolRegionView = (TextView) findViewById(R.id.schoolRegion);
		EditText schoolAddressView = (EditText) findViewById(R.id.schoolAddress);
		EditText companyNameView = (EditText) findViewById(R.id.employeeName);
		View companyRegionItem = findViewById(R.id.companyRegionItem);
		TextView companyRegionView = (TextView) findViewById(R.id.companyRegion);
		EditText companyAddressView = (EditText) findViewById(R.id.companyAddress);
		EditText districtNameView = (EditText) findViewById(R.id.residentName);
		View districtRegionItem = findViewById(R.id.districtRegionItem);
		TextView districtRegionView = (TextView) findViewById(R.id.districtRegion);
		EditText districtAddressView = (EditText) findViewById(R.id.districtAddress);

		// All three layouts start hidden, and only the one matching actType is made visible at the
		// end, so the shared field references point at the visible form.
		schoolParent.setVisibility(View.GONE);
		companyParent.setVisibility(View.GONE);
		districtParent.setVisibility(View.GONE);

		View parent = null;
		int barTitle = 0;
		if (actType == 1) {
			// 学校类型
			barTitle = R.string.school;
			parent = schoolParent;
			nameView = schoolNameView;
			regionItemView = schoolRegionItem;
			regionView = schoolRegionView;
			addressView = schoolAddressView;
			ACTIVITY_TAG = "001001005006";
		} else if (actType == 2) {
			// 单位类型
			barTitle = R.string.company;
			parent = companyParent;
			nameView = companyNameView;
			regionItemView = companyRegionItem;
			regionView = companyRegionView;
			addressView = companyAddressView;
			ACTIVITY_TAG = "001001005005";
		} else if (actType == 3) {
			barTitle = R.string.district;
			parent = districtParent;
			nameView = districtNameView;
			regionItemView = districtRegionItem;
			regionView = districtRegionView;
			addressView = districtAddressView;
			ACTIVITY_TAG = "001001005007";
		}
		setActivityTag(ACTIVITY_TAG);
		// The banner prefers the activity name and falls back to the type's title string.
		if (!actName.equals("")) {
			setBannerTitle(actName);
		} else {
			setBannerTitle(barTitle);
		}
		if (!actProvince.equals("") || !actCity.equals("") || !actRegion.equals("")) {
			// Province, city and region are joined with no separator into one line of text.
			regionView.setText(actProvince + actCity + actRegion);
		}
		if (!actAddr.equals("")) {
			addressView.setText(actAddr);
		}
		// Locked data is shown but cannot be edited; bindEvent then also skips the region picker.
		if (actEditable == 0) {
			regionView.setEnabled(false);
			addressView.setEnabled(false);
		}
		parent.setVisibility(View.VISIBLE);
	}

	private void bindEvent() {
		back_btn.setOnClickListener(this);
		schoolClassItem.setOnClickListener(this);
		// Only an editable form opens the picker on a region tap; otherwise the region cases in
		// onClick are never reached.
		if (actEditable == 1) {
			regionItemView.setOnClickListener(this);
		}
		next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			if (actType == 1) {
				schoolNext();
			} else if (actType == 2) {
				companyNext();
			} else if (actType == 3) {
				districtNext();
			}
			break;
		case R.id.schoolClassItem:
			// For example, schoolType 2 loads "xml/school_type_2.xml" with two wheel levels, grade
			// and class, and the choice is shown in schoolClassView.
			String classArray = "xml/school_type_" + schoolType + ".xml";
			initWheelDatas(classArray, "grade", "class", "");
			initPopupWindow(schoolClassView, 0);
			showPopupWindow(v);
			KeyBoardUtils.closeKeybord(nameView, this);
			break;
		case R.id.schoolRegionItem:
		case R.id.districtRegionItem:
		case R.id.companyRegionItem:
			// All three region rows share one three-level picker, whose choice is written into
			// regionView, the row of the visible form.
			String fileName = "province_data.xml";
			initWheelDatas(fileName, "province", "city", "district");
			initPopupWindow(regionView);
			showPopupWindow(v);
			break;
		case R.id.back_btn:
			onBackPressed();
			break;
		}
	}


	/**
	 * Checks class, name, region and address in that order. The first empty one gets a toast and
	 * focus, and nothing is sent until all are filled and the device is online.
	 */
	private void schoolNext() {
		String schoolClass = schoolClassView.getText().toString().trim();
		String name = nameView.getText().toString().trim();
		String region = regionView.getText().toString().trim();
		String address = addressView.getText().toString().trim();

		if (schoolClass.equals("")) {
			ToastUtils.showShort(this, R.string.need_school_class);
			schoolClassView.requestFocus();
		} else if (name.equals("")) {
			ToastUtils.showShort(this, R.string.need_name);
			nameView.requestFocus();
		} else if (region.equals("")) {
			ToastUtils.showShort(this, R.string.need_region);
			regionView.requestFocus();
		} else if (address.equals("")) {
			ToastUtils.showShort(this, R.string.need_address);
			addressView.requestFocus();
		} else if (NetUtils.isConnected(this)) {
			GameAddrData data = new GameAddrData();
			// The phone number comes from shared preferences, with a fixed fallback when none is
			// stored.
			data.mobile = (String) SPUtils.get(this, "mobile", "13800138000");
			data.grade = schoolClass;
			data.recvname = name;
			// When editable, the region comes from the wheel selections rather than the displayed
			// text, and the typed address is sent. Otherwise the values received with the intent
			// are sent back together with the address type.
			if (actEditable == 1) {
				data.getProvince = getSelectFirstWheel();
				data.getCity = getSelectSecondWheel();
				data.region = getSelectThirdWheel();
				data.address = address;
			} else {
				data.getProvince = actProvince;
				data.getCity = actCity;
				data.region = actRegion;
				data.address = actAddr;
				data.addrtype = actType;
			}

			getNextStep(actID, actStep, data);
		} else {
			ToastUtils.showShort(this, R.string.please_check_network);
		}
	}
	
	/**
	 * Same checks and payload as schoolNext, without the class field.
	 */
	private void companyNext() {
		String name = nameView.getText().toString().trim();
		String region = regionView.getText().toString().trim();
		String address = addressView.getText().toString().trim();

		if (name.equals("")) {
			ToastUtils.showShort(this, R.string.need_name);
			nameView.requestFocus();
		} else if (region.equals("")) {
			ToastUtils.showShort(this, R.string.need_region);
			regionView.requestFocus();
		} else if (address.equals("")) {
			ToastUtils.showShort(this, R.string.need_address);
			addressView.requestFocus();
		} else if (NetUtils.isConnected(this)) {
			GameAddrData data = new GameAddrData();
			data.mobile = (String) SPUtils.get(this, "mobile", "13800138000");
			data.recvname = name;
			if (actEditable == 1) {
				data.getProvince = getSelectFirstWheel();
				data.getCity = getSelectSecondWheel();
				data.region = getSelectThirdWheel();
				data.address = address;
			} else {
				data.getProvince = actProvince;
				data.getCity = actCity;
				data.region = actRegion;
				data.address = actAddr;
				data.addrtype = actType;
			}

			getNextStep(actID, actStep, data);
		} else {
			ToastUtils.showShort(this, R.string.please_check_network);
		}
	}
	
	/**
	 * Same steps as companyNext, used for type 3.
	 */
	private void districtNext() {
		String name = nameView.getText().toString().trim();
		String region = regionView.getText().toString().trim();
		String address = addressView.getText().toString().trim();

		if (name.equals("")) {
			ToastUtils.showShort(this, R.string.need_name);
			nameView.requestFocus();
		} else if (region.equals("")) {
			ToastUtils.showShort(this, R.string.need_region);
			regionView.requestFocus();
		} else if (address.equals("")) {
			ToastUtils.showShort(this, R.string.need_address);
			addressView.requestFocus();
		} else if (NetUtils.isConnected(this)) {
			GameAddrData data = new GameAddrData();
			data.mobile = (String) SPUtils.get(this, "mobile", "13800138000");
			data.recvname = name;
			if (actEditable == 1) {
				data.getProvince = getSelectFirstWheel();
				data.getCity = getSelectSecondWheel();
				data.region = getSelectThirdWheel();
				data.address = address;
			} else {
				data.getProvince = actProvince;
				data.getCity = actCity;
				data.region = actRegion;
				data.address = actAddr;
				data.addrtype = actType;
			}

			getNextStep(actID, actStep, data);
		} else {
			ToastUtils.showShort(this, R.string.please_check_network);
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("type", 0);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Without a user ID, the login screen receives from 8 plus actID and actStep, and this screen
	 * closes. With one, a loading state starts and the answer arrives in networkCallback.
	 */
	private void getNextStep(long actID, int actStep, GameAddrData data) {
		if (userID == 0) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("from", 8);
			intent.putExtra("actID", actID);
			intent.putExtra("actStep", actStep);
			startActivity(intent);
			finish();
		} else {
			startLoad();
			NetworkUtils network = new JAPNetworkUtils();
			network.setNetworkCallback(this);
			network.nextStep(userID, actID, actStep, null, 0L, data);
		}
	}

	@Override
	public void networkCallback(CommunicationData mCommunicationData) {
		loadSuccess();
		NextAct nextData = null;
		try {
			if (mCommunicationData.error == 0) { // 连接成功
				nextData = (NextAct) mCommunicationData.get(); // 获取下一步返回数据
				if (nextData != null) {
					if (nextData != null && nextData.errCode == 0
							&& nextData.results != null) {
						// A positive step moves on. Values 0, -1, -2 and -3 each have their own
						// toast, other non-positive values show the unknown-error toast, and all
						// of them return to the main screen.
						int nextStep = nextData.results.nextstep;
						if (nextStep > 0) {
							GameAddrData addrData = nextData.results.addrdata;
							goNextStep(actID, nextStep, addrData);
						} else {
							// 错误代码
							switch (nextStep) {
							case 0:
								ToastUtils.showShort(this,
										R.string.act_re_join);
								break;
							case -1:
								ToastUtils.showShort(this,
										R.string.act_reach_max);
								break;
							case -2:
								ToastUtils.showShort(this,
										R.string.act_not_start);
								break;
							case -3:
								ToastUtils.showShort(this, R.string.act_finished);
								break;
							default:
								ToastUtils.showShort(this,
										R.string.act_unkonw_error);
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
				} else {
					ToastUtils.showShort(this, R.string.commit_failed);
				}

			} else if (mCommunicationData.error == 500) {
				ToastUtils.showShort(this, R.string.tip_network_overtime);
			} else if (mCommunicationData.error == 501) {
				ToastUtils.showShort(this, R.string.tip_server_error);
			} else {
				ToastUtils.showShort(this, R.string.no_data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showShort(this, R.string.act_unkonw_error);
		}
		Launcher.INSTANCE.LOG(nextData);
	}

	/**
	 * Maps a step number to its screen: 88 intro, 4 info, 3 address, 1 books, 2 code, 99 summary.
	 * The new screen receives actID, the step as actStep and the address data as actData, which is
	 * what onCreate here reads when this class is reopened.
	 */
	private void goNextStep(long actID, int nextStep, GameAddrData addrData) {
		Class<?> class_activity = null;
		switch (nextStep) {
		case 88: // 介绍页面
			class_activity = ActIntroActivity.class;
			break;
		case 4: // 信息页面
			class_activity = ActInfoActivity.class;
			break;
		case 3: // 地址页面
			// The address type comes from the reply when present; otherwise the current form type
			// is kept. Type 0 picks the online address screen; for example, a reply with addrtype
			// 2 reopens this class with the company form.
			if (addrData != null) {
				actType = addrData.addrtype;
			}
			if (actType == 0) {
				class_activity = ActOnlineAddressActivity.class;
			} else {
				class_activity = ActAddressActivity.class;
			}
			break;
		case 1: // 图书页面
			class_activity = ActBooksActivity.class;
			break;
		case 2: // 条码页面
			class_activity = ActCodeActivity.class;
			break;
		case 99: // 摘要页面
			class_activity = ActSummaryActivity.class;
			break;
		default:
			break;
		}
		Intent intent = new Intent(this, class_activity);
		intent.putExtra("actID", actID);
		intent.putExtra("actStep", nextStep);
		intent.putExtra("actData", addrData);
		startActivity(intent);
		finish();
	}
}
