/*
 * Lets the user pick a child's gender and a school/grade pair on wheels loaded from
 * xml/school_type.xml, saving both through SPUtils. Grade is one code holding the school type in
 * its thousands and the grade in the remainder, so the default 5001 maps to wheel indices 4 and 0.
 * For a positive user ID the values are also fetched from the server, and saving sends them back;
 * editType records which request is in flight so networkCallback knows whether to refresh the
 * wheels or close the screen.
 */
package com.welvevex.bookshare.ui.entrance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jalravo.im.base.UserManager;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.util.JAPNetworkUtils;
import com.welvevex.bookshare.util.NetworkUtils;
import com.welvevex.bookshare.util.SPUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.wheel.WheelBaseActivity;
import com.selmetix.act.ChildInfo;
import com.selmetix.customizedata.Launcher;
import com.selmetix.ui.CommunicationData;

public class ChildInfoActivity extends WheelBaseActivity implements View.OnClickListener,NetworkUtils.NetworkCallbackInterface {

	public static final int INVALID_GENDER 	= -1;	
	public static final int GENDER_GIRL 	= 0;
	public static final int GENDER_BOY 		= 1;
	public static final int DEFALUT_GRADE = 5001;
	
	public static final int OPT_SET 		= 0;
	public static final int OPT_GET 		= 1;
	
	private String ACTIVITY_TAG = "001001003009";
	private ImageView boy,girl;
	private int from;
	private int userID;
	private int gender = INVALID_GENDER;
	private int grade = DEFALUT_GRADE;
	private int editType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_info);
		userID = UserManager.Instance().getUserId();	
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			from = bundle.getInt("from",0);
		}
		baseInitViews();
		initViews();
		bindEvent();
	}

	private void initViews() {
		// A from value of 2 shows the back arrow and is the only case in which back closes the
		// screen.
		if(from == 2){
			back_btn.setImageResource(R.drawable.ic_common_arrow_back);
		}
		banner_right_btn.setText(R.string.save);
		banner_right_btn.setTextColor(getResources().getColor(R.color.theme_color));
		boy = (ImageView)findViewById(R.id.boy);
		girl = (ImageView)findViewById(R.id.girl);
		
		setActivityTag(ACTIVITY_TAG);
		setBannerTitle(R.string.child_info);
		String xmlFile = "xml/school_type.xml";
		initWheelDatas(xmlFile, "type", "grade", "");
		gender = (Integer)SPUtils.get(this, "childGender", INVALID_GENDER);
		grade = (Integer)SPUtils.get(this, "childGrade", DEFALUT_GRADE);
		setGender(gender);
		
		setUpWheels(schoolCodeToIndex(grade), gradeCodeToIndex(grade), 0);
		if(userID > 0){
			editType = OPT_GET;
			childInfo(editType);
		}

	}
	
	private void bindEvent() {
		back_btn.setOnClickListener(this);
		banner_right_btn.setOnClickListener(this);
		boy.setOnClickListener(this);
		girl.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.banner_right_btn:
			// Saving is refused until a gender has been picked, since gender starts as
			// INVALID_GENDER when nothing was stored.
			if(gender == INVALID_GENDER){
				ToastUtils.showShort(this, R.string.need_gender);
				return;
			}
			saveChildInfo();
			break;
		case R.id.boy:			
			setGender(GENDER_BOY);
			break;
		case R.id.girl:
			setGender(GENDER_GIRL);
			break;
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// With any other from value back is ignored, so the screen is left through saving.
		if(from == 2){
			finish();
		}
	}
	
	private void setGender(int gender){
		this.gender = gender;
		if(gender == GENDER_BOY){
			boy.setImageResource(R.drawable.boy_sle);
			girl.setImageResource(R.drawable.girl);
		}else if(gender == GENDER_GIRL){
			boy.setImageResource(R.drawable.boy);
			girl.setImageResource(R.drawable.girl_sle);
		}
	}
	
	private void saveChildInfo(){
		// The second wheel's code string is parsed into the combined grade code; a non-numeric
		// code would throw NumberFormatException.
		grade = Integer.valueOf(getmSecondWheelCode());
		SPUtils.put(this, "childGender", gender);	
		SPUtils.put(this, "childGrade", grade);
		// A user ID of 0 stays local: it opens MainActivity unless from is 2, then finishes; any
		// other ID sends an OPT_SET request and closing waits for its reply.
		if(userID == 0){
			if(from != 2){
				Intent it = new Intent(this,MainActivity.class);
				startActivity(it);
			}
			finish();
		}else{
			editType = OPT_SET;
			childInfo(editType);
		}
	}

	private int schoolCodeToIndex(int schoolCode){
		// For 3002, 3002/1000 - 1 gives index 2; any code below 2000 gives 0.
		int index = schoolCode/1000 - 1;
		if( index <= 0)
			index = 0;
		return index;
	}
	
	private int gradeCodeToIndex(int gradeCode){
		// For 3002, 3002%1000 - 1 gives index 1; a remainder of 0 or 1 gives 0.
		int index = gradeCode%1000 - 1;
		if(index <= 0)
			index = 0;
		return index;
	}
	
	
	private void childInfo(int editype){
		startLoad();
		NetworkUtils networkUtils = new JAPNetworkUtils();
		networkUtils.setNetworkCallback(this);
		networkUtils.childInfo(editype, userID, gender, grade);
	}


	@Override
	public void networkCallback(CommunicationData cd) {
		loadSuccess();
		ChildInfo ci = null;
		try{
			// Error 500 is reported as a timeout, 501 as a server error and any other nonzero code
			// as no data; these early returns, like the one for a null result, skip the log call
			// at the end.
			if(cd.error != 0){
				if(cd.error == 500){
					ToastUtils.showShort(this, R.string.tip_network_overtime);
				}else if(cd.error == 501){
					ToastUtils.showShort(this, R.string.tip_server_error);
				}else{
					ToastUtils.showShort(this, R.string.no_data);
				}
				return;
			}
			ci = (ChildInfo)cd.get();
			if(ci == null){
				ToastUtils.showShort(this, R.string.commit_failed);
				return;
			}
			// errCode 0 updates gender and wheels for a get that carries results, or confirms and
			// closes for a set; errCode -1 is reported only for a set, and other codes pass
			// silently.
			if(ci != null && ci.errCode== 0){
				if(ci.results != null && editType == OPT_GET){
					gender = ci.results.gender;
					grade = ci.results.grade;
					setGender(gender);
					setUpWheels(schoolCodeToIndex(grade), gradeCodeToIndex(grade), 0);
				}else if(editType == OPT_SET){
					ToastUtils.showShort(this, R.string.save_success);
					finish();
				}
			}else if(ci.errCode == -1 && editType == OPT_SET){
				ToastUtils.showShort(this, R.string.commit_failed);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		Launcher.INSTANCE.LOG(ci);
	}


}
