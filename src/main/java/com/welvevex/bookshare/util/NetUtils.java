package com.welvevex.bookshare.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network state and phone-number checks. */
public class NetUtils {

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits. */
	public static boolean isMobileNumber(String number) {
		return number != null && number.matches("1[3-9]\\d{9}");
	}
}
