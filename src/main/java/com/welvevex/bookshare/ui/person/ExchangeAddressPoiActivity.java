package com.welvevex.bookshare.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalravo.im.base.UserManager;
import com.selmetix.addr.ChangePOIAddr;
import com.selmetix.addr.ChangePOIAddrRequest;
import com.selmetix.addr.ListOfPOIAddr;
import com.selmetix.customizedata.Launcher;
import com.selmetix.ui.CommunicationData;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.constant.Constants;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.util.JAPNetworkUtils;
import com.welvevex.bookshare.util.KeyBoardUtils;
import com.welvevex.bookshare.util.NetUtils;
import com.welvevex.bookshare.util.NetworkUtils;
import com.welvevex.bookshare.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择交换地点: the address of one slot (extras addrType 0 home, 1 school, 2 company; address and
 * addrID of the slot). The user searches the known places (queryPoi), picks one, and changepoi()
 * saves it for the slot; the result gives the caller "address" and "addrID" (RESULT_OK). The list
 * footer adds a place of the user's own (AddPoiActivity).
 */
public class ExchangeAddressPoiActivity extends BaseActivity implements View.OnClickListener,
		NetworkUtils.NetworkCallbackInterface {

	private int addrType;
	private String address;
	private long addrID;

	private EditText searchView;
	private View deleteBtn;
	private TextView searchKey;
	private final List<ListOfPOIAddr.Result.borrowAddrList> pois = new ArrayList<ListOfPOIAddr.Result.borrowAddrList>();
	private PoiAdapter adapter;
	/** The place the user picked, which changepoi() saves. */
	private ListOfPOIAddr.Result.borrowAddrList chosen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_address_poi);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			addrType = extras.getInt(Constants.ADDR_TYPE, 0);
			address = extras.getString(Constants.ADDRESS);
			addrID = extras.getLong(Constants.ADDR_ID, 0);
		}
		if (address == null) {
			address = "";
		}
		baseInitViews();
		initViews();
	}

	private void initViews() {
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
		back_btn.setOnClickListener(this);
		searchView = (EditText) findViewById(R.id.search);
		deleteBtn = findViewById(R.id.deleteBtn);
		searchKey = (TextView) findViewById(R.id.searchkey);
		ListView listView = (ListView) findViewById(R.id.search_list);

		switch (addrType) {
		case Constants.ADDR_TYPE_SCHOOL:
			setBannerTitle(R.string.school);
			searchView.setHint(R.string.school_input_hint);
			break;
		case Constants.ADDR_TYPE_COMPANY:
			setBannerTitle(R.string.company);
			searchView.setHint(R.string.company_input_hint);
			break;
		default:
			setBannerTitle(R.string.district);
			searchView.setHint(R.string.district_input_hint);
			break;
		}
		// The slot's present address heads the list until a search replaces it.
		searchKey.setText(address);
		searchKey.setVisibility(address.length() > 0 ? View.VISIBLE : View.GONE);

		listView.addFooterView(getLayoutInflater().inflate(R.layout.poi_list_footer, listView, false));
		adapter = new PoiAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < pois.size()) {
					choose(pois.get(position));
				} else {
					addPoi();
				}
			}
		});

		deleteBtn.setOnClickListener(this);
		findViewById(R.id.searchBtn).setOnClickListener(this);
		searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.deleteBtn:
			searchView.setText("");
			break;
		case R.id.searchBtn:
			search();
			break;
		default:
			break;
		}
	}

	/**
	 * The list footer: a place of the user's own, named as typed so far. AddPoiActivity hands the
	 * saved place to the address screen itself, so this screen closes.
	 */
	private void addPoi() {
		Intent intent = new Intent(this, AddPoiActivity.class);
		intent.putExtra(Constants.ADDR_TYPE, addrType);
		intent.putExtra(Constants.ADDRESS, searchView.getText().toString().trim());
		intent.putExtra(Constants.ADDR_ID, addrID);
		startActivity(intent);
		finish();
	}

	private void search() {
		String matcher = searchView.getText().toString().trim();
		KeyBoardUtils.closeKeybord(searchView, this);
		if (matcher.length() == 0) {
			ToastUtils.showShort(this, R.string.need_poi_name);
		} else if (!NetUtils.isConnected(this)) {
			ToastUtils.showShort(this, R.string.please_check_network);
		} else {
			startLoad();
			searchKey.setText(matcher);
			searchKey.setVisibility(View.VISIBLE);
			NetworkUtils networkUtils = new JAPNetworkUtils();
			networkUtils.setNetworkCallback(this);
			networkUtils.queryPoi(matcher);
		}
	}

	/** The places matching the search. */
	@Override
	public void networkCallback(CommunicationData cd) {
		loadSuccess();
		ListOfPOIAddr list = cd.error == 0 ? (ListOfPOIAddr) cd.get() : null;
		if (list == null) {
			toastError(cd.error);
			return;
		}
		Launcher.INSTANCE.LOG(list);
		pois.clear();
		if (list.errCode == 0 && list.results != null && list.results.borrowAddrList != null) {
			for (ListOfPOIAddr.Result.borrowAddrList poi : list.results.borrowAddrList) {
				pois.add(poi);
			}
		}
		if (pois.isEmpty()) {
			ToastUtils.showShort(this, R.string.no_data);
		}
		adapter.notifyDataSetChanged();
	}

	private void choose(ListOfPOIAddr.Result.borrowAddrList poi) {
		if (!NetUtils.isConnected(this)) {
			ToastUtils.showShort(this, R.string.please_check_network);
			return;
		}
		chosen = poi;
		changepoi();
	}

	/** Saves the chosen place as this slot's address: a new one while the slot has no ID yet. */
	public CommunicationData changepoi() {
		startLoad();
		ChangePOIAddrRequest request = new ChangePOIAddrRequest();
		request.appType = 3;
		request.params.editType = addrID == 0 ? 0 : 1;
		request.params.AddrType = addrType;
		request.params.Address = chosen.address;
		request.params.AddrLat = chosen.addrLat;
		request.params.AddrLng = chosen.addrLng;
		request.params.addrId = addrID;
		request.params.AddrOriginType = 0;
		request.params.UserID = UserManager.Instance().getUserId();
		return new CommunicationData(request);
	}

	public void onChangepoi(CommunicationData cd) {
		loadSuccess();
		ChangePOIAddr changed = cd.error == 0 ? (ChangePOIAddr) cd.get() : null;
		if (changed == null) {
			toastError(cd.error);
			return;
		}
		Launcher.INSTANCE.LOG(changed);
		if (changed.errCode != 0 || changed.results == null) {
			ToastUtils.showShort(this, R.string.save_failed);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra(Constants.ADDRESS, chosen.address);
		intent.putExtra(Constants.ADDR_ID, changed.results.addrId);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void toastError(int error) {
		if (error == CommunicationData.ERROR_TIMEOUT) {
			ToastUtils.showShort(this, R.string.tip_network_overtime);
		} else if (error == CommunicationData.ERROR_FAILED) {
			ToastUtils.showShort(this, R.string.tip_server_error);
		} else {
			ToastUtils.showShort(this, R.string.no_data);
		}
	}

	private class PoiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pois.size();
		}

		@Override
		public Object getItem(int position) {
			return pois.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.poi_list_item, parent, false);
			}
			ListOfPOIAddr.Result.borrowAddrList poi = pois.get(position);
			((TextView) convertView.findViewById(R.id.search_result)).setText(poi.address);
			int type = poi.addrType == Constants.ADDR_TYPE_SCHOOL ? R.string.school
					: poi.addrType == Constants.ADDR_TYPE_COMPANY ? R.string.company : R.string.district;
			((TextView) convertView.findViewById(R.id.search_address)).setText(type);
			// The slot's present address is marked.
			convertView.findViewById(R.id.top).setVisibility(
					address.equals(poi.address) ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
