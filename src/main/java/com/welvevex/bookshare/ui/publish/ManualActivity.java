/*
 * Lets the user enter a book by hand (title, price, intro and a cover photo from the camera or
 * gallery) and builds a publish request for it, with the cover padded to a white square, scaled to
 * 350x350 and encoded as PNG. The intent extras isbn, from and actID are read once in onCreate and
 * later steer the flow: the label shows isbn, the publish reply is routed by from, and actID makes
 * it ask the server for the next activity step instead. When actID is positive, getNextStep calls
 * NetworkUtils with this activity as callback, and networkCallback then opens the screen for the
 * returned step through goNextStep.
 */
package com.welvevex.bookshare.ui.publish;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalravo.im.base.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.ui.home.ActInfoActivity;
import com.welvevex.bookshare.ui.home.bd.ActAddressActivity;
import com.welvevex.bookshare.ui.home.bd.ActBooksActivity;
import com.welvevex.bookshare.ui.home.bd.ActCodeActivity;
import com.welvevex.bookshare.ui.home.bd.ActIntroActivity;
import com.welvevex.bookshare.ui.home.bd.ActOnlineAddressActivity;
import com.welvevex.bookshare.ui.home.bd.ActSummaryActivity;
import com.welvevex.bookshare.ui.person.TaskActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.JAPNetworkUtils;
import com.welvevex.bookshare.util.KeyBoardUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.NetUtils;
import com.welvevex.bookshare.util.NetworkUtils;
import com.welvevex.bookshare.util.NetworkUtils.NetworkCallbackInterface;
import com.welvevex.bookshare.util.SDCardUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.selmetix.act.GameAddrData;
import com.selmetix.act.NextAct;
import com.selmetix.book.PublishBook;
import com.selmetix.book.PublishBookRequest;
import com.selmetix.customizedata.Launcher;
import com.selmetix.ui.CommunicationData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 手动输入
 * 
 */
