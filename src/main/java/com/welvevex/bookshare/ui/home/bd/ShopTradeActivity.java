/*
 * Lets a signed-in user exchange score points for a shop item and enter where it should be
 * delivered. onCreate sends users with no id to the login screen. Otherwise it reads goodsId from
 * the extras, looks up the views, binds clicks and fetches the item details. The detail response
 * fills in the picture, cost and current score, and turns off the confirm button when the score is
 * too low or the cost is missing. Confirming checks the phone, receiver and address fields and the
 * network, then posts a trade record with a generated serial number; every reply ends in a dialog
 * that closes the activity.
 */
package com.welvevex.bookshare.ui.home.bd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalravo.BaseJsonRequest;
import com.jalravo.im.base.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.util.CustomDialog;
import com.welvevex.bookshare.util.KeyBoardUtils;
import com.welvevex.bookshare.util.NetUtils;
import com.welvevex.bookshare.util.NetworkRequest;
import com.welvevex.bookshare.util.SPUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.wheel.WheelBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class ShopTradeActivity extends WheelBaseActivity  implements View.OnClickListener {
	protected Context mContext;
	
	private EditText phone_number;
	private EditText delivery_receiver;
	private TextView region;
	private EditText detail_address;
	private TextView sure_goods_address;
	/**
	 * mobile, receiver and address hold the trimmed form values written by sureGoodsAddress and
	 * read afterwards by requestShopRecord.
	 */
	private String mobile;
	private String receiver;
	private String address;
	
	private ImageView goods_pic;
	private TextView goods_name;
	private TextView goods_value;
	private TextView cur_value;
	private View not_enough;
	private long userID;
	/**
	 * Stays 0 when the intent has no extras or no "goodsId" key, and is sent unchanged in both
	 * requests.
	 */
	private int goodsId;

	@Override
	protected void onCreate(Bundle savedInstanceState2) {
		super.onCreate(savedInstanceState2);
		setContentView(R.layout.activity_shop_trade);
		userID = UserManager.Instance().getUserId();
		// A zero id counts as not logged in: login opens with "from" set to 0 and this activity
		// finishes before any view is looked up, so none of the view fields are set.
		if (userID==0) {
			Intent intent = new Intent(this,LoginActivity.class);
			intent.putExtra("from", 0);
			startActivity(intent);
			finish();
			return;
		}
		mContext = this;
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			goodsId = extra.getInt("goodsId", 0);
		}
		// initViews must run before bindEvent and requestShopDetail, because both use the views it
		// looks up.
		baseInitViews();
		initViews();
		bindEvent();
		requestShopDetail();
	}

	private void initViews() {
		setBannerTitle(R.string.shop_trade);
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
		phone_number = (EditText) findViewById(R.id.phone_number);
		delivery_receiver = (EditText) findViewById(R.id.receiver);
		region = (TextView) findViewById(R.id.region);
		detail_address = (EditText) findViewById(R.id.detail_address);
		sure_goods_address = (TextView) findViewById(R.id.sure_goods_address);
		// Defaults to "" when nothing is stored; sureGoodsAddress overwrites it with the phone box
		// text before any request sends it.
		mobile = (String) SPUtils.get(this, "mobile","");
		goods_pic = (ImageView) findViewById(R.id.goods_pic);
		goods_name = (TextView) findViewById(R.id.goods_name);
		goods_value = (TextView) findViewById(R.id.goods_value);
		cur_value = (TextView) findViewById(R.id.cur_value);
		not_enough = findViewById(R.id.not_enough);
	}
	
	private void bindEvent() {
		back_btn.setOnClickListener(this);
		region.setOnClickListener(this);
		sure_goods_address.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.region:
			KeyBoardUtils.closeKeybord(detail_address, this);
			// Province, city and district data are loaded again on every tap, and the region
			// TextView is handed to the popup.
			initWheelDatas("province_data.xml", "province", "city", "district");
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
		}
	}
	
	private void sureGoodsAddress() {
		mobile = phone_number.getText().toString().trim();
		receiver = delivery_receiver.getText().toString().trim();
		address = detail_address.getText().toString().trim();
		// Checks run in the order phone, receiver, address; the first empty field shows its toast,
		// takes focus and stops the method, so each tap reports one problem. Because the values
		// are trimmed, input made only of spaces counts as empty.
		if (mobile.equals("")) {
			ToastUtils.showShort(this, R.string.need_phone_number);
			phone_number.requestFocus();
			return;
		} else if (receiver.equals("")) {
			ToastUtils.showShort(this, R.string.need_receiver);
			delivery_receiver.requestFocus();
			return;
		} else if (address.equals("")) {
			ToastUtils.showShort(this, R.string.need_detail_address);
			KeyBoardUtils.openKeybord(detail_address, this);
			detail_address.requestFocus();
			return;
		} else {
			KeyBoardUtils.closeKeybord(detail_address, this);
			// With no connection no request is sent and the form keeps its contents.
			if(NetUtils.isConnected(this)) {
				ShippingAddr();
			} else  {
				ToastUtils.showShort(this, R.string.please_check_network);
			}
		}
	}

	private void ShippingAddr() {
		requestShopRecord();
	}
	

	/**
	 * 商品内容
	 */
	private void requestShopDetail() {
		startLoad();
		NetworkRequest.RequestShopDetail requestParams = new NetworkRequest.RequestShopDetail();
		requestParams.userid = userID ;
		requestParams.goodsid = goodsId;
		NetworkRequest.ShopDetailRequest(requestParams, new BaseJsonRequest.OnResponseListener<NetworkRequest.ShopDetailResponse>() {
			@Override
			public void onResponse(NetworkRequest.ShopDetailResponse response) {
				loadSuccess();
				// A null response or a non-zero errCode leaves the item views empty and shows a
				// long toast.
				if (response!=null&&response.errCode == 0) {
					ImageLoader.getInstance().displayImage(response.results.goodsPic, goods_pic);
					goods_name.setText(response.results.goodsName);
					goods_value.setText(getResources().getString(R.string.need_score)+" "+response.results.goodsValue);
					cur_value.setText(getResources().getString(R.string.current_score)+" "+response.results.curScore);
					// The null check has to come first, since the comparison needs a goodsValue.
					// For example, curScore 80 against goodsValue 100 shows not_enough and turns
					// off confirm, while 100 against 100 leaves confirm on; nothing in this class
					// turns it back on.
					if (response.results.goodsValue == null || response.results.curScore < response.results.goodsValue) {
						not_enough.setVisibility(View.VISIBLE);
						sure_goods_address.setEnabled(false);
					}
				} else {
					ToastUtils.showLong(mContext, R.string.request_failed);
				}
			}
		});
	}
	
	/**
	 * 添加交易记录
	 */
	private void requestShopRecord() {
		startLoad();
		NetworkRequest.RequestShopRecord requestParams = new NetworkRequest.RequestShopRecord();
		requestParams.recordnum = genTransNum();
		requestParams.userid = userID ;
		requestParams.goodsid = goodsId;
		requestParams.receivertel = mobile;
		requestParams.receivername = receiver;
		requestParams.receiveraddr = address;
		NetworkRequest.ShopRecordRequest(requestParams, new BaseJsonRequest.OnResponseListener<NetworkRequest.ShopRecordResponse>() {
			@Override
			public void onResponse(NetworkRequest.ShopRecordResponse response) {
				loadSuccess();
				int prompt;
				// Each reply ends in the prompt dialog. Codes 603 to 606 each map to their own
				// message, and any other code or a null response maps to request_failed.
				if (response!=null&&response.errCode == 0) {
					prompt = R.string.trade_success;
				} else if (response!=null&& response.errCode == 603){
					prompt = R.string.goods_sold_out;
				} else if (response!=null&&response.errCode == 604) {
					prompt = R.string.score_not_enough;
				} else if (response!=null&&response.errCode == 605) {
					prompt = R.string.duplicate_commit;
				} else if (response!=null&&response.errCode == 606) {
					prompt = R.string.off_shelf;
				} else {
					prompt = R.string.request_failed;
				}
				showPromptDialog(prompt);
			}
		});
	}
	
	/**
	 * 交易流水号
	 */
	@SuppressLint("SimpleDateFormat")
	private String genTransNum() {
		// The serial is the date as yyyyMMdd, then the user id from the Connection session, then
		// the time as HHmmss, then ten random digits. Math.random()*9+1 lies in [1,10), and
		// multiplying by 10^9 gives 1,000,000,000 to 9,999,999,999. For example, 0.5 gives 5.5,
		// which becomes 5500000000.
		String systemTime = (String) DateFormat.format("yyyyMMdd", Calendar.getInstance());
		String transNum = Connection.INSTANCE.session.userID+"";
		SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
		Date nowTime= new Date(System.currentTimeMillis());// 获取当前设备的时间  
		String time = sdf.format(nowTime);  
		String random = ((long)((Math.random()*9+1)*Math.pow(10, 9))+"");
		return systemTime+transNum+time+random;
	}
	
	/**
	 * 随机产生10位数
	 */
	public String getRandom() {
		Random random = new Random();
		long rand;
		String result = "";
		// Math.pow returns a double, so the remainder is a double in (-10^10, 10^10), and abs plus
		// the cast gives a value in [0, 10^10). The loop then pads it with zeros on the left to
		// ten characters, for example 4821 becomes "0000004821".
		rand = (long)Math.abs((random.nextLong()%Math.pow(10, 10)));
		result = rand+"";
		for(int i=result.length();i<10;i++) {
			result = "0"+result;
		}
		return result;
	}

	private void showPromptDialog(int message) {
		// The dialog has one confirm button, and any chooseType callback dismisses it and finishes
		// the activity, whatever the type.
		final CustomDialog dialog = new CustomDialog(mContext, getString(message), getString(R.string.confirm));
		dialog.setChooseDialogInterfaceMsg(new CustomDialog.ChooseDialogInterfaceMsg() {
			public void chooseType(int type) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}
	
}
