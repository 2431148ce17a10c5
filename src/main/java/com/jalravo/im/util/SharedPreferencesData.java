/*
 * Stores and reads int values by key through static methods; each call looks the preferences up
 * again via getPrefs, so nothing is cached and a context that becomes available later is used on
 * the next call.
 */
package com.jalravo.im.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalravo.MainApplication;

/**
 * Int settings kept in the application's "IM_DATA" preferences. Without an application context
 * reads give 0 and writes are dropped.
 */
public class SharedPreferencesData {
	public static final String USRID = "USRID";
	public static final String IMUSERID = "IMUSERID";
	public static final String KEYBOARD_HEIGHT = "KEYBOARD_HEIGHT";

	private static final String PREFS_NAME = "IM_DATA";

	public static int getInt(String key) {
		SharedPreferences prefs = getPrefs();
		// A key that was never written also reads as 0, so 0 cannot tell a stored zero from a
		// missing value.
		return prefs == null ? 0 : prefs.getInt(key, 0);
	}

	public static void setInt(String key, int value) {
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			prefs.edit().putInt(key, value).commit();
		}
	}

	private static SharedPreferences getPrefs() {
		Context context = MainApplication.getAppContext();
		return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
