/*
 * Collects a new pickup address (a name, a region picked from a three-level wheel, and a street)
 * and saves it through a network request. Launch extras seed the address type, id and prefilled
 * region and name. The confirm button validates the inputs, checks connectivity and sends the
 * request with this activity as its callback. networkCallback reads the reply and, on success,
 * opens JAPExchangeAddressActivity with the new address id and closes this screen.
 */
package com.welvevex.bookshare.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalravo.im.base.UserManager;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.util.JAPNetworkUtils;
import com.welvevex.bookshare.util.KeyBoardUtils;
import com.welvevex.bookshare.util.NetUtils;
import com.welvevex.bookshare.util.NetworkUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.wheel.WheelBaseActivity;
import com.selmetix.addr.ChangePOIAddr;
import com.selmetix.customizedata.Launcher;
import com.selmetix.ui.CommunicationData;

public class AddPoiActivity extends WheelBaseActivity implements
		View.OnClickListener, NetworkUtils.NetworkCallbackInterface {

	/**
	 * Filled from UserManager in onCreate; it widens to the long userId parameter of addPoi.
	 */
	private int userID;
	private String address, province, city, district;
	/**
	 * Both come from the launch extras and are sent unchanged with the request; addrID defaults to
	 * 0 and is replaced by the server's id on success before being forwarded.
	 */
	private int addrType;
	private long addrID;
	private EditText nameView, addressView;
	private View regionItem, confirm_btn;
	private TextView regionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_poi);
		userID = UserManager.Instance().getUserId();
		Bundle mBundleData = getIntent().getExtras();
		// Without extras every field keeps its default (0 or null), so the screen opens empty.
		if (mBundleData != null) {
			addrType = mBundleData.getInt("addrType");
			address = mBundleData.getString("address");
			addrID = mBundleData.getLong("addrID", 0);
			province = mBundleData.getString("province");
			city = mBundleData.getString("city");
			district = mBundleData.getString("district");
		}
		baseInitViews();
		initViews();
		bindEvent();
	}

	private void initViews() {
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
		confirm_btn = findViewById(R.id.confirm);
		setBannerTitle(R.string.add_poi);
		nameView = (EditText) findViewById(R.id.name);
		regionItem = findViewById(R.id.regionItem);
		regionView = (TextView) findViewById(R.id.region);
		addressView = (EditText) findViewById(R.id.address);

		// Joins the non-null parts with no separator, e.g. province "P", city null, district "D"
		// gives "PD".
		if (province != null || city != null || district != null) {
			String region = "";
			if (province != null)
				region += province;
			if (city != null)
				region += city;
			if (district != null)
				region += district;
			regionView.setText(region);
		}

		// The "address" extra prefills the name field, not the street field.
		if (address != null) {
			nameView.setText(address);
		}
	}

	private void bindEvent() {
		back_btn.setOnClickListener(this);
		regionItem.setOnClickListener(this);
		confirm_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.confirm:
			confirm();
			break;
		case R.id.regionItem:
			// Hides the keyboard, loads the province/city/district wheel data and shows the picker
			// popup, which writes into regionView, anchored to the tapped row.
			KeyBoardUtils.closeKeybord(addressView, this);
			initWheelDatas("province_data.xml", "province", "city", "district");
			initPopupWindow(regionView);
			showPopupWindow(v);
			break;
		}
	}

	private void confirm() {
		String name = nameView.getText().toString().trim();
		String region = regionView.getText().toString().trim();
		String address = addressView.getText().toString().trim();
		// Checks run in order name, region, street; only the first empty one gets a toast and
		// focus, and the request is sent only if all pass and the device is online.
		if (name.equals("")) {
			ToastUtils.showShort(this, R.string.need_poi_name);
			nameView.requestFocus();
		} else if (region.equals("")) {
			ToastUtils.showShort(this, R.string.need_region);
			regionView.requestFocus();
		} else if (address.equals("")) {
			ToastUtils.showShort(this, R.string.need_address);
			addressView.requestFocus();
		} else if (NetUtils.isConnected(this)) {
			// Region and street are joined with no separator, e.g. "PD" + "Main St" sends "PDMain
			// St".
			addPoi(userID, addrType, name, region + address, addrID);
		} else {
			ToastUtils.showShort(this, R.string.please_check_network);
		}
	}

	// 添加地址
	private void addPoi(long userId, int addrType, String addrName,
			String addrStreet, long addrID) {
		// The loading state started here is ended by loadSuccess at the top of networkCallback,
		// whatever the outcome.
		startLoad();
		NetworkUtils mNetworkUtils = new JAPNetworkUtils();
		mNetworkUtils.setNetworkCallback(this);
		mNetworkUtils.addPoi(userId, addrType, addrName, addrStreet, addrID);
	}

	@Override
	public void networkCallback(CommunicationData cd) {
		loadSuccess();
		ChangePOIAddr ca = null;
		try {
			// Transport errors: 500 and 501 get their own messages, any other non-zero code shows
			// the no-data message.
			if (cd.error != 0) {
				if (cd.error == 500) {
					ToastUtils.showShort(AddPoiActivity.this,
							R.string.tip_network_overtime);
					return;
				}
				if (cd.error == 501) {
					ToastUtils.showShort(AddPoiActivity.this,
							R.string.tip_server_error);
					return;
				}
				ToastUtils.showShort(AddPoiActivity.this, R.string.no_data);
				return;
			}
			// A failed cast or read lands in the catch, leaves ca null and so ends in the
			// save-failed toast below.
			ca = (ChangePOIAddr) cd.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ca == null) {
			ToastUtils.showShort(AddPoiActivity.this, R.string.save_failed);
			return;
		} else {
			Launcher.INSTANCE.LOG(ca);
			// Success needs both errCode 0 and a non-null results; anything else counts as a
			// failed save.
			if (ca.errCode == 0 && ca.results != null) {
				addrID = ca.results.addrId;
				address = nameView.getText().toString().trim();
				Intent intent = new Intent(AddPoiActivity.this,
						JAPExchangeAddressActivity.class);
				intent.putExtra("addrType", addrType);
				intent.putExtra("address", address);
				intent.putExtra("addrID", addrID);
				startActivity(intent);
				AddPoiActivity.this.finish();
			} else {
				ToastUtils.showShort(AddPoiActivity.this, R.string.save_failed);
			}
		}
	}
}
