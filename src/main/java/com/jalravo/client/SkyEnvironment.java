/*
 * Answers device questions from the attached Context, asking the system service again on each
 * call, so nothing is cached between calls. The string getters give "" when a service, connection
 * or value is missing, and checkNetWork gives false when no network is active, so callers building
 * the login string never get null from them. attachContext replaces the context that every later
 * query reads, while the caller-info list is one Vector made with the object and handed out by
 * reference.
 */
package com.jalravo.client;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.jalravo.message.RFCCallerInfo;

import java.util.Vector;

/**
 * What the agent learns of the device through the context: network state, screen, memory and
 * carrier for the login string, and the list of monitored network calls.
 */
public class SkyEnvironment {
	private Context mContext;
	/**
	 * Created once and never reassigned, so each caller of getNetCallerMonitorList gets this same
	 * Vector, which locks each single call on it.
	 */
	private Vector<RFCCallerInfo> mNetCallerMonitorList = new Vector<RFCCallerInfo>();

	public SkyEnvironment(Context context) {
		attachContext(context);
	}

	public void attachContext(Context context) {
		mContext = context;
	}

	/** Whether network calls are recorded in the monitor list; no monitoring is set up. */
	public boolean CheckMonitorNet() {
		return false;
	}

	public Vector<RFCCallerInfo> getNetCallerMonitorList() {
		return mNetCallerMonitorList;
	}

	/**
	 * Null both when the connectivity service is absent and when no network is active;
	 * checkNetWork turns that into false and getNetworkName into "".
	 */
	private NetworkInfo getActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public boolean checkNetWork() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	private DisplayMetrics getMetrics() {
		return mContext.getResources().getDisplayMetrics();
	}

	public int getScreenWidth() {
		return getMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return getMetrics().heightPixels;
	}

	/**
	 * Takes the Wi-Fi service from the application context; a missing service, connection info or
	 * address each yields "" instead of null.
	 */
	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) mContext.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
	}

	public String getNetworkName() {
		NetworkInfo info = getActiveNetwork();
		return info == null ? "" : info.getTypeName();
	}

	public String getProviderName() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
	}

	/**
	 * Unlike the other queries there is no null check on the activity service here; totalMem is
	 * reported in bytes.
	 */
	public long getTotalMemory() {
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.totalMem;
	}
}
