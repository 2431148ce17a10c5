/*
 * Splash screen that routes the user after a one-second delay. A first start opens GuideActivity,
 * an unregistered Connection opens MainActivity, and otherwise a background thread waits for
 * login. Meanwhile a receiver listens for HomeFragment.noticeRefresh; when that arrives, it opens
 * MainActivity and sets loginSuccess to 1. The thread sleeps 5 s and opens MainActivity only if
 * loginSuccess is still 0.
 */
package com.welvevex.bookshare.ui.entrance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.home.HomeFragment;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.SDCardUtils;
import com.welvevex.bookshare.util.SPUtils;

public class StartActivity extends BaseActivity {
	/**
	 * Volatile because the receiver writes it on the main thread while th reads it on its own
	 * thread.
	 */
	private volatile int loginSuccess = 0;
	private BroadcastReceiver br;
	private Thread th;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		AnalysisUtils.setDebugMode(false);
		AnalysisUtils.openActivityDurationTrack(false);
		AnalysisUtils.updateOnlineConfig(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(HomeFragment.noticeRefresh);
		br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(HomeFragment.noticeRefresh)) {
					Intent it = new Intent(StartActivity.this,
							MainActivity.class);
					startActivity(it);
					finish();
					loginSuccess = 1;
				}
			}
		};
		registerReceiver(br, intentFilter);
		// The launcher icon is written to storage only when the file is absent, and a failed save
		// is only printed.
		if (!SDCardUtils.isExistsFile(this.getPackageName() + "/images/" + "zhiliao.png")) {
			try {
				SDCardUtils.saveImage(
						BitmapFactory.decodeResource(getResources(),
								R.drawable.ic_launcher), this.getPackageName()
								+ "/images", "zhiliao.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Defaults to true when the key was never stored, so a fresh install goes to the
				// guide.
				boolean isFirstStart = (Boolean) SPUtils.get(
						StartActivity.this, "first_start", true);
				if (isFirstStart) {
					startActivty(GuideActivity.class);
				} else {
					if (!Connection.INSTANCE.isRegistered()) {
						startActivty(MainActivity.class);
					} else {
						// th is assigned later in onCreate, which finishes well before this
						// delayed runnable runs, so it is set by now.
						th.start();
					}
				}
			}
		}, 1000);

		th = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Example: a broadcast at 3 s sets the flag to 1 and this check skips; with no
				// broadcast within 5 s, MainActivity opens here.
				if (loginSuccess == 0) {
					Intent it = new Intent(StartActivity.this,
							MainActivity.class);
					startActivity(it);
					finish();
				}
			}
		});

	}

	private void startActivty(Class<?> target) {
		Intent it = new Intent(this, target);
		startActivity(it);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(br);
		super.onDestroy();
	}

}
