/*
 * Edits one exchange address, chosen by the addrType extra and given its address text and ID by
 * the caller. Of the three per-type view groups, only the matching one is shown. The
 * parentView/poiView/locView fields point at that group, so the rest of the class works the same
 * for every type. The address row opens JAPExchangeAddressPoiActivity with request 0, and the
 * location row opens JAPExchangeAddressLocActivity with request 1. A detail request fills the
 * label lists and location text, and back returns the current address and ID.
 */
package com.welvevex.bookshare.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalravo.im.base.UserManager;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.NetUtils;
import com.selmetix.addr.ListOfPOIAddr;
import com.selmetix.addr.ListOfPOIAddrRequest;
import com.selmetix.customizedata.Launcher;
import com.selmetix.ui.CommunicationData;

import java.util.ArrayList;

public class ExchangeAddressDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private String ACTIVITY_TAG = "001001003005";

	private View schoolParent, companyParent, districtParent, schoolPoiItem,
			companyPoiItem, districtPoiItem, schoolLocItem, companyLocItem,
			districtLocItem;

	private TextView schoolPoi, companyPoi, districtPoi, schoolLoc,
			companyLoc, districtLoc;

	/**
	 * Custom label names joined by '，'. It is built by onListpoi, replaced by location results and
	 * sent to the location screen.
	 */
	String location = "";
	/**
	 * Both lists go to JAPExchangeAddressLocActivity as parcelable lists. Only customList is
	 * replaced by that screen's result, while nominateList only grows from server replies.
	 */
	private ArrayList<ListOfPOIAddr.Result.ResponseUserLabel> nominateList = new ArrayList<ListOfPOIAddr.Result.ResponseUserLabel>();
	private ArrayList<ListOfPOIAddr.Result.ResponseUserLabel> customList = new ArrayList<ListOfPOIAddr.Result.ResponseUserLabel>();

	/**
	 * Point at the view group chosen for addrType in initViews, and are used by bindEvent and the
	 * result handlers.
	 */
	private View parentView, poiItemView, locItemView;
	private TextView poiView, locView;

	/**
	 * Set from the extras: addrType defaults to 0 (district) and addrID to 0.
	 */
	private int addrType;
	private String address;
	private Long addrID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_address_detail);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			addrType = extras.getInt("addrType", 0);
			address = extras.getString("address");
			addrID = extras.getLong("addrID", 0);
		}
		baseInitViews();
		initViews();
		bindEvent();
		if (NetUtils.isConnected(this)) {
			// 获取地址详细信息
			listpoi();
		}
	}

	private void initViews() {
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);

		schoolParent = findViewById(R.id.schoolParent);
		companyParent = findViewById(R.id.companyParent);
		districtParent = findViewById(R.id.districtParent);

		schoolPoiItem = findViewById(R.id.schoolPoiItem);
		companyPoiItem = findViewById(R.id.companyPoiItem);
		districtPoiItem = findViewById(R.id.districtPoiItem);

		schoolLocItem = findViewById(R.id.schoolLocItem);
		companyLocItem = findViewById(R.id.companyLocItem);
		districtLocItem = findViewById(R.id.districtLocItem);

		schoolPoi = (TextView) findViewById(R.id.schoolPoi);
		companyPoi = (TextView) findViewById(R.id.companyPoi);
		districtPoi = (TextView) findViewById(R.id.districtPoi);
		schoolLoc = (TextView) findViewById(R.id.schoolLoc);
		companyLoc = (TextView) findViewById(R.id.companyLoc);
		districtLoc = (TextView) findViewById(R.id.districtLoc);

		// All three groups start hidden, so that only the one picked below becomes visible.
		schoolParent.setVisibility(View.GONE);
		companyParent.setVisibility(View.GONE);
		districtParent.setVisibility(View.GONE);

		// Picks the title, view fields and activity tag for the type. The tag chosen here replaces
		// the field's initial value before setActivityTag reads it.
		int titleId = 0;
		if (addrType == 1) {
			titleId = R.string.school;
			parentView = schoolParent;
			poiItemView = schoolPoiItem;
			locItemView = schoolLocItem;
			poiView = schoolPoi;
			locView = schoolLoc;
			ACTIVITY_TAG = "001001003007";
		} else if (addrType == 2) {
			titleId = R.string.company;
			parentView = companyParent;
			poiItemView = companyPoiItem;
			locItemView = companyLocItem;
			poiView = companyPoi;
			locView = companyLoc;
			ACTIVITY_TAG = "001001003006";
		} else if (addrType == 0) {
			titleId = R.string.district;
			parentView = districtParent;
			poiItemView = districtPoiItem;
			locItemView = districtLocItem;
			poiView = districtPoi;
			locView = districtLoc;
			ACTIVITY_TAG = "001001003005";
		}

		// A null address leaves the layout's own text in place.
		if (address != null) {
			poiView.setText(address);
		}
		setActivityTag(ACTIVITY_TAG);
		setBannerTitle(titleId);
		parentView.setVisibility(View.VISIBLE);

	}

	private void bindEvent() {
		back_btn.setOnClickListener(this);
		poiItemView.setOnClickListener(this);
		locItemView.setOnClickListener(this);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.schoolPoiItem:
		case R.id.companyPoiItem:
		case R.id.districtPoiItem:
			// The three poi ids share one branch because only the visible group's items get a
			// listener in bindEvent.
			Intent intent = new Intent(this,
					JAPExchangeAddressPoiActivity.class);
			intent.putExtra("addrType", addrType);
			intent.putExtra("address", address);
			intent.putExtra("addrID", addrID);
			startActivityForResult(intent, 0);
			break;
		case R.id.schoolLocItem:
		case R.id.companyLocItem:
		case R.id.districtLocItem:
			Intent intent2 = new Intent(this,
					JAPExchangeAddressLocActivity.class);
			intent2.putExtra("addrType", addrType);
			intent2.putExtra("address", address);
			intent2.putExtra("addrID", addrID);
			intent2.putExtra("location", location);
			// The lists travel in a separate Bundle, which is merged into the intent's extras.
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("nominateList", nominateList);
			bundle.putParcelableArrayList("customList", customList);
			intent2.putExtras(bundle);
			startActivityForResult(intent2, 1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back always reports RESULT_OK with the current values, changed or not, so closing always
		// hands the caller an address and ID.
		Intent intent = new Intent();
		intent.putExtra("address", address);
		intent.putExtra("addrID", addrID);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// addrID comes from either result and defaults to 0 when missing. The request code
				// then decides whether the address or the location changes.
				addrID = extras.getLong("addrID", 0);
				switch (requestCode) {
				case 0:
					address = extras.getString("address");
					poiView.setText(address);
					break;
				case 1:
					location = extras.getString("location");
					customList = extras.getParcelableArrayList("customList");
					locView.setText(location);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 地址详细信息请求
	 */
	public CommunicationData listpoi() {
		// Unlike the list screen, this request uses reqtype 1 and adds addrId and addrType. The
		// user id is read from UserManager when the call is made.
		startLoad();
		ListOfPOIAddrRequest lar = new ListOfPOIAddrRequest();
		lar.appType = 3;
		lar.params.reqtype = 1;
		lar.params.userid = UserManager.Instance().getUserId();
		lar.params.addrId = addrID;
		lar.params.addrType = addrType;
		LogUtils.i("", "listpoi");
		return new CommunicationData(lar);
	}

	/**
	 * 地址详细信息响应
	 */
	public void onListpoi(CommunicationData cd) {
		// The loading state ends before parsing, so it clears even when the reply cannot be used.
		loadSuccess();
		ListOfPOIAddr la = null;
		try {
			la = (ListOfPOIAddr) cd.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.i("", "onListpoi");

		if (la != null) {
			Launcher.INSTANCE.LOG(la);
			if (la.errCode == 0) {
				if (la.results != null) {
					for (ListOfPOIAddr.Result.ResponseUserLabel nominate : la.results.nominateList) {
						nominateList.add(nominate);
					}
					for (ListOfPOIAddr.Result.ResponseUserLabel custom : la.results.customList) {
						// Each name is followed by '，', and the substring below drops the last
						// separator: names A and B give "A，B，", then "A，B". Text is appended to
						// the existing location value.
						location += custom.nominateName + "，";
						customList.add(custom);
					}
					if (!location.equals("")) {
						location = location.substring(0, location.length() - 1);
						locView.setText(location);
					}
				}
			}
		}
	}
}
