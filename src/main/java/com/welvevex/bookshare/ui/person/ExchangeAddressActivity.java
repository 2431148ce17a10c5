/*
 * Shows three exchange addresses and lets the user edit each one in JAPExchangeAddressPoiActivity.
 * The addresses are held in arrays indexed by type: 0 is district/home, 1 is school and 2 is
 * company. Cached values from SPUtils are shown first, then a server list request runs when a user
 * is logged in and the device is online. Edits come back through onActivityResult or onNewIntent.
 * Each incoming address is stored in the arrays, persisted under its SPUtils key and rendered by
 * setExchangeAddress, which also marks its row selected.
 */
package com.welvevex.bookshare.ui.person;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalravo.im.base.UserManager;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.util.CustomDialog;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.NetUtils;
import com.welvevex.bookshare.util.SPUtils;
import com.selmetix.addr.ListOfPOIAddr;
import com.selmetix.addr.ListOfPOIAddrRequest;
import com.selmetix.customizedata.Launcher;
import com.selmetix.ui.CommunicationData;

public class ExchangeAddressActivity extends BaseActivity implements
		View.OnClickListener {

	private String ACTIVITY_TAG = "001001003004";

	private View school, district, company;
	private TextView exchange_in_school, exchange_with_children,
			exchange_in_district, exchange_with_neighbors, exchange_in_company,
			exchange_with_colleagues;

	/**
	 * Slot i holds the address text for type i, and an empty string means none. The start* request
	 * codes and the addrType extras use the same numbering, so either can index these arrays and
	 * addrID directly.
	 */
	private String[] address = new String[] { "", "", "" };
	private Long[] addrID = new Long[] { 0L, 0L, 0L };

	private long userID;

	/**
	 * Taken from the launching intent's "from" extra, 0 when absent. It decides the login
	 * redirects and where onBackPressed goes.
	 */
	private int from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_address);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			from = extras.getInt("from", 0);
		}
		userID = UserManager.Instance().getUserId();
		// With user id 0 the screen closes and opens login, unless from is 5. In that case the
		// screen is still shown, and the redirect happens on the first row tap in the start*
		// methods.
		if (userID == 0 && from != 5) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("from", 6);
			startActivity(intent);
			finish();
		} else {
			baseInitViews();
			initViews();
			bindEvent();
			// The server list is keyed by user id, so a user with id 0 let in through from 5 sees
			// cached values only.
			if (userID != 0 && NetUtils.isConnected(this)) {
				// 获取地址信息
				listpoi();
			}
		}
	}

	private void initViews() {
		setActivityTag(ACTIVITY_TAG);
		setBannerTitle(R.string.exchange_address);
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);

		school = findViewById(R.id.school);
		district = findViewById(R.id.district);
		company = findViewById(R.id.company);

		Typeface fontFace = Typeface.createFromAsset(getAssets(),
				"fonts/katong.ttf");

		exchange_in_school = (TextView) findViewById(R.id.exchange_in_school);
		exchange_with_children = (TextView) findViewById(R.id.exchange_with_children);
		exchange_in_district = (TextView) findViewById(R.id.exchange_in_district);
		exchange_with_neighbors = (TextView) findViewById(R.id.exchange_with_neighbors);
		exchange_in_company = (TextView) findViewById(R.id.exchange_in_company);
		exchange_with_colleagues = (TextView) findViewById(R.id.exchange_with_colleagues);

		exchange_in_school.setTypeface(fontFace);
		exchange_with_children.setTypeface(fontFace);
		exchange_in_district.setTypeface(fontFace);
		exchange_with_neighbors.setTypeface(fontFace);
		exchange_in_company.setTypeface(fontFace);
		exchange_with_colleagues.setTypeface(fontFace);

		// home_address fills slot 0, which setExchangeAddress renders in the district row. Blank
		// cached values leave their row unselected.
		address[1] = ((String) SPUtils.get(this, "school_address", "")).trim();
		address[0] = ((String) SPUtils.get(this, "home_address", "")).trim();
		address[2] = ((String) SPUtils.get(this, "company_address", "")).trim();
		for (int i = 0; i < address.length; i++) {
			if (!address[i].equals("")) {
				setExchangeAddress(i);
			}
		}
	}

	private void bindEvent() {
		back_btn.setOnClickListener(this);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// A from of 0 returns to MainActivity and clears the activities above it, 9 opens
		// TaskActivity, and any other value only closes this screen.
		if (from == 0) {
			Intent main = new Intent(this, MainActivity.class);
			main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			main.putExtra("type", 0);
			startActivity(main);
		} else if (from == 9) {
			Intent task = new Intent(this, TaskActivity.class);
			startActivity(task);
		}
		finish();
	}

	/**
	 * The request code equals the addrType extra (1 here), and the district and company methods
	 * use 0 and 2. onActivityResult can therefore reuse the code as the slot index.
	 */
	public void startSchoolActivity(View view) {
		if (userID == 0 && from == 5) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("from", 6);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this,
					JAPExchangeAddressPoiActivity.class);
			intent.putExtra("addrType", 1);
			intent.putExtra("address", address[1]);
			intent.putExtra("addrID", addrID[1]);
			startActivityForResult(intent, 1);
		}
	}

	public void startDistrictActivity(View view) {
		if (userID == 0 && from == 5) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("from", 6);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this,
					JAPExchangeAddressPoiActivity.class);
			intent.putExtra("addrType", 0);
			intent.putExtra("address", address[0]);
			intent.putExtra("addrID", addrID[0]);
			startActivityForResult(intent, 0);
		}
	}

	public void startCompanyActivity(View view) {
		if (userID == 0 && from == 5) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("from", 6);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this,
					JAPExchangeAddressPoiActivity.class);
			intent.putExtra("addrType", 2);
			intent.putExtra("address", address[2]);
			intent.putExtra("addrID", addrID[2]);
			startActivityForResult(intent, 2);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes getIntent return the new intent. Its addrType extra, 0 by default, picks
		// the slot to update.
		setIntent(intent);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			int addrType = extras.getInt("addrType", 0);
			updateExchangeAddress(extras, addrType);
		}
		super.onNewIntent(intent);
	}

	/**
	 * An empty address still overwrites the slot and its ID in memory, but it is neither persisted
	 * nor rendered, so the row keeps its old text.
	 */
	private void updateExchangeAddress(Bundle extras, int addrType) {
		if (extras != null) {
			address[addrType] = extras.getString("address");
			addrID[addrType] = extras.getLong("addrID", 0);
			if (!address[addrType].equals("")) {
				// This test must run before setExchangeAddress, which selects a row. It means the
				// prompt appears only when no row had an address yet, that is, for the first
				// address added.
				if (!school.isSelected() && !district.isSelected()
						&& !company.isSelected()) {
					showPromptDialog(R.string.title_addradded);
				}
				if (addrType == 1) {
					SPUtils.put(this, "school_address", address[1]);
				} else if (addrType == 0) {
					SPUtils.put(this, "home_address", address[0]);
				} else if (addrType == 2) {
					SPUtils.put(this, "company_address", address[2]);
				}
				setExchangeAddress(addrType);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are used. For example, a school result arrives with request code
		// 1, so it updates address[1] and school_address.
		if (resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			updateExchangeAddress(extras, requestCode);
		}
	}

	private void setExchangeAddress(int addrType) {
		// The row text is the exchange_in_address format filled with the address. The selected
		// state set here is what updateExchangeAddress reads to mean that an address exists.
		String where = getResources().getString(R.string.exchange_in_address,
				address[addrType]);
		switch (addrType) {
		case 0:
			exchange_in_district.setText(where);
			district.setSelected(true);
			break;
		case 1:
			exchange_in_school.setText(where);
			school.setSelected(true);
			break;
		case 2:
			exchange_in_company.setText(where);
			company.setSelected(true);
			break;
		default:
			LogUtils.e("unsupported address type.");
			break;
		}
	}

	/**
	 * 地址信息请求
	 */
	public CommunicationData listpoi() {
		// Starts the loading state, which onListpoi ends. It then wraps a request with reqtype 0
		// for the stored userID in the returned CommunicationData.
		startLoad();
		ListOfPOIAddrRequest lar = new ListOfPOIAddrRequest();
		lar.appType = 3;
		lar.params.reqtype = 0;
		lar.params.userid = userID;
		LogUtils.i("", "listpoi");
		return new CommunicationData(lar);
	}

	/**
	 * 地址信息响应
	 */
	public void onListpoi(CommunicationData cd) {
		loadSuccess();
		ListOfPOIAddr la = null;
		try {
			// A failed get or cast is printed and leaves la null, so the reply is ignored after
			// the loading state has ended.
			la = (ListOfPOIAddr) cd.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.i("", "onListpoi");

		if (la != null) {
			Launcher.INSTANCE.LOG(la);
			if (la.errCode == 0) {
				if (la.results != null) {
					for (ListOfPOIAddr.Result.borrowAddrList addr : la.results.borrowAddrList) {
						int addrType = addr.addrType;

						// 如果服务器返回的地址不适宜客户端，则置为合理值
						if (addrType >= address.length) {
							// Out-of-range types are clamped so that the index stays valid: for
							// example, 5 becomes 2 (company) and -1 becomes 0 (district).
							addrType = address.length - 1;
						} else if (addrType < 0) {
							addrType = 0;
						}

						// Later entries of the same type overwrite earlier ones.
						address[addrType] = addr.address;
						addrID[addrType] = addr.addrID;
						if (!addr.address.equals("")) {
							if (addrType == 1) {
								SPUtils.put(this, "school_address", address[1]);
							} else if (addrType == 0) {
								SPUtils.put(this, "home_address", address[0]);
							} else if (addrType == 2) {
								SPUtils.put(this, "company_address",
										address[2]);
							}
							setExchangeAddress(addrType);
						}
					}
				}
			}
		}
	}

	private void showPromptDialog(int promptId) {
		final CustomDialog dialog = new CustomDialog(this,
				getString(promptId),
				getString(R.string.cancel_addradded),
				getString(R.string.confirm_addradded));
		// Choice 0 only dismisses the dialog. Choice 1 returns to MainActivity with refresh set to
		// 1, clearing the activities above it, and closes this screen.
		dialog.setChooseDialogInterfaceMsg(new CustomDialog.ChooseDialogInterfaceMsg() {
			@Override
			public void chooseType(int type) {
				switch (type) {
				case 0:
					dialog.dismiss();
					break;
				case 1:
					Intent it = new Intent(ExchangeAddressActivity.this,
							MainActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					it.putExtra("refresh", 1);
					startActivity(it);
					finish();
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		dialog.show();
	}

}
