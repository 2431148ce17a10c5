/*
 * Hosts the book-publishing screen, which has two tabs: scan input and search input. Each tab is
 * shown as a fragment in lay_content_container. onCreate builds the banner and tab views, selects
 * tab 0 and shows the scan fragment. A tab click goes through onClick to switchTabChoosed for the
 * highlight and then to switchContent. switchContent adds a fragment the first time it is shown,
 * and after that only hides and shows fragments. The from and actID extras are kept in fields that
 * fragments read through the getters, and from also decides where onBackPressed goes.
 */
package com.welvevex.bookshare.ui.publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseFragment;
import com.welvevex.bookshare.ui.base.BaseFragmentActivity;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.person.TaskActivity;
import com.welvevex.bookshare.util.AnalysisUtils;

public class PublishActivity extends BaseFragmentActivity implements
        View.OnClickListener {

	/**
	 * Analytics event ids are built by appending a three-digit suffix to this value: 001 for back,
	 * 002 for the scan tab and 003 for the search tab.
	 */
	public static String ACTIVITY_TAG = "001001002003";
	private static String TAG = PublishActivity.class.getSimpleName();
	
	/**
	 * Static, so the fragment last shown is shared by every instance of this activity.
	 * switchContent hides it before showing another fragment and then replaces it.
	 */
	private static BaseFragment mCurrentFragment;
	private JAPSearchBookFragment searchBookFragment;
	private ScanInputFragment scanInputFragment;
	private View tabScanInput;
	private View tabSearchInput;
	
	/**
	 * Both stay 0 when the launching intent has no extras.
	 */
	private long actID;
	private int from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);

		baseInitViews();

		initViews();

		bindEvent();

		// Must run after initViews, because it uses the tab views that initViews looks up.
		switchTabChoosed(0);
		
		// Cleared on each creation so that a fragment left from an earlier instance is not hidden
		// by mistake. After a restore where the search fragment is already added, that fragment is
		// marked current, so switchContent hides it when it shows the scan fragment.
		mCurrentFragment = null;
		if (savedInstanceState != null
				&& getFragmentByTag(JAPSearchBookFragment.FRAGMENT_TAG).isAdded()) {
			mCurrentFragment = searchBookFragment;
		}
		switchContent(ScanInputFragment.FRAGMENT_TAG);
		
		Bundle bundle = getIntent().getExtras();
		// Missing keys leave from and actID at 0, and onBackPressed treats a from of 0 as a return
		// to MainActivity with type 0.
		if (bundle != null) {
			from = bundle.getInt("from", 0);
			actID = bundle.getLong("actID", 0);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		setBannerTitle(R.string.scan_input);
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);

		tabScanInput = findViewById(R.id.tab_scan_input);
		tabSearchInput = findViewById(R.id.tab_search_input);
		
		tabScanInput.setOnClickListener(this);
		tabSearchInput.setOnClickListener(this);
	}

	/**
	 * 绑定事件
	 */
	private void bindEvent() {
		back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.tab_scan_input:
			switchTabChoosed(0);
			
			switchContent(ScanInputFragment.FRAGMENT_TAG);
			// Only the scan tab restores the banner title, because switchTabChoosed(1) hides the
			// banner for the search tab.
			AnalysisUtils.onEvent(this, ACTIVITY_TAG + "002");
			setBannerTitle(R.string.scan_input);
			break;
		case R.id.tab_search_input:
			switchTabChoosed(1);
			
			switchContent(JAPSearchBookFragment.FRAGMENT_TAG);
			AnalysisUtils.onEvent(this, ACTIVITY_TAG + "003");
			break;
		default:
			// Reached for any other clicked view id, and nothing changes.
			Log.e(TAG, "tabs 5 or -1");
			return;
		}
	}
	

	@Override
	public void onBackPressed() {
		// Logged before any branch, so the event fires both for the banner back button, which
		// calls this method, and for the system back key.
		AnalysisUtils.onEvent(this, ACTIVITY_TAG + "001");
		// A from of 12 only resets the static IS_LIBRARY_PUBLISH flag and finishes. A from of 9
		// opens TaskActivity. Any other value opens MainActivity with CLEAR_TOP, passing type 0
		// when from is 0 and type 2 otherwise; for example, from 3 gives type 2.
		if(from == 12){
			ScanInputFragment.IS_LIBRARY_PUBLISH = false;
			finish();
		}else{
			if(from != 9){
				Intent intent = new Intent(this,
					MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if(from == 0)
					intent.putExtra("type", 0);
				else
					intent.putExtra("type", 2);
				startActivity(intent);
			}else{
				Intent intent = new Intent(this,
						TaskActivity.class);
				startActivity(intent);
			}
			finish();
		}
	}

	/**
	 * 选中tab操作
	 * 
	 * @param tab 0:扫码输入 1:搜索输入
	 */
	public void switchTabChoosed(int tab) {
		// Tab 0 shows the banner and tab 1 hides it; any other value leaves the banner and the tab
		// selection unchanged.
		switch (tab) {
		case 0:
			banner.setVisibility(View.VISIBLE);
			tabScanInput.setSelected(true);
			tabSearchInput.setSelected(false);
			break;
		case 1:
			banner.setVisibility(View.GONE);
			tabScanInput.setSelected(false);
			tabSearchInput.setSelected(true);
			break;
		}
	}
	
	/**
	 * Reuses a fragment restored by the fragment manager, or else creates each fragment at most once
	 * per activity instance, and then returns the cached one. An unknown tag gives null.
	 */
	private BaseFragment getFragmentByTag(String tag) {
		BaseFragment fragment = null;
		if (tag.equals(ScanInputFragment.FRAGMENT_TAG)) {
			if (scanInputFragment == null) {
				// Checking the fragment manager first lets a fragment restored after recreation be
				// reused instead of a second copy being added under the same tag.
				scanInputFragment = (ScanInputFragment) getSupportFragmentManager().findFragmentByTag(tag);
			}
			if (scanInputFragment == null) {
				scanInputFragment = new ScanInputFragment();
			}

			fragment = scanInputFragment;
		} else if (tag.equals(JAPSearchBookFragment.FRAGMENT_TAG)) {
			if (searchBookFragment == null) {
				searchBookFragment = (JAPSearchBookFragment) getSupportFragmentManager().findFragmentByTag(tag);
			}
			if (searchBookFragment == null) {
				searchBookFragment = new JAPSearchBookFragment();
			}

			fragment = searchBookFragment;
		}
		return fragment;
	}
	
	/**
	 * Holds the target of the latest switchContent call.
	 */
	private BaseFragment toFragment;

	public void switchContent(String tag) {
		Log.d(TAG, "switchContent tag " + tag);
		// Only the two known tags are accepted. Any other tag yields null here, and the isAdded
		// call below then throws.
		toFragment = getFragmentByTag(tag);
		Log.v("TAG", "current fragment is null:" + (toFragment == null));
		// On the first visit the fragment is added under its tag so that findFragmentByTag can
		// find it later. Later visits only hide and show, so each fragment keeps its view state.
		if (toFragment.isAdded() == false) {
			Log.d(TAG, "toFragment == null " + tag);
			toFragment = getFragmentByTag(tag);
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.add(R.id.lay_content_container, toFragment, tag);
			if (mCurrentFragment != null) {
				transaction.hide(mCurrentFragment);
			}
			// commitAllowingStateLoss lets the switch commit even after the activity state is
			// saved, though that change may then be lost on restore.
			transaction.commitAllowingStateLoss();
		} else {
			Log.d(TAG, "toFragment != null " + toFragment.toString());
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			if (mCurrentFragment != null) {
				transaction.hide(mCurrentFragment);
			}
			transaction.show(toFragment);
			transaction.commitAllowingStateLoss();
		}
		
		// Set even when the target was already current; in that case the same fragment was hidden
		// and shown in one transaction.
		mCurrentFragment = toFragment;
	}


	/**
	 * SearchBookFragment reads this and getFrom to pass actID and from on to the book detail
	 * screen.
	 */
	public long getActID() {
		return actID;
	}

	public void setActID(long actID) {
		this.actID = actID;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}
	
	
}
