/*
 * Short helpers that build and show toasts from text or a string resource id, with a fixed or a
 * given duration.
 */
package com.welvevex.bookshare.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/** Toast shortcuts. */
public class ToastUtils {

	public static void showShort(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Here message is a string resource id, not text.
	 */
	public static void showShort(Context context, int message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** Shown at the bottom, yOffset pixels up. */
	public static void showShort(Context context, int message, int yOffset) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		// The toast sits at the bottom, centred horizontally, raised by yOffset pixels.
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
		toast.show();
	}

	public static void showLong(Context context, int message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * duration goes straight to Toast.makeText, normally LENGTH_SHORT or LENGTH_LONG.
	 */
	public static void show(Context context, int message, int duration) {
		Toast.makeText(context, message, duration).show();
	}

	public static void showToast(Context context, String message) {
		// Same as showShort with text.
		showShort(context, message);
	}
}
