/*
 * Collects a delivery address for one book and submits it as a RegShippingAddrRequest. The address
 * covers phone, receiver, region, street and the preferred address type, days and time slot. A
 * user ID of 0 sends the user to LoginActivity before any view is set up. The three choice groups
 * exist only as the views' selected flags. onClick keeps those flags consistent, and
 * getAddressType, getDeliveryDate and getDeliveryTime turn them into integer codes. A successful
 * reply returns to MainActivity with a refresh flag.
 */
package com.welvevex.bookshare.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalravo.im.base.UserManager;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.util.KeyBoardUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.NetUtils;
import com.welvevex.bookshare.util.SPUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.wheel.WheelBaseActivity;
import com.selmetix.addr.ErrorCode3;
import com.selmetix.addr.RegShippingAddrRequest;
import com.selmetix.customizedata.Launcher;
import com.selmetix.ui.CommunicationData;

public class GoodsAddressActivity extends WheelBaseActivity implements View.OnClickListener {

	private View address_company, address_family;
	private View week_day, rest_day, all_day;
	private View time_morning, time_afternoon, time_evening;
	private View sure_goods_address;
	
	private TextView region;
	private EditText phone_number,delivery_receiver,detail_address;
	
	private String mobile;
	private String receiver;
	private String address;
	
	private long bookID;
	private String bookName;
	
