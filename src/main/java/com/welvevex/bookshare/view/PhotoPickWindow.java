package com.welvevex.bookshare.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

/**
 * Camera/album popup whose result is a bitmap: the same popup and requests as
 * PhotoOriginPickWindow, but onActivityResult returns the picked image decoded (at most MAX_WIDTH
 * wide) instead of its path, and leaves Bimp alone.
 */
public class PhotoPickWindow {

	/** Wider images are decoded at a power-of-two fraction of their size. */
	private static final int MAX_WIDTH = 1024;

	public static void showPhotoPopup(Activity activity, String fileName, View container) {
		PhotoOriginPickWindow.showPhotoPopup(activity, fileName, container);
	}

	/** The picked image, or null when the result is another request's, cancelled or unreadable. */
	public static Bitmap onActivityResult(Activity activity, String fileName, int requestCode,
			int resultCode, Intent data) {
		String path = PhotoOriginPickWindow.pickedFile(activity, fileName, requestCode, resultCode, data);
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / sample > MAX_WIDTH) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