public class ManualActivity extends BaseActivity implements
		OnClickListener, NetworkCallbackInterface {

	/**
	 * Passed to setActivityTag and used as the prefix of analytics event ids: the suffix "001" is
	 * logged on back and "002" on submit.
	 */
	private String ACTIVITY_TAG = "001001002007";
	
	private ImageView bookImg;
	private EditText bookTitle;
	private EditText bookPrice;
	private EditText bookContent;
	private TextView bookISBN;
	private Button bookSubmit;
	/**
	 * Set only from the crop result (request code 3); if the crop returns no bitmap, the head
	 * drawable is decoded into it instead.
	 */
	private Bitmap photo;
	/**
	 * PNG bytes built by publish from the current cover; they are also copied into the request as
	 * imgcontent, with imgLen set to their length.
	 */
	private byte[] bookImage;
	private String isbn;
	/**
	 * Read from the "from" extra with default 0; onPublish uses it only when actID is not
	 * positive: 0 opens MainActivity with type 0, 2 opens it with type 2 and from 7, 9 opens
	 * TaskActivity, and any other value leaves this screen open.
	 */
	private int from;
	/** actID/actCode:活动ID  */
	private long actID;
	
	/**
	 * Camera and gallery request codes; the crop request uses the literal 3, so these must stay
	 * distinct from it.
	 */
	private static final int CAMERA_ACTIVITY = 1;
	private static final int PICKER_ACTIVITY = 2;
	/**
	 * The camera writes into this file and onActivityResult reads it back, so both sides must
	 * resolve the same name through SDCardUtils.getImagesDir.
	 */
	public static final String MY_HEAD_IMAGE = "my_book_image.jpg";
	/**
	 * Built once by photoBaseInit; showSetHeaderDialog needs both pop and ll_popup to exist
	 * already.
	 */
	private PopupWindow pop;
	private View ll_popup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_manual);
		// Extras are read before initViews because initViews puts isbn into the label; without
		// extras, isbn stays null, from is 0 and actID is 0.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			isbn = extras.getString("ISBN");
			from = extras.getInt("from",0);
			actID = extras.getLong("actID",0);
		}
		baseInitViews();
		initViews();
		bindEvent();
		photoBaseInit();
	}

	private void initViews() {
		setActivityTag(ACTIVITY_TAG);
		setBannerTitle(R.string.manual_input);
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);


		bookImg = (ImageView) findViewById(R.id.iv_book_icon);
		bookTitle = (EditText) findViewById(R.id.tv_book_title);
		bookISBN = (TextView) findViewById(R.id.tv_book_isbn);
		// With no ISBN extra, the label keeps its layout text, and publish sends whatever the
		// label shows.
		if(isbn!= null){
			bookISBN.setText(isbn);
		}
		bookPrice = (EditText) findViewById(R.id.tv_book_price);
		bookContent = (EditText) findViewById(R.id.tv_book_intro_content);
		bookSubmit = (Button) findViewById(R.id.btn_book_bubmit);
	}

	private void bindEvent() {
		back_btn.setOnClickListener(this);
		bookImg.setOnClickListener(this);
		bookSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		// Back logs its event and closes the screen; the cover image hides the keyboard and then
		// opens the photo popup; submit runs the checks below.
		switch (arg0.getId()) {
		case R.id.back_btn:
			AnalysisUtils.onEvent(this, ACTIVITY_TAG + "001");
			finish();
			break;
		case R.id.iv_book_icon:
			KeyBoardUtils.closeKeybord(bookTitle, this);
			showSetHeaderDialog(arg0);
			break;
		case R.id.btn_book_bubmit:
			LogUtils.e("ManualActivity btn_book_bubmit onClick:");
			AnalysisUtils.onEvent(this, ACTIVITY_TAG + "002");
			// Checks run in this order: title, price present, price parses, intro, cover chosen;
			// the first failure shows its toast and stops, so only one message appears per tap.
			if (bookTitle.getText().toString().trim() == null
				|| bookTitle.getText().toString().trim().equalsIgnoreCase("")) {
				ToastUtils.showShort(this, "书名没填");
			} else if (bookPrice.getText().toString().trim() == null || bookPrice.getText().toString().trim().equalsIgnoreCase("")) {
				ToastUtils.showShort(this, "价格没填");
			} else if (!isPrice(bookPrice.getText().toString().trim())) {
				ToastUtils.showShort(this, "价格格式不对");
			} else if (bookContent.getText().toString().trim() == null || bookContent.getText().toString().trim().equalsIgnoreCase("")) {
				ToastUtils.showShort(this, "内容简介没填");
			} else if (bookImg.getDrawable().getCurrent().getConstantState() == getResources().getDrawable(
							R.drawable.bg_release_addbook_default).getConstantState()) {
				ToastUtils.showShort(this, "图片没有");
			} else {
				// publish is only built when NetUtils reports a connection; otherwise a toast asks
				// the user to check the network.
				if (NetUtils.isConnected(this)) {
					publish();
				} else {
					ToastUtils.showShort(this, getString(R.string.please_check_network));
				}
			}
			break;
	
		default:
			break;
		}
	}
	
	/**
	 * Accepts anything Float.parseFloat accepts, so "12.5", "-3" and "NaN" pass while "12,5" and
	 * "abc" fail.
	 */
	private boolean isPrice(String text) {
		try {
			Float.parseFloat(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Shows the loading state, fills a request with fixed appType 3 and type ESTABLISH plus the
	 * form values, and returns it wrapped in a CommunicationData without sending it here.
	 */
	public CommunicationData publish() {
		startLoad();
		PublishBookRequest pbr = new PublishBookRequest();
		pbr.appType = 3;
		pbr.params.type = PublishBookRequest.Param.AddBookType.ESTABLISH;
		pbr.params.bookname = bookTitle.getText().toString().trim();
		// The ISBN comes from the label text, not from the isbn field.
		pbr.params.isbn = bookISBN.getText().toString();
		// Float.parseFloat throws NumberFormatException for text that is not a number. The checks
		// in onClick guarantee that the text is a number.
		pbr.params.price = Float.parseFloat(bookPrice.getText()
				.toString().trim());
		pbr.params.conintro = bookContent.getText()
				.toString().trim();
		pbr.params.userID = UserManager.Instance().getUserId();
		// Assumes the cover drawable is a BitmapDrawable. For example, a 600x400 photo is padded
		// by getBitmap to 600x600, scaled to 350x350, then PNG-encoded.
		BitmapDrawable tempDrawable = (BitmapDrawable) bookImg.getDrawable();
		bookImage = Bitmap2Bytes(resizeImage(getBitmap(tempDrawable.getBitmap()),
				350, 350));
		LogUtils.e("bookImage width:" + tempDrawable.getBitmap().getWidth());
		LogUtils.e("bookImage height:" + tempDrawable.getBitmap().getHeight());
		LogUtils.e("bookImage byte[] length:" + bookImage.length);
		// imgLen always equals the number of PNG bytes sent in imgcontent.
		pbr.imgLen = bookImage.length;
		pbr.imgcontent = bookImage;
		
		return new CommunicationData(pbr);
	}

	public void onPublish(CommunicationData cd) {
		// Loading ends first so the indicator is cleared on every path. Error 500 shows a timeout
		// toast, 501 a server error toast, and any other nonzero code a no-data toast.
		loadSuccess();
		PublishBook ec = null;
		try {
			if (cd.error != 0) {
				// 发生错误
				if (cd.error == 500) {
					ToastUtils.showShort(this, R.string.tip_network_overtime);
				} else if (cd.error == 501) {
					ToastUtils.showShort(this, R.string.tip_server_error);
				} else {
					ToastUtils.showShort(this, R.string.no_data);
				}
				return;
			} else {
				ec = (PublishBook) cd.get();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ec != null) {
			// Navigation below runs only when errCode reports success.
			if (ec.errCode == 0) {
				// 发布成功
				LogUtils.e("ManualActivity publish success---------");
				ToastUtils.showLong(this, R.string.publish_success);
				
			} else {
				// 发布失败
				ToastUtils.showShort(this, R.string.publish_failed);
				// Even when publishing fails, a positive actID still moves the activity on to step
				// 4.
				if (actID > 0) getNextStep(actID, 4);
				return;
			}
			LogUtils.e("-------ManualActivity publish success bookId："+ec.results.bookId);
			Launcher.INSTANCE.LOG(ec);

			// A positive actID takes precedence over from, so the from-based routing runs only for
			// non-activity publishes.
			if (actID > 0) {
				// 进入创建活动
				getNextStep(actID, 4);
			} else {
				if (from == 2) {
					Intent intent = new Intent(ManualActivity.this,
							MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("type", 2);
					intent.putExtra("from", 7);
					startActivity(intent);
					finish();
				} else if (from == 0) {
					Intent intent = new Intent(ManualActivity.this,
							MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("type", 0);
					startActivity(intent);
					finish();
				}  else if (from == 9) {
					Intent intent = new Intent(ManualActivity.this,
							TaskActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
	}
	/**
	 * PNG is lossless, so the quality value 100 has no effect on the output size.
	 */
	private byte[] Bitmap2Bytes(Bitmap bm) {  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);  
        return baos.toByteArray();  
    } 
	
	
	/**
	 * Draws the bitmap centred on a white square whose side is its longer edge. For example,
	 * 400x300 gives size 400, x true, and the image drawn at top offset (400-300)/2 = 50.
	 */
	public Bitmap getBitmap(Bitmap bitmap) {
		LogUtils.e("getBitmap width:" + bitmap.getWidth());
		LogUtils.e("getBitmap height:" + bitmap.getHeight());
		int size;
		boolean x = false;
		// When width equals height, the else branch is taken, which gives an offset of 0, so the
		// image fills the square exactly.
		if (bitmap.getWidth() > bitmap.getHeight()) {
			size = bitmap.getWidth();
			x = true;
		} else {
			size = bitmap.getHeight();
		}
		Bitmap whiteBgBitmap = Bitmap.createBitmap(size, size,
				Bitmap.Config.ARGB_8888);// 以原图较长边为边长创建正方形位图  
		Canvas canvas = new Canvas(whiteBgBitmap);
		canvas.drawColor(Color.WHITE);
		// 原图居中画在白色背景上
		if (x) {
			canvas.drawBitmap(bitmap, 0, (size - bitmap.getHeight()) / 2, null);
		} else {
			canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2, 0, null);
		}
		LogUtils.e("getBitmap whiteBgBitmap width:" + whiteBgBitmap.getWidth());
		LogUtils.e("getBitmap whiteBgBitmap height:" + whiteBgBitmap.getHeight());
		return whiteBgBitmap;
	}

	/** 
	 * 缩放图片 
	 *  
	 * @param w 
	 *            缩放后的图片宽 
	 * @param h 
	 *            缩放后的图片高 
	 * @return bm 图片 
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		Bitmap BitmapOrg = bitmap;
		int width = BitmapOrg.getWidth();
		int height = BitmapOrg.getHeight();
		int newWidth = w;
		int newHeight = h;

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,
				height, matrix, true);

		return resizedBitmap;
	}

	/**
	 * Builds the full-width popup with camera, gallery and cancel buttons. The empty
	 * BitmapDrawable background together with outside-touchable lets a tap outside the popup
	 * dismiss it.
	 */
	private void photoBaseInit(){
		pop = new PopupWindow(ManualActivity.this);

		View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		final Button bt1 = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		final Button bt2 = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		// Every handler below both dismisses the popup and clears the slide-in animation that
		// showSetHeaderDialog started.
		parent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				pop.dismiss();

				ll_popup.clearAnimation();
			}
		});

		bt1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// EXTRA_OUTPUT makes the camera save into the fixed file, so onActivityResult
				// reloads that file rather than reading the result intent.
				File file = SDCardUtils.getImagesDir(getApplicationContext(), MY_HEAD_IMAGE);
				Intent mIntent = new Intent(
						"android.media.action.IMAGE_CAPTURE");

				mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(mIntent, CAMERA_ACTIVITY);

				pop.dismiss();

				ll_popup.clearAnimation();
			}
		});

		bt2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The picked image comes back as a Uri in the result intent's data.
				Intent photoPickerIntent = new Intent("android.intent.action.PICK");
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent,PICKER_ACTIVITY);

				pop.dismiss();
				ll_popup.clearAnimation();

			}
		});

		bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				pop.dismiss();

				ll_popup.clearAnimation();
			}
		});
	}

	/**
	 * Starts the slide-in animation on the inner layout and shows the popup at the bottom of the
	 * window that holds the clicked view.
	 */
	public void showSetHeaderDialog(View parentView){
		ll_popup.startAnimation(AnimationUtils.loadAnimation(ManualActivity.this, R.anim.activity_translate_in));  
		pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.i("onActivityResult","resultCode = " + resultCode + ", requestCode = " + requestCode);

		// Any cancelled result, from any request, only shows the cancel toast, and the current
		// cover stays as it was.
		if (resultCode == RESULT_CANCELED) {
			// 操作被取消
			ToastUtils.showShort(this, R.string.operation_canceled);
		} else {
			// 操作成功
			switch (requestCode) {
			case CAMERA_ACTIVITY:
			case PICKER_ACTIVITY:
				String filePath = null;
				if (requestCode == CAMERA_ACTIVITY) {
					File temp = SDCardUtils.getImagesDir(ManualActivity.this, MY_HEAD_IMAGE);
					LogUtils.e("ManualActivity CAMERA_ACTIVITY:" + temp.toString());
					// The camera file is loaded as a file Uri through ImageLoader into the cover
					// view.
					ImageLoader.getInstance().displayImage(Uri.fromFile(temp).toString(),bookImg);
					LogUtils.e("bookImage width:" + ((BitmapDrawable) bookImg.getDrawable()).getBitmap().getWidth());
					LogUtils.e("bookImage height:" + ((BitmapDrawable) bookImg.getDrawable()).getBitmap().getHeight());
				} else {
					Uri imageUri = intent.getData();
					String imgPath = imageUri.toString();
					// A content Uri is looked up in MediaStore for its DATA column to get a file
					// path; if the cursor is empty, filePath stays null.
					if (imageUri.toString().contains("content:")) {
						String[] projection = { MediaStore.Images.ImageColumns._ID,
								MediaStore.Images.ImageColumns.DATA,
								MediaStore.Images.ImageColumns.MIME_TYPE,
								MediaStore.Images.ImageColumns.ORIENTATION };

						Cursor cur = managedQuery(imageUri, projection, null,
								null, null);

						if (cur.moveToFirst()) {
							int dataColumn = cur
									.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
							filePath = cur.getString(dataColumn);
						}
					} else {
						filePath = imgPath.replace("file://", "");// 去掉路径前缀
					}

					try {
						if (filePath != null) {
							URLDecoder.decode(filePath, "UTF-8");
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					LogUtils.e("ManualActivity PICKER_ACTIVITY:" + imgPath);
					if (imgPath != null) {
						// The cover is shown from the original Uri text, not from filePath.
						ImageLoader.getInstance().displayImage(imgPath,bookImg);
					}
					LogUtils.e("bookImage width:" + ((BitmapDrawable) bookImg.getDrawable()).getBitmap().getWidth());
					LogUtils.e("bookImage height:" + ((BitmapDrawable) bookImg.getDrawable()).getBitmap().getHeight());
				}
				break;
			// The result of startPhotoZoom: the cropped bitmap arrives in the "data" extra.
			case 3:
				if (intent != null) {
					Bundle extras = intent.getExtras();
					if (extras != null) {
						photo = extras.getParcelable("data");
						if(photo != null){
							updateHead(photo);
						}else{
							photo = BitmapFactory.decodeResource(getResources(), R.drawable.head);
						}
					}
				}
				break;

			default:
				break;
			}

			// After every non-cancelled result, the current cover is resized to 350x350 twice,
			// once for each logged dimension; this also runs for unknown request codes.
			LogUtils.e("bookImage resizeImage width:" + resizeImage(((BitmapDrawable) bookImg.getDrawable()).getBitmap(),
					350, 350).getWidth());
			LogUtils.e("bookImage resizeImage height:" + resizeImage(((BitmapDrawable) bookImg.getDrawable()).getBitmap(),
					350, 350).getHeight());
		}
	}

	/**
	 * Asks a crop activity for a 1:1, 200x200 crop with return-data true, so the bitmap returns
	 * inline under request code 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Log.i("startPhotoZoom", "uri = " + uri);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX,aspectY是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY是剪裁图片的宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
	
	/**
	 * A null bitmap puts the head drawable into the cover instead.
	 */
	public void updateHead(Bitmap bitmap) {
		if(bitmap != null){
			bookImg.setImageBitmap(bitmap);
		}else{
			bookImg.setImageResource(R.drawable.head);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Clears the stack above MainActivity, opens it with type 0 and closes this screen.
	 */
	private void goHome(){
		Intent intent = new Intent(ManualActivity.this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("type", 0);
		startActivity(intent);
		finish();
	}
	
	 /**
	  * A user id of 0 sends the user to LoginActivity with from 8, carrying actID and actStep so
	  * the step can be resumed there. Otherwise it shows the loading state and requests the next
	  * step, with the reply arriving in networkCallback.
	  */
	 private void getNextStep(long actID,int actStep){
			int userID = UserManager.Instance().getUserId();
			if (userID ==0) {
				Intent intent = new Intent(ManualActivity.this,LoginActivity.class);
				intent.putExtra("from", 8);
				intent.putExtra("actID", actID);
				intent.putExtra("actStep", actStep);
				startActivity(intent);
				finish();
			} else {
				startLoad();
				NetworkUtils networkUtils = new JAPNetworkUtils();
				networkUtils.setNetworkCallback(this);
				networkUtils.nextStep(userID, actID, actStep, null, 0, null);
			}
		}
		
		@Override
		public void networkCallback(CommunicationData cd) {
			// Any error code shows its toast and returns home; in that case the final LOG call is
			// skipped.
			loadSuccess();
			NextAct lb = null;
			try {
				if (cd.error != 0) {
					// 发生错误
					if (cd.error == 500) {
						ToastUtils.showShort(this, R.string.tip_network_overtime);
						goHome();
					} else if (cd.error == 501) {
						ToastUtils.showShort(this, R.string.tip_server_error);
						goHome();
					} else {
						ToastUtils.showShort(this, R.string.no_data);
						goHome();
					}
					return;
				} else {
					lb = (NextAct) cd.get();
					// A positive nextstep opens that step's screen. 0 or a negative value shows a
					// status toast (-3 finished, 0 rejoin, -1 limit reached, -2 not started,
					// anything else unknown) and then returns to MainActivity type 0.
					if (lb != null && lb.errCode == 0 && lb.results != null) {
						int nextStep = lb.results.nextstep;
						if (nextStep > 0) {
							GameAddrData addrData = lb.results.addrdata;
							goNextStep(actID, nextStep, addrData);
						} else {
							switch (nextStep) {
							case -3:
								ToastUtils.showShort(this, R.string.act_finished);
								break;
							case 0:
								ToastUtils.showShort(this, R.string.act_re_join);
								break;
							case -1:
								ToastUtils.showShort(this, R.string.act_reach_max);
								break;
							case -2:
								ToastUtils.showShort(this, R.string.act_not_start);
								break;
							default:
								ToastUtils.showShort(this, R.string.act_unkonw_error);
								break;
							}
							Intent intent = new Intent(ManualActivity.this,
									MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("type", 0);
							startActivity(intent);
							finish();
						}
					} else {
						// A missing reply, a nonzero errCode or missing results are all treated as
						// an unknown error.
						ToastUtils.showShort(this, R.string.act_unkonw_error);
						goHome();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.showShort(this, R.string.act_unkonw_error);
				goHome();
			}
			// Runs after every non-error reply and after caught exceptions, with lb possibly null.
			Launcher.INSTANCE.LOG(lb);
		}
		
		/**
		 * Maps a step to its screen: 1 books, 2 code, 3 address (online when addrData is null or
		 * addrtype is 0), 4 info, 88 intro, 99 summary. Any other step leaves targetClass null.
		 */
		private void goNextStep(long actID, int nextStep, GameAddrData addrData) {
			Class<?> targetClass = null;
			switch (nextStep) {
			case 1:
				// 哪本书
				targetClass = ActBooksActivity.class;
				break;
			case 2:
				// 暗号
				targetClass = ActCodeActivity.class;
				break;
			case 3:
				// 在哪
				int addrType = 0;
				if (addrData != null) {
					addrType = addrData.addrtype;
				}
				if (addrType == 0) {
					targetClass = ActOnlineAddressActivity.class;
				} else {
					targetClass = ActAddressActivity.class;
				}

				break;
			case 4:
				// 提示信息
				targetClass = ActInfoActivity.class;
				break;
			case 88:
				// 参加活动
				targetClass = ActIntroActivity.class;
				break;
			case 99:
				// 活动结束
				targetClass = ActSummaryActivity.class;
				break;
			default:
				break;
			}

			// The target gets actID, the step and addrData under "actData", which may be null.
			Intent intent = new Intent(ManualActivity.this, targetClass);
			intent.putExtra("actID", actID);
			intent.putExtra("actStep", nextStep);
			Bundle bundle = new Bundle();
			bundle.putParcelable("actData", addrData);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
  
}
