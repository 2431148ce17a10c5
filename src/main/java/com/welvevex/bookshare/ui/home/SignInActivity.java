/*
 * Runs a daily reading check-in. The user enters the minutes read and picks a photo; confirming
 * posts the minutes to the server, builds a share card and starts a WeChat Moments share of it.
 * onCreate reads the day count, wires the views and registers READING_PHOTO with the photo base. A
 * picked photo comes back through updateImage into readingBitmap. On confirm, onClick sets
 * minutes, minutesString and daysString, which createBitmap later draws, so they must be set
 * before shareWeChat runs. createBitmap saves the card through saveBitmap to the same path that
 * shareWeChat hands to ShareUtils.
 */
package com.welvevex.bookshare.ui.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalravo.BaseJsonRequest;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.share.ShareModule;
import com.welvevex.bookshare.share.ShareType;
import com.welvevex.bookshare.share.ShareUtils;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.ui.base.PhotoBaseActivity;
import com.welvevex.bookshare.util.KeyBoardUtils;
import com.welvevex.bookshare.util.NetworkRequest;
import com.welvevex.bookshare.util.SDCardUtils;
import com.welvevex.bookshare.util.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class SignInActivity extends PhotoBaseActivity implements View.OnClickListener,
		PhotoBaseActivity.OnUpdateImageCallBack {

	/**
	 * Day count from the "days" extra; it stays 0 when the intent carries no extras.
	 */
	private int days;
	/**
	 * Parsed on confirm. An empty field leaves the previous value, and 0 stops the check-in with a
	 * toast.
	 */
	private int minutes;
	private String minutesString;
	private String daysString;
	private View confirmBtn;
	private ImageView closeBtn;
	private ImageView readingPhoto;
	private EditText readingMinutes;
	private TextView signInDays;
	private static final String READING_PHOTO = "reading_photo.jpg";
	private static final String SIGN_IN_PHOTO = "sign_in_photo.jpg";
	/**
	 * Set by updateImage; createBitmap draws it onto the card and then recycles it.
	 */
	private Bitmap readingBitmap;
	/**
	 * Crop box requested from the picker; createBitmap draws the photo into a rectangle of the
	 * same 470 by 470 size.
	 */
	private static final int CROP_W = 470;
	private static final int CROP_H = 470;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		setFinishOnTouchOutside(true);
		
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			days = extra.getInt("days", 0);
		}
		
		initViews();
		bindEvent();
		photoBaseInit(this, READING_PHOTO);
	}
	
	private void initViews() {
		confirmBtn = findViewById(R.id.confirm_btn);
		closeBtn = (ImageView) findViewById(R.id.close_btn);
		readingPhoto = (ImageView)findViewById(R.id.reading_photo);
		readingMinutes = (EditText)findViewById(R.id.reading_minutes);
		signInDays = (TextView)findViewById(R.id.sign_in_days);
		
		signInDays.setText(days + "");
	}
	
	private void bindEvent() {
		confirmBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		readingPhoto.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_btn:
			finish();
			break;
		case R.id.reading_photo:
			// Hides the keyboard before the photo dialog opens, then makes this activity the
			// receiver of the picked image and sets its crop size.
			KeyBoardUtils.closeKeybord(readingMinutes, this);
			showSetHeaderDialog(v);
			setOnUpdateImageCallBack(this);
			setCropSize(CROP_W, CROP_H);
			break;
		case R.id.confirm_btn:
			minutesString = readingMinutes.getText().toString().trim();
			if (minutesString.length() > 0) {
				minutes = Integer.parseInt(minutesString);
			}
			// The display strings are built before validation. For example, 45 minutes becomes
			// "45分钟" and a count of 7 becomes "7天", the text createBitmap draws.
			minutesString = minutes + "分钟";
			daysString = days + "天";

			if(minutes == 0){
				ToastUtils.showShort(this, R.string.need_reading_minutes);
				break;
			}
			if(readingBitmap == null){
				ToastUtils.showShort(this, R.string.need_reading_photo);
				break;
			}
			
			// The server call is asynchronous, while the card is built and the share started at
			// once; finish follows without waiting for the response.
			addCheckIn();
			shareWeChat();
			finish();
			break;

		default:
			break;
		}
	}
	
	private void shareWeChat(){
		createBitmap();
		String imgPath = SDCardUtils.getSDCardPath() + getPackageName() + "/images/" + SIGN_IN_PHOTO;
		ShareModule shareModule = new ShareModule(0, null, imgPath, 0, null, 0);
		ShareType shareType = new ShareType(ShareType.WECHAT_TIMELINE, WechatMoments.NAME);
		ShareUtils.startShare(this, shareModule, shareType, 2);
	}

	private void createBitmap() {
		int x, y, w, h;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the background's dimensions, which then size the output
		// canvas.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.bg_sign_in,
				options);
		w = options.outWidth;
		h = options.outHeight;

		options.inSampleSize = 1;
		options.inJustDecodeBounds = false;
		Bitmap bmBackground = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_sign_in, options);
		Bitmap bmOut = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvasTemp = new Canvas(bmOut);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);

		Rect rectBack = new Rect(0, 0, w, h);
		// The background is stretched to fill the whole canvas and then recycled, since only bmOut
		// is kept.
		canvasTemp.drawBitmap(bmBackground, null, rectBack, paint);
		bmBackground.recycle();

		paint.setColor(Color.rgb(0xFF, 0x8A, 0x00));
		paint.setTextSize(34);
		Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		paint.setTypeface(tf);
		// Moves the minutes text 14 pixels left for each extra digit. For example, 45 minutes is
		// drawn from x 374 at baseline 320.
		if (minutes < 10) {
			x = 388;
		} else if (minutes < 100) {
			x = 374;
		} else {
			x = 360;
		}
		y = 320;

		canvasTemp.drawText(minutesString, x, y, paint);

		canvasTemp.drawText(daysString, 374, 360, paint);
		
		x = 137;
		y = 386;
		w = 470;
		h = 470;
		// The photo box runs from (137, 386) to (607, 856), matching the 470 by 470 crop.
		Rect srcRect2 = new Rect(x, y, x + w, y + h);
		canvasTemp.drawBitmap(readingBitmap, null, srcRect2, paint);
		// The ImageView is cleared before recycling so it no longer holds the recycled bitmap.
		readingPhoto.setImageDrawable(null);
		readingBitmap.recycle();
		
		Paint textPaint = new Paint();
		textPaint.setColor(getResources().getColor(R.color.light_gray));
		textPaint.setTextSize(18);
		String date = (String) DateFormat.format("yyyy.MM.dd",
				Calendar.getInstance());
		// Today's date as yyyy.MM.dd, drawn in small light gray text below the photo box.
		canvasTemp.drawText(date, 518, 881, textPaint);

		saveBitmap(bmOut, SIGN_IN_PHOTO);
	}
	
	/**
	 * Writes the bitmap as a quality-100 JPEG into the images folder under the package name on the
	 * SD card path. If the file cannot be opened, the stack trace is printed and nothing is
	 * written; flush and close failures are likewise only printed.
	 */
	public void saveBitmap(Bitmap mBitmap, String bitName) {
		File f = new File(
				SDCardUtils.getSDCardPath() + getPackageName()
						+ "/images/" + bitName);
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fOut == null) {
			return;
		}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void updateImage(Bitmap mImgBitmap) {
		readingPhoto.setImageBitmap(mImgBitmap);
		readingBitmap = mImgBitmap;
	}
	
	/**
	 * Sends the user ID and the minutes read. errCode 0 shows a success toast, 607 shows
	 * sign_in_prompt, and anything else, including a null response, shows a failure toast.
	 * loadSuccess runs first, so the loading state ends on every response.
	 */
	private void addCheckIn() {
		startLoad();
		NetworkRequest.RequestAddCheckIn params = new NetworkRequest.RequestAddCheckIn();
		params.userid = Connection.INSTANCE.session.userID;
		params.readtime = minutes;
		NetworkRequest.AddCheckInRequest(params, new BaseJsonRequest.OnResponseListener<NetworkRequest.AddCheckInResponse>() {
			@Override
			public void onResponse(NetworkRequest.AddCheckInResponse response) {
				loadSuccess();
				if (response != null && response.errCode == 0) {
					ToastUtils.showShort(SignInActivity.this, "签到成功！");
				} else if (response != null && response.errCode == 607) {
					ToastUtils
							.showShort(SignInActivity.this,
									R.string.sign_in_prompt);
				} else {
					ToastUtils.showShort(SignInActivity.this, "签到失败！");
				}
			}
		});
	}

}
