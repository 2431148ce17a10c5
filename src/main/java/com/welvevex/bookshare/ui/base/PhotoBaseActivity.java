package com.welvevex.bookshare.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.util.SDCardUtils;
import com.welvevex.bookshare.util.ToastUtils;

import java.io.File;

/**
 * A screen that takes one picture from the camera or the album, crops it with the system crop and
 * hands the bitmap to its OnUpdateImageCallBack. Follows the photo code of PutOnShelvesActvity
 * (popup item_popupwindows); the request codes differ from 1, which subclasses use for their own
 * screens and handle before calling super.onActivityResult.
 */
public class PhotoBaseActivity extends BaseActivity {

	private static final int REQUEST_CAMERA = 101;
	private static final int REQUEST_ALBUM = 102;
	private static final int REQUEST_CROP = 103;

	private Activity ctx;
	/** Name of the camera file in the app's images folder. */
	private String file;
	private PopupWindow pop;
	private LinearLayout ll_popup;
	private int cropWidth = 200;
	private int cropHeight = 200;
	private OnUpdateImageCallBack onUpdateImageCallBack;

	public interface OnUpdateImageCallBack {
		void updateImage(Bitmap bitmap);
	}

	/**
	 * Builds the camera/album popup. Call after setContentView.
	 */
	protected void photoBaseInit(Activity ctx, String file) {
		this.ctx = ctx;
		this.file = file;
		pop = photoPopup(ctx, cameraFile(), REQUEST_CAMERA, REQUEST_ALBUM);
		ll_popup = (LinearLayout) pop.getContentView().findViewById(R.id.ll_popup);
	}

	/**
	 * The camera/album popup (item_popupwindows) for host: the camera writes to cameraFile (the
	 * crop then reads the same file), the album picks an image; each starts host's request with the
	 * given code. The background, cancel and both choices all close the popup.
	 */
	public static PopupWindow photoPopup(final Activity host, final File cameraFile, final int requestCamera,
			final int requestAlbum) {
		View view = LayoutInflater.from(host).inflate(R.layout.item_popupwindows, null);
		final View ll_popup = view.findViewById(R.id.ll_popup);
		final PopupWindow pop = new PopupWindow(host);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.item_popupwindows_camera:
					Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
					host.startActivityForResult(camera, requestCamera);
					break;
				case R.id.item_popupwindows_Photo:
					Intent album = new Intent(Intent.ACTION_PICK);
					album.setType("image/*");
					host.startActivityForResult(album, requestAlbum);
					break;
				}
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		};
		view.findViewById(R.id.parent).setOnClickListener(listener);
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(listener);
		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(listener);
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(listener);
		return pop;
	}

	/**
	 * Shows the camera/album popup at the bottom of the window that holds v.
	 */
	protected void showSetHeaderDialog(View v) {
		ll_popup.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.activity_translate_in));
		pop.showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, 0);
	}

	/** Output size of the crop, 200x200 unless set. */
	protected void setCropSize(int width, int height) {
		cropWidth = width;
		cropHeight = height;
	}

	protected void setOnUpdateImageCallBack(OnUpdateImageCallBack callBack) {
		onUpdateImageCallBack = callBack;
	}

	private File cameraFile() {
		return SDCardUtils.getImagesDir(ctx, file);
	}

	private void crop(Uri uri) {
		crop(this, uri, cropWidth, cropHeight, REQUEST_CROP);
	}

	/**
	 * Starts host's system crop with a box of the output size's proportions; the bitmap comes back
	 * in the result extras under "data".
	 */
	public static void crop(Activity host, Uri uri, int width, int height, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框比例
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		// 输出图片大小
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("return-data", true);
		host.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM
				&& requestCode != REQUEST_CROP) {
			return;
		}
		// Any cancelled request, whether camera, album or crop, only shows a toast.
		if (resultCode == RESULT_CANCELED) {
			ToastUtils.showShort(ctx, R.string.operation_canceled);
			return;
		}
		switch (requestCode) {
		case REQUEST_CAMERA:
			crop(Uri.fromFile(cameraFile()));
			break;
		case REQUEST_ALBUM:
			if (data != null && data.getData() != null) {
				crop(data.getData());
			}
			break;
		case REQUEST_CROP:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					if (photo == null)
						ToastUtils.showShort(ctx, R.string.please_check_network);
					else if (onUpdateImageCallBack != null)
						onUpdateImageCallBack.updateImage(photo);
				}
			}
			break;
		}
	}
}
