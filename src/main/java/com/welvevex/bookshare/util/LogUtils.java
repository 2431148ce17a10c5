/*
 * Wraps android.util.Log, and the overloads without a tag log under the fixed app tag.
 */
package com.welvevex.bookshare.util;

import android.util.Log;

/** Log shortcuts; messages without a tag go under the app's tag. */
public class LogUtils {
	private static final String TAG = "bookshare";

	public static void e(String msg) {
		// String.valueOf turns a null message into the text "null" before it reaches Log.
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
