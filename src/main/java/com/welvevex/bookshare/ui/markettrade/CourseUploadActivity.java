/*
 * Lets the user review a course image, pick a replacement and upload it. The starting bitmap and
 * text id come from the launching intent; commit compresses the current bitmap to JPEG bytes and
 * sends them with the text id and user id through CourseTaskRequest. The response is handled on
 * the main thread, and success returns result code 101 and closes the screen.
 */
package com.welvevex.bookshare.ui.markettrade;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalravo.BaseJsonRequest;
import com.jalravo.im.base.UserManager;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.view.LoadingDialog;
import com.welvevex.bookshare.view.PhotoPickWindow;

import java.io.ByteArrayOutputStream;

public class CourseUploadActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String FILE_IMAGE_NAME = "one_course.jpg";
	private Button resel;
	private Button commit;
	private ImageView imageView;
	private View container;
	private Bitmap bitmap;
	/**
	 * Created with the activity, so posted runnables run on the main thread, where dialogs, toasts
	 * and finish belong.
	 */
	private Handler mainHandler = new Handler();
	private long textId;
	/**
	 * Shown when commit is tapped and dismissed inside the posted response handler.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_courseupload);
		findViewsAndData();
		setListeners();
		baseInitViews();
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
		back_btn.setOnClickListener(this);
		setBannerTitle(R.string.activityname_uploadcourse);
	}

	private void findViewsAndData() {
		resel = (Button) findViewById(R.id.btn_resel);
		commit = (Button) findViewById(R.id.btn_commit);
		imageView = (ImageView) findViewById(R.id.img_course);
		container = findViewById(R.id.rl_content);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// textId defaults to 0 when the extra is missing.
			bitmap = bundle.getParcelable("bitmap");
			textId = bundle.getLong("textId");
			setImageFilePath(bitmap);
		}
	}

	public void setImageFilePath(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	private void setListeners() {
		resel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhotoPickWindow.showPhotoPopup(CourseUploadActivity.this,
						FILE_IMAGE_NAME, container);
			}
		});
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 上传服务器
				CourseTaskRequest.CourseObj obj = new CourseTaskRequest.CourseObj();
				obj.textid = textId;
				obj.userid = UserManager.Instance().getUserId();
				dialog = LoadingDialog.showLoading(CourseUploadActivity.this);

				// 对图片进行压缩
				byte[] datas = compressBitmap(bitmap);
				Log.d("imagesize", datas.length + "");
				CourseTaskRequest request = new CourseTaskRequest();
				request.uploadCourseTask(datas, obj,
						new BaseJsonRequest.OnResponseListener<CourseTaskRequest.Response>() {

							@Override
							public void onResponse(final CourseTaskRequest.Response t) {
								// The listener may run off the main thread, so the UI work is
								// posted to mainHandler.
								mainHandler.post(new Runnable() {

									@Override
									public void run() {
										if (dialog != null && dialog.isShowing()) {
											dialog.dismiss();
										}
										if (t.errCode == 0) {
											ToastUtils
													.show(CourseUploadActivity.this,
															R.string.publish_success,
															Toast.LENGTH_SHORT);
											// Result code 101 reports a successful publish to the
											// launching screen.
											setResult(101);
											finish();
										} else {
											ToastUtils
													.show(CourseUploadActivity.this,
															R.string.publish_failed,
															Toast.LENGTH_SHORT);
										}
									}
								});

							}
						});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bitmap = PhotoPickWindow.onActivityResult(this, FILE_IMAGE_NAME,
				requestCode, resultCode, data);
		if (bitmap != null) {
			// The new image is shown before the old bitmap is recycled, so the ImageView never
			// draws a recycled bitmap.
			setImageFilePath(bitmap);
			if (this.bitmap != null) {
				this.bitmap.recycle();
			}
			this.bitmap = bitmap;
		}
	}

	/**
	 * 把Bitmap转换成byte[]数据
	 */
	public byte[] compressBitmap(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Quality 50 trades image detail for a smaller upload; the logged length shows the
		// resulting size.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);// 质量压缩，质量为50，把压缩后的数据存放到bos中
		byte[] datas = bos.toByteArray();
		return datas;
	}

	/**
	 * 计算图片的缩放值
	 */
	private int computeSampleSize(String filePath, int imageWidth) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		// Reads only the image bounds, so no pixels are decoded.
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, op);
		int actualWidth = op.outWidth;
		int actualHeight = op.outHeight;
		int sampleSize = 1;
		// Halves the width until one more halving would reach or go below imageWidth, doubling the
		// sample size each time. Example: width 4000 and imageWidth 800 give 2000 (size 2), then
		// 1000 (size 4), and stop since 500 is not above 800, returning 4; a width of at most
		// twice imageWidth returns 1.
		while ((actualWidth >> 1) > imageWidth) {
			actualWidth >>= 1;
			actualHeight >>= 1;
			sampleSize <<= 1;
		}

		return sampleSize;
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so any click closes the screen.
		finish();
	}
}
