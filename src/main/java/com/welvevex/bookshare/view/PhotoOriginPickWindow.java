package com.welvevex.bookshare.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.king.photo.util.Bimp;
import com.king.photo.util.ImageItem;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.util.SDCardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Camera/album popup (item_popupwindows) whose result is the original image file, uncropped.
 * showPhotoPopup opens it; the screen passes every onActivityResult to onActivityResult here, which
 * keeps the picked image as a file in the app's images folder, adds it to Bimp.tempSelectBitmap
 * and returns its path (null for any other result).
 */
public class PhotoOriginPickWindow {

	static final int REQUEST_CAMERA = 7001;
	static final int REQUEST_ALBUM = 7002;

	/**
	 * Shows the popup at the bottom of the window holding container. The camera writes to fileName
	 * in the app's images folder.
	 */
	public static void showPhotoPopup(final Activity activity, final String fileName, View container) {
		View view = LayoutInflater.from(activity).inflate(R.layout.item_popupwindows, null);
		final PopupWindow pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.setOutsideTouchable(true);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				if (v.getId() == R.id.item_popupwindows_camera) {
					Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					camera.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(SDCardUtils.getImagesDir(activity, fileName)));
					activity.startActivityForResult(camera, REQUEST_CAMERA);
				} else if (v.getId() == R.id.item_popupwindows_Photo) {
					Intent album = new Intent(Intent.ACTION_PICK);
					album.setType("image/*");
					activity.startActivityForResult(album, REQUEST_ALBUM);
				}
			}
		};
		view.findViewById(R.id.parent).setOnClickListener(listener);
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(listener);
		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(listener);
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(listener);
		view.findViewById(R.id.ll_popup).startAnimation(
				AnimationUtils.loadAnimation(activity, R.anim.activity_translate_in));
		pop.showAtLocation(container, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The path of the image the popup's camera or album returned, added to Bimp.tempSelectBitmap;
	 * null when the result is another request's, cancelled or unreadable.
	 */
	public static String onActivityResult(Activity activity, String fileName, int requestCode,
			int resultCode, Intent data) {
		String path = pickedFile(activity, fileName, requestCode, resultCode, data);
		if (path != null) {
			Bimp.tempSelectBitmap.add(new ImageItem(path));
		}
		return path;
	}

	/**
	 * Keeps the picked image as a file of its own (a time stamp before fileName), so each pick
	 * stays when the next one comes. Returns its path, or null.
	 */
	static String pickedFile(Activity activity, String fileName, int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK
				|| (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM)) {
			return null;
		}
		File target = SDCardUtils.getImagesDir(activity, System.currentTimeMillis() + "_" + fileName);
		if (requestCode == REQUEST_CAMERA) {
			File shot = SDCardUtils.getImagesDir(activity, fileName);
			return shot.exists() && shot.renameTo(target) ? target.getAbsolutePath() : null;
		}
		if (data == null || data.getData() == null) {
			return null;
		}
		try {
			InputStream in = activity.getContentResolver().openInputStream(data.getData());
			if (in == null) {
				return null;
			}
			OutputStream out;
			try {
				out = new FileOutputStream(target);
			} catch (Exception e) {
				in.close();
				throw e;
			}
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			return target.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
