/*
 * Collects a school, a grade and a child's name for an activity sign-up and submits them. onCreate
 * reads the activity id from the intent and, when online, builds a school search request; onSearch
 * fills schoolArrays, which the school picker wheel shows. signUp validates the fields and the
 * school/grade pairing before add builds the save request. onAdd reports the server result in a
 * dialog that returns to MainActivity. search and add only build requests here; posting them and
 * calling onSearch and onAdd is left to a subclass such as JAPSchoolAddressActivity.
 */
package com.welvevex.bookshare.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalravo.im.base.UserManager;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.util.CustomDialog;
import com.welvevex.bookshare.util.KeyBoardUtils;
import com.welvevex.bookshare.util.NetUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.wheel.WheelBaseActivity;
import com.selmetix.addr.SaveAddrRequest;
import com.selmetix.addr.SearchAddr;
import com.selmetix.addr.SearchAddrRequest;
import com.selmetix.customizedata.Launcher;
import com.selmetix.login.ErrorCode1;
import com.selmetix.ui.CommunicationData;

/**
 * 报名，报名地址页面
 */
public class SchoolAddressActivity extends WheelBaseActivity implements
		View.OnClickListener {
	/**
	 * Stays null until a successful search returns a school list.
	 */
	private String[] schoolArrays;
	private View schoolNameItem;
	private View schoolClassItem;
	private TextView schoolNameView;
	private TextView schoolClassView;
	private View sign_up;
	/** 选择的学校名称 */
	private String schoolName;
	/** 选择的年级 */
	private String schoolClass;
	/** 孩子姓名 */
	private String studentName;
	/** 活动编号 */
	private long actID;

	private EditText studentNameView;

	private int userID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_address);
		userID = UserManager.Instance().getUserId();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Defaults to 0 when the extra is absent; search and add send it as ActID.
			actID = bundle.getLong("actID", 0);
		}
		baseInitViews();
		initViews();
		bindEvent();
		// 如果连接到网络，则从网络获取学校列表
		if (NetUtils.isConnected(this)) {
			// When offline no search is made, so schoolArrays stays null for the school picker.
			search();
		}

	}

	private void initViews() {
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
		schoolNameItem = findViewById(R.id.schoolNameItem);
		schoolClassItem = findViewById(R.id.schoolClassItem);
		schoolNameView = (TextView) findViewById(R.id.schoolName);
		schoolClassView = (TextView) findViewById(R.id.schoolClass);
		studentNameView = (EditText) findViewById(R.id.studentName);
		sign_up = findViewById(R.id.sign_up);
		setBannerTitle(R.string.bd_school_title);
	}

	private void bindEvent() {
		back_btn.setOnClickListener(this);
		schoolNameItem.setOnClickListener(this);
		schoolClassItem.setOnClickListener(this);
		sign_up.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.schoolNameItem:
			// Each open reloads the first wheel from schoolArrays, shows the popup anchored to the
			// tapped row, and hides the keyboard opened by the name field.
			initSchoolData(schoolArrays);
			initPopupWindow(schoolNameView);
			showPopupWindow(view);
			KeyBoardUtils.closeKeybord(studentNameView, this);
			break;
		case R.id.schoolClassItem:
			// Grade choices come from the file school_class_data.xml rather than from the search
			// response.
			initWheelDatas("school_class_data.xml",
					"type", "grade",
					"class");
			initPopupWindow(schoolClassView);
			showPopupWindow(view);
			KeyBoardUtils.closeKeybord(studentNameView, this);
			break;
		case R.id.sign_up:
			signUp();
			break;
		case R.id.back_btn:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	private void signUp() {
		// The fields are refreshed from the views here, so add, which reads schoolName,
		// schoolClass and studentName, sends exactly what passed these checks.
		schoolName = schoolNameView.getText().toString().trim();
		schoolClass = schoolClassView.getText().toString().trim();
		studentName = studentNameView.getText().toString().trim();
		// Checks run in order and stop at the first failure: empty school, empty grade, empty
		// child name, mismatched school type, then no network.
		if (schoolName.equals("")) {
			ToastUtils.showShort(this, R.string.need_school_name);
			schoolNameView.requestFocus();
		} else if (schoolClass.equals("")) {
			ToastUtils.showShort(this, R.string.need_school_class);
			schoolClassView.requestFocus();
		} else if (studentName.equals("")) {
			ToastUtils.showShort(this, R.string.need_student_name);
			studentNameView.requestFocus();
		} else if (!schoolTypeMatched()) {
			showErrorDialog();
		} else if (NetUtils.isConnected(this)) {
			add();
		} else {
			ToastUtils.showShort(this, R.string.please_check_network);
		}
	}

	/**
	 * 小学选小学，幼儿园选幼儿园
	 */
	private boolean schoolTypeMatched() {
		// Example: grade 小学一年级 with school 实验学校 passes through the 学校 branch; grade 幼儿园大班 passes
		// only if the school name contains 幼儿园; a grade containing neither 小学 nor 幼儿园 always
		// fails.
		String school = "学校", primarySchool = "小学", kinderGarten = "幼儿园";
		if ((schoolClass.contains(kinderGarten) && schoolName
				.contains(kinderGarten))
				|| (schoolClass.contains(primarySchool) && (schoolName
						.contains(primarySchool) || schoolName
						.contains(school)))) {
			return true;
		}
		return false;
	}

	private void showErrorDialog() {
		final CustomDialog dialog = new CustomDialog(this,
				getString(R.string.sign_up_error),
				getString(R.string.sign_up_confirm));
		dialog.setChooseDialogInterfaceMsg(new CustomDialog.ChooseDialogInterfaceMsg() {
			@Override
			public void chooseType(int type) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		Intent it = new Intent(this, MainActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("refresh", 1);
		startActivity(it);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 returns a school name and code 1 a grade; a result without RESULT_OK or
		// without extras changes nothing.
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				switch (requestCode) {
				case 0:
					schoolName = bundle.getString("schoolName");
					schoolNameView.setText(schoolName);
					break;
				case 1:
					schoolClass = bundle.getString("schoolClass");
					schoolClassView.setText(schoolClass);
					break;
				default:
					break;
				}
			}
		}
	}

	private void initSchoolData(String[] schoolArrays) {
		setmFirstWheelName("");
		setmSecondWheelName("");
		setmThirdWheelName("");
		setmFirstWheelDatas(schoolArrays);
	}

	private void initData(SearchAddr.SchoolInfo[] schoolInfoList) {
		int count = schoolInfoList.length;
		// An empty list gives a zero-length array, which replaces any earlier list.
		schoolArrays = new String[count];
		for (int i = 0; i < count; i++) {
			schoolArrays[i] = schoolInfoList[i].schoolName;
		}
	}

	public CommunicationData search() {
		startLoad();
		SearchAddrRequest lbr = new SearchAddrRequest();
		lbr.appType = 3;
		lbr.params.ActID = actID;

		return new CommunicationData(lbr);
	}

	public void onSearch(CommunicationData cd) {
		// Called before any check, so the loading state started in search ends for every reply.
		loadSuccess();
		SearchAddr lb = null;
		try {
			lb = (SearchAddr) cd.get();
			// Only a reply with errCode 0 and a non-null school list updates schoolArrays;
			// otherwise the previous list is kept silently, and only an exception such as a failed
			// cast shows the no-data toast.
			if (lb != null && lb.errCode == 0) {
				if (lb.results != null && lb.results.schoolInfoList != null) {
					initData(lb.results.schoolInfoList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showShort(this, R.string.no_data);
		}

		Launcher.INSTANCE.LOG(lb);
	}

	public CommunicationData add() {
		// Must follow signUp, which fills the three fields read below.
		startLoad();
		SaveAddrRequest lbr = new SaveAddrRequest();
		lbr.appType = 3;
		lbr.params.UserID = userID;
		lbr.params.ActID = actID;
		lbr.params.Grade = schoolClass;
		lbr.params.SchoolName = schoolName;
		lbr.params.StudentName = studentName;

		return new CommunicationData(lbr);
	}

	public void onAdd(CommunicationData cd) {
		loadSuccess();
		ErrorCode1 lb = null;
		try {

			// A non-zero transport error ends handling before the payload is read: 500 shows the
			// timeout tip, 501 the server error tip, and any other value the no-data tip.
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

			lb = (ErrorCode1) cd.get();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null or unreadable payload counts as a failed commit; errCode 0 shows the success
		// dialog, 307 the sign_up_again dialog, and anything else the failure toast.
		if (lb == null) {
			ToastUtils.showShort(this, R.string.commit_failed);
		} else {
			Launcher.INSTANCE.LOG(lb);
			if (lb != null) {
				if (lb.errCode == 0) {
					showPromptDialog(R.string.sign_up_success);
				} else if (lb.errCode == 307) {
					showPromptDialog(R.string.sign_up_again);
				} else {
					ToastUtils.showShort(this, R.string.commit_failed);
				}
			}
		}
	}

	private void showPromptDialog(int promptId) {
		final CustomDialog dialog = new CustomDialog(this,
				getString(promptId), getString(R.string.sign_up_confirm));
		dialog.setChooseDialogInterfaceMsg(new CustomDialog.ChooseDialogInterfaceMsg() {
			@Override
			public void chooseType(int type) {
				// Whatever button is chosen, the user returns to MainActivity with refresh set to
				// 1 and the activities above it cleared, the same route as onBackPressed.
				Intent it = new Intent(SchoolAddressActivity.this,
						MainActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.putExtra("refresh", 1);
				startActivity(it);
				finish();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