	private long userID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_address);
		
		userID = UserManager.Instance().getUserId();
		
		if(userID == 0){ 
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("from", 0);
			startActivity(intent);   
			// On this path, views and listeners are never initialised.
			finish();
		}else{
			Bundle extras = getIntent().getExtras();
	        if(extras!=null){
	            bookID = extras.getLong("bookID",0);
	            bookName = extras.getString("bookName");
	        }
			
			baseInitViews();
			initViews();
			bindEvent();
		}
	}

	private void initViews() {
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
		
		//默认值这样初始化。并且保持和ui同步
		address_company.setSelected(true);
		week_day.setSelected(true);
		time_afternoon.setSelected(true);
		
		phone_number = (EditText) findViewById(R.id.phone_number);
		delivery_receiver = (EditText) findViewById(R.id.receiver);
		
		region = (TextView) findViewById(R.id.region);
		detail_address = (EditText) findViewById(R.id.detail_address);
		
		sure_goods_address = findViewById(R.id.sure_goods_address);
		
		// The phone field is prefilled from the "mobile" preference, or left empty.
		mobile = (String)SPUtils.get(this, "mobile", "");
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
		//地址 -> 地区
		case R.id.region:
			KeyBoardUtils.closeKeybord(detail_address, this);

			// A three-level wheel is loaded from province_data.xml. Its names are read back in
			// ShippingAddr as province, city and zone.
			initWheelDatas("province_data.xml", "province", "city", "district");
			// 弹出地址选择框
			initPopupWindow(region);
			showPopupWindow(v);

			break;
			
		case R.id.back_btn:
			KeyBoardUtils.closeKeybord(detail_address, this);
			finish();
			break;
		case R.id.sure_goods_address:
			sureGoodsAddress();
			break;
			
		//地址	-> 地址类型	
		case R.id.address_company:
			// clearAllSelected has just unselected it, so the check always passes. Each tap
			// therefore resets the form to company, weekdays and afternoon.
			clearAllSelected();
			if (!address_company.isSelected()) {
				address_company.setSelected(true);
				week_day.setSelected(true);
				time_afternoon.setSelected(true);
			}
			break;
		case R.id.address_family:
			// Choosing family likewise resets the form, to rest days and afternoon.
			clearAllSelected();
			if (!address_family.isSelected()) {
				address_family.setSelected(true);
				rest_day.setSelected(true);
				time_afternoon.setSelected(true);
			}
			break;
			
		//时间日期	->	工作日/休息日/全部
		case R.id.week_day:
			// Coming from rest days keeps the chosen slot. Coming from all day resets the slots to
			// afternoon, because all day had selected all three.
			if (!week_day.isSelected()) {
				if (rest_day.isSelected()) {
					clearDateSelected();
					week_day.setSelected(true);
				} else {	//	all_day.isSelected() == true
					clearDateSelected();
					week_day.setSelected(true);
					
					clearTimeSelected();
					time_afternoon.setSelected(true);
				}	
			}
			break;
		case R.id.rest_day:
			// Coming from weekdays keeps the slot, coming from all day resets it to afternoon, and
			// a repeat tap does nothing.
			if (week_day.isSelected()) {
				clearDateSelected();
				rest_day.setSelected(true);
			} else if (!rest_day.isSelected()){
				// all_day.isSelected() == true
				clearDateSelected();
				rest_day.setSelected(true);

				clearTimeSelected();
				time_afternoon.setSelected(true);
			}
			break;
		case R.id.all_day:
			// All day selects every slot, and the slot buttons ignore taps until another day
			// option is chosen.
			clearDateSelected();
			all_day.setSelected(true);

			time_morning.setSelected(true);
			time_afternoon.setSelected(true);
			time_evening.setSelected(true);
			break;
			
		//时间日期	->	早/中/晚
		case R.id.time_morning:
			// Outside all day, the tapped slot becomes the only one selected.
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
			
		default:
			break;
		}
	}
	
	private void sureGoodsAddress(){
		mobile = phone_number.getText().toString().trim();
		receiver = delivery_receiver.getText().toString().trim();
		address = detail_address.getText().toString().trim();
		
		// Fields are checked in screen order, and only the first empty one is reported. An empty
		// region also opens the picker at once.
		if (mobile.equals("")) {
			ToastUtils.showShort(this,R.string.need_phone_number);
			phone_number.requestFocus();
		} else if (receiver.equals("")) {
			ToastUtils.showShort(this,R.string.need_receiver);
			delivery_receiver.requestFocus();
		} else if (region.getText().toString().trim().equals("")) {
			ToastUtils.showShort(this,R.string.need_region);
			
			KeyBoardUtils.closeKeybord(detail_address, this);
			initWheelDatas("province_data.xml", "province", "city", "district");
			initPopupWindow(region);
			showPopupWindow(region);
			detail_address.requestFocus();
		} else if(address.equals("")) {
			ToastUtils.showShort(this,R.string.need_detail_address);
			
			KeyBoardUtils.openKeybord(detail_address, this);
			detail_address.requestFocus();
		} else {
			KeyBoardUtils.closeKeybord(detail_address, this);
    		// Without a connection, only a toast is shown and nothing is built.
    		if(NetUtils.isConnected(this)){
    			ShippingAddr();
    		}else{
    			ToastUtils.showShort(this,R.string.please_check_network);
    		}
		}
	}
	
	/**
     * 提交用户收货地址数据
     */
    public CommunicationData ShippingAddr() { 
    	// startLoad begins the loading state that onShippingAddr ends with loadSuccess.
    	startLoad();

    	RegShippingAddrRequest  rsar = new RegShippingAddrRequest();
    	rsar.appType = 3;
    	rsar.params.GetUserID = userID;
    	rsar.params.BookID = bookID;
    	rsar.params.BookName = bookName;
    	rsar.params.GetMobile = mobile;
    	// For example, company, rest days and evening give codes 0, 1 and 2. With all day chosen,
    	// the time code is 3.
    	rsar.params.GetAddrType = getAddressType();
    	rsar.params.GetDayType = getDeliveryDate();
    	rsar.params.GetTimeType = getDeliveryTime();
    	rsar.params.GetAddress = address;
    	rsar.params.GetName = receiver;
    	
    	rsar.params.ImUserId = UserManager.Instance().getImUserId();
    	rsar.params.Province = this.getmFirstWheelName();
    	rsar.params.City = this.getmSecondWheelName();
    	rsar.params.Zone = this.getmThirdWheelName();
    	
    	LogUtils.i("","ShippingAddr");
        // The request is returned wrapped in CommunicationData and is not sent from this method.
        return new CommunicationData(rsar);
    }
    
    public void onShippingAddr(CommunicationData cd){
    	// The loading state ends before the outcome is examined, so it ends on every path.
    	loadSuccess();
    	ErrorCode3 ec = null;
 		try {
 			// A nonzero error means 500 for a timeout, 501 for a server error, and anything else
 			// for no data. Each case shows a toast and returns without reading a body.
 			if(cd.error != 0){
				if(cd.error == 500){
					//网络超时
					ToastUtils.showShort(this,R.string.tip_network_overtime);
				}else if(cd.error == 501){
					//服务器错误
					ToastUtils.showShort(this,R.string.tip_server_error);
				}else{
					//服务器无数据返回
					ToastUtils.showShort(this,R.string.no_data);
				}
				return;
			}
			// If get or the cast throws, ec stays null, which is reported below as a failed
			// commit.
			ec = (ErrorCode3) cd.get();	
		} catch (Exception e) {
			e.printStackTrace();
		}
 		LogUtils.i("","onShippingAddr");
     	if(ec == null){
     		ToastUtils.showShort(this,R.string.commit_failed);
     	}else{
     		Launcher.INSTANCE.LOG(ec);
     		// errCode 0 means success. CLEAR_TOP returns to an existing MainActivity, and
     		// refresh=1 marks that data should be reloaded. Any other code is only logged, and the
     		// user stays on the form.
     		if(ec.errCode == 0) {
     			//提交数据成功
     			//跳转
     			Intent it = new Intent(this, MainActivity.class);
    	        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			it.putExtra("refresh", 1);	//刷新数据标识
    			startActivity(it);
    			finish();
     		}else{
     			LogUtils.e("","ShippingAddr error!!!");
     		}
     	}
    }
	
	private void clearAllSelected(){
		clearAddressSelected();
		clearDateSelected();
		clearTimeSelected();
	}
	
	private void clearAddressSelected(){
		address_company.setSelected(false);
		address_family.setSelected(false);
	}
	
	private void clearDateSelected(){
		week_day.setSelected(false);
		rest_day.setSelected(false);
		all_day.setSelected(false);
	}
	
	private void clearTimeSelected(){
		time_morning.setSelected(false);
		time_afternoon.setSelected(false);
		time_evening.setSelected(false);
	}
	
	/**
	 * Anything but company counts as family, so 1 is also returned when neither is selected.
	 */
	private int getAddressType(){
		int addressType = 0;
		if (address_company.isSelected()) {
			addressType = 0;
		} else {	//address_family.isSelected() == true
			addressType = 1;
		}
		
		return addressType;
	}
	
	private int getDeliveryDate(){
		int deliveryDate = 0;
		
		if (week_day.isSelected()) {
			deliveryDate = 0;
		}else if(rest_day.isSelected()){
			deliveryDate = 1;
		}else{
			//all_day.isSelected() == true
			deliveryDate = 2;
		}
		
		return deliveryDate;
	}
	
	private int getDeliveryTime(){
		int deliveryTime = 0;
		
		// All day always yields 3 whatever the slot flags are. Otherwise morning gives 0,
		// afternoon 1, and anything else 2.
		if (getDeliveryDate() == 2) {
			deliveryTime = 3;
		}else {
			if(time_morning.isSelected()){
				deliveryTime = 0;
			}else if(time_afternoon.isSelected()){
				deliveryTime = 1;
			}else{
				//time_evening.isSelected() == true
				deliveryTime = 2;
			}
		}
		
		return deliveryTime;
	}

}
