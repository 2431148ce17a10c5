/*
 * Fetches the content of one text by the "textId" intent extra, collects the picture URI of each
 * returned content entry, and hands that array to OnlineAlbumReadingActivity before closing
 * itself. onCreate sets up the banner and back button, then initData starts the loading indicator
 * and posts a request tagged "ctxContent". networkMultiCallback ends the indicator and routes that
 * tag to ctxContentCallback. Error paths show a toast and stay on this screen, except a null
 * payload, which does nothing at all.
 */
package com.welvevex.bookshare.ui.markettrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.util.JAPNetworkUtils;
import com.welvevex.bookshare.util.NetworkUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.selmetix.book.Pages;
import com.selmetix.customizedata.Launcher;
import com.selmetix.ui.CommunicationData;

public class OnlineLoadingActivity extends BaseActivity implements NetworkUtils.NetworkMultiCallbackInterface, View.OnClickListener {

	/**
	 * Picture URIs in the order of the server's content entries, filled only when a successful
	 * response arrives.
	 */
	private String[] mImageUris;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_loading);
		baseInitViews();
		initViews();
		bindEvent();
		initData();
	}
	
	private void initViews() {
		setBannerTitle(R.string.online_reading);
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
	}
	
	private void bindEvent() {
		back_btn.setOnClickListener(this);
	}
	
	private void initData() {
		// Long.parseLong below throws if this extra is missing or not numeric, so callers must
		// pass the id as a decimal string.
		String textId = getIntent().getStringExtra("textId");
		startLoad();
		NetworkUtils networkUtils = new JAPNetworkUtils();
		// networkMultiCallback compares against this tag, so the two strings must stay identical.
		networkUtils.setNetworkMultiCallback(OnlineLoadingActivity.this, "ctxContent");
		networkUtils.ctxContentRequest(Long.parseLong(textId));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void networkMultiCallback(CommunicationData cd, String tag) {
		// The loading indicator is cleared for every tag before dispatch, so it never stays up
		// after an error reply.
		loadSuccess();
		if (tag.equals("ctxContent")) {
			ctxContentCallback(cd);
		}
	}
	
	/**获取在线浏览，返回数据回调*/
	private void ctxContentCallback(CommunicationData cd) {
		Pages res = null;
		try {
			// A nonzero error only picks a toast: 500 and 501 have their own tips, and any other
			// value, such as 404, falls back to no_data.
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
			// An exception from get() or the cast is printed and shown as the server-error tip.
			res = (Pages) cd.get();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showShort(this, R.string.tip_server_error);
			return;
		}
		if (res != null) {
			Launcher.INSTANCE.LOG(res);
			// A zero errCode with results present is the only path that navigates; a nonzero
			// errCode or missing results gives the no_data toast.
			if (res.errCode == 0 && null != res.results) {
				int numOfImages = res.results.ctxcontents.length;
				mImageUris = new String[numOfImages];
				for (int i = 0; i < numOfImages; i++) {
					mImageUris[i] = res.results.ctxcontents[i].contentpic;
				}
				
				// 跳转页面
				Intent intent = new Intent(OnlineLoadingActivity.this, OnlineAlbumReadingActivity.class);
				// With zero entries the extra is left out, so the reading screen receives no
				// "mImageUris" at all.
				if (mImageUris != null && mImageUris.length > 0) {
					intent.putExtra("mImageUris", mImageUris);
				}
				startActivity(intent);
				// finish takes this loader off the back stack, so leaving the reader does not
				// return here.
				finish();
			} else {
				ToastUtils.showShort(this, R.string.no_data);
			}
		}
	}	
}
