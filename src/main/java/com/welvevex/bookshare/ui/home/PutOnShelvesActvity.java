/*
 * Runs the screen for publishing a new second-hand listing or editing an existing one. The user
 * fills in a title, a description and two prices, picks a category from a popup list, and adds up
 * to seven photos through a camera-or-gallery popup followed by a square crop. Publishing is a
 * chain of requests. In edit mode every old picture is deleted first, then the listing is added or
 * edited, and then each photo in the grid is uploaded. Each step's response handler starts the
 * next step. The loading mask stays up until the chain finishes or a step fails.
 */
package com.welvevex.bookshare.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.secondhand.secondHandListActivity;
import com.welvevex.bookshare.util.SDCardUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.view.CommonLoadView;
import com.selmetix.customizedata.Launcher;
import com.selmetix.login.ErrorCode1;
import com.selmetix.second.DeleteImgRequest;
import com.selmetix.second.PutOnShelves;
import com.selmetix.second.PutOnShelvesRequest;
import com.selmetix.second.SecHandClass;
import com.selmetix.second.SecHandClassRequest;
import com.selmetix.second.SecHandInfo;
import com.selmetix.second.SecHandInfoRequest;
import com.selmetix.second.UploadImg;
import com.selmetix.second.UploadImgRequest;
import com.selmetix.ui.CommunicationData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.NumberFormat;
import java.util.ArrayList;

public class PutOnShelvesActvity extends BaseActivity {
	
	/**
	 * Handed to setActivityTag in onCreate.
	 */
	private String ACTIVITY_TAG = "001001008002";
	
	/**
	 * Limits the price fields to 6 integer digits and 2 decimal digits through the input filter
	 * built in onCreate.
	 */
	private static final int INTEGER_DIGITS=6;
	private static final int DECIMAL_DIGITS=2;
	
	EditText SecHandName,SecHandDesc,OriginPrice,SellPrice;
	TextView SecHandClassTitle;
	GridView SecHandGridView;
	ListView SecHandClassList;
	GridViewAdapter SecHandGridViewAdapter;
	ClassListAdapter SecHandClassListAdapter;
	/**
	 * Side length in pixels of one grid cell, a quarter of the screen width minus 10; for example,
	 * 1080 / 4 - 10 = 260.
	 */
	int gridItemWidth;
	View SecHandSelect,SecConfirm;
	CommonLoadView loading; 
	
	/**
	 * sel is the category popup and pop is the camera/gallery chooser; both are built once in
	 * onCreate.
	 */
	PopupWindow sel,pop;
	LinearLayout ll_popup;
	Context ctx;
	
	/**
	 * Set from the "productId" extra in edit mode, and replaced by the id the server returns after
	 * a successful add or edit, so the photo uploads attach to that product.
	 */
	long ProductId;
	long UserId;
	/**
	 * Chooses "EDIT" or "ADD" in PutOnShelvesRequest and whether old pictures are deleted first;
	 * uploadImgFailed also sets it so that a retry is sent as an edit.
	 */
	boolean isEdited=false;
	
	/**
	 * Number of picture deletions still waiting for a reply; the publish request is sent only when
	 * it drops to 0.
	 */
	private int deleteimg = 0;
	/**
	 * Read from the "type" extra (default 0) and passed on to the list screen after a successful
	 * publish.
	 */
	private int type;
	/**
	 * Grid capacity including the trailing "+" placeholder, so at most 7 photos fit before the
	 * placeholder is replaced by an eighth.
	 */
	static final int MAX = 8;
	
	public void back(){
		finish();
	}
	
	/**
	 * Opens the category popup; if no categories have arrived yet, it asks for them again.
	 */
	public void select(){
		sel.showAtLocation(SecHandSelect.getRootView(), Gravity.RIGHT, 0, 0);
		SecHandClassListAdapter.notifyDataSetChanged();
		if(SecHandClassListAdapter.getCount()==0)
			SecHandClassQry();
	}
	
	public void confirm(){
		// While the loading mask shows, a publish is in progress, so a second tap is ignored.
		if (loading.getVisibility()==View.VISIBLE)
			return;
		// Checks run in this order and only the first failure is reported: photos, title,
		// description, then sell price. A sell price of just "." counts as empty, and the original
		// price is optional.
		if (SecHandGridViewAdapter.getTotalCount()==0) {
			Toast.makeText(getApplicationContext(), "请输入图片", Toast.LENGTH_SHORT).show();
		} else if (SecHandName.getText().length()==0) {
			Toast.makeText(getApplicationContext(), "请输入标题", Toast.LENGTH_SHORT).show();
		} else if (SecHandDesc.getText().length()==0) {
			Toast.makeText(getApplicationContext(), "请输入描述", Toast.LENGTH_SHORT).show();
		} else if (SellPrice.getText().length()==0 || ".".equals(SellPrice.getText().toString())) {
			Toast.makeText(getApplicationContext(), "请输入转让价", Toast.LENGTH_SHORT).show();
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			//设置遮罩，防止用户误操作
			startLoad();
			// In edit mode a delete is sent for each picture the product had when loaded;
			// onDeleteImgRequest then sends the publish once all of them have succeeded.
			if(isEdited){
				deleteimg = editPictures == null ? 0 : editPictures.length;
				if(deleteimg == 0){
					PutOnShelvesRequest();
				}else{
					for(int k = 0 ;k<deleteimg;k++){
						delteImgRequest(editPictures[k].pictureid,ProductId,editPictures[k].pictureurl);
					}
				}
			}else{
				PutOnShelvesRequest();
			}
		}
	}
	/**
	 * Null-checked because the mask view is looked up in onCreate.
	 */
	@Override
	protected void startLoad(){
		if(loading != null){
			loading.setVisibility(View.VISIBLE);
			loading.startLoad();
			loading.setTip("发布中...");
		}
	}
	@Override
	protected void loadSuccess(){
		if(loading != null){
			loading.loadSuccess();
		}
	}
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The "productId" extra must be read before SelectPopInit runs, because the category query
		// sends ProductId along with it.
		super.onCreate(savedInstanceState);
		ctx = this;

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_onshelves);
		//添加商品发布，数据加载圈	
		loading = (CommonLoadView) findViewById(R.id.loading);
		setActivityTag(ACTIVITY_TAG);
		((TextView)findViewById(R.id.activity_name)).setText("二手发布");
		((ImageView)findViewById(R.id.back_btn)).setImageResource(R.drawable.ic_common_arrow_back);
		
		SecHandName = (EditText)findViewById(R.id.SecHandName);
		SecHandDesc = (EditText)findViewById(R.id.SecHandDesc);
		OriginPrice = (EditText)findViewById(R.id.OriginPrice);
		SellPrice = (EditText)findViewById(R.id.SellPrice);
		// Rejects keystrokes that would give more than INTEGER_DIGITS digits before the dot or
		// DECIMAL_DIGITS after it, by trimming the inserted text.
		InputFilter lengthfilter = new InputFilter() { 

	        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
	            // 删除等特殊字符，直接返回 
	            if ("".equals(source.toString())) { 
	                return null; 
	            } 
	            String dValue = dest.toString(); 
	            String[] splitArray = dValue.split("\\."); 
	            String intNumber= splitArray[0]; 
	           // Counts how far the integer part would go past the limit after one more character.
	           // With dest "123456" and source "7": 6 + 1 - 6 = 1, so the "7" is trimmed away.
	           int intLen= intNumber.length()+1-INTEGER_DIGITS; 
	           // Typing the dot, or typing after an existing dot beyond the integer limit, does
	           // not lengthen the integer part. Subtracting 1 lets "123456" accept "." and lets
	           // "123456." accept decimals.
	           if(".".equals(source.toString()) ||(dValue.contains(".")&&dend>INTEGER_DIGITS)){
	        	   intLen-=1;
	           }
	            if (intLen>0) { 
	                return source.subSequence(start, end-intLen); 
	            } 
	            // Applies only when inserting after the dot. With dest "1.23", dotValue is "23"
	            // and diff = 3 - 2 = 1, so a third decimal is rejected; with "1.2", diff is 0 and
	            // the digit is accepted.
	            if (splitArray.length > 1 && dstart > dValue.indexOf(".")) { 
	                String dotValue = splitArray[1]; 
	                int diff=(dotValue.length() + 1)- DECIMAL_DIGITS; 
	                if (diff > 0) { 
	                    return source.subSequence(start, end-diff); 
	                } 
	            } 
	            return null; 
	        } 
		}; 
		SellPrice.setFilters(new InputFilter[]{lengthfilter}); 
		OriginPrice.setFilters(new InputFilter[]{lengthfilter}); 
		SecHandClassTitle = (TextView)findViewById(R.id.SecHandClassTitle);
		
		// getWidth is the full display width, so every cell is sized for exactly 4 columns.
		gridItemWidth = (getWindowManager().getDefaultDisplay().getWidth()) / 4 -10;
		SecHandGridView = (GridView)findViewById(R.id.SecHandGridView);
		SecHandGridViewAdapter = new GridViewAdapter(SecHandGridView);
		SecHandGridView.setAdapter(SecHandGridViewAdapter);
		// Measures the grid while it holds only the placeholder; that height becomes the per-row
		// height used when the grid grows.
		SecHandGridViewAdapter.calcHeight();
		SecHandGridView.setOnItemClickListener(
				new OnItemClickListener(){
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long rowid) {
						System.out.println("================"+position);
						// A tap on the trailing placeholder, which exists only while the grid is
						// not full, opens the photo chooser. A tap on any other cell deletes that
						// photo.
						if(SecHandGridViewAdapter.isFull()==false
								&& position == SecHandGridViewAdapter.getCount()-1) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(SecHandSelect.getRootView().getWindowToken(), 0);
							ll_popup.startAnimation(AnimationUtils.loadAnimation(ctx,R.anim.activity_translate_in));
							pop.showAtLocation(SecHandSelect.getRootView(), Gravity.BOTTOM, 0, 0);
							}
						else
							SecHandGridViewAdapter.remove(position);
						}
					}
				);
		SecHandSelect = findViewById(R.id.SecHandSelect);
		SecConfirm = findViewById(R.id.SecConfirm);
		
		// Comes from the shared session and is sent as the seller in the publish request.
		UserId = Connection.INSTANCE.session.userID;
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("productId")) {
				isEdited = true;
				ProductId = b.getLong("productId");
				SecHandInfoQry();
			}
			type = b.getInt("type", 0);
		}
		// Both popups must exist before the user can tap the grid or the category selector.
		photoBaseInit();
		SelectPopInit();
	}
	
	/**
	 * Only the crop result arrives here; the adapter inserts the bitmap before the placeholder.
	 */
	private void InsImg(Bitmap img){
		// 加载图片
		SecHandGridViewAdapter.addItem(img);
		SecHandGridViewAdapter.notifyDataSetChanged();
	}
	
    /**
     * Resets the failure counter to the photo count, then sends one upload per real photo,
     * skipping the placeholder unless the grid is full. Each bitmap is encoded as JPEG at quality
     * 100.
     */
    private void UploadImg(){
    	SecHandGridViewAdapter.resetCounterWithError();
    	int i;
    	int count = SecHandGridViewAdapter.getTotalCount();
    	if(SecHandGridViewAdapter.isFull())
    		count = SecHandGridViewAdapter.getCount();
    	else
    		count = SecHandGridViewAdapter.getCount()-1;
    	for(i=0;i<count;i++)
    	{
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	        SecHandGridViewAdapter.getItem(i).compress(CompressFormat.JPEG, 100, baos);
	        UploadImgRequest(baos.toByteArray());
    	}
    }
    
    /**
     * Builds the category popup, whose list shows ClassListAdapter. Choosing a row marks it
     * selected, copies its name into the title view and closes the popup. It also sends the first
     * category query.
     */
    private void SelectPopInit(){
		SecHandClassListAdapter = new ClassListAdapter();
		sel = new PopupWindow(ctx);
		View v = LayoutInflater.from(ctx).inflate(R.layout.pop_sechand, null);
		sel.setWidth(LayoutParams.MATCH_PARENT);
		sel.setHeight(LayoutParams.WRAP_CONTENT);
		sel.setBackgroundDrawable(new BitmapDrawable());
		sel.setFocusable(true);
		sel.setOutsideTouchable(true);
		sel.setContentView(v);
		SecHandClassList = (ListView)v.findViewById(R.id.SecHandClassList);
		SecHandClassList.setAdapter(SecHandClassListAdapter);
		SecHandClassList.setOnItemClickListener(
				new OnItemClickListener(){
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long rowid) {
						SecHandClassListAdapter.select(position);
						SecHandClassTitle.setText(SecHandClassListAdapter.getSelectedName());
						sel.dismiss();
					}
		});
		SecHandClassQry();
  }
    
    /**
     * Builds the bottom chooser popup. Camera and gallery each start an activity for request codes
     * 1 and 2, and the background and cancel button only close it. Every path also clears the
     * slide-in animation started by the grid click.
     */
    private void photoBaseInit(){
		pop = new PopupWindow(ctx);

		View view = LayoutInflater.from(ctx).inflate(
				R.layout.item_popupwindows, null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view
				.findViewById(R.id.parent);
		Button bt1 = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);

		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The camera writes to the fixed file sec_image.jpg, which the crop step for
				// request code 1 reads back.
				File file = SDCardUtils.getImagesDir(ctx, "sec_image.jpg");
				Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(mIntent, 1);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		bt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, 2);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		bt3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.i("onActivityResult", "resultCode = " + resultCode + ", requestCode = " + requestCode);
		// A cancel from the camera, the gallery or the crop shows the same "canceled" toast and
		// adds nothing.
		if (resultCode == RESULT_CANCELED) {
			ToastUtils.showShort(ctx, R.string.operation_canceled);
		} else {

		/**
		 * 判断是哪个Activity回传数据
		 */
		switch (requestCode) {
		/**
		 * 回传的是相机界面和相册界面
		 */
		case 1:
		case 2:
			// 图片的路径
			String filePath = null;
			// The camera result is not in the Intent; the photo is read back from the shared temp
			// file and sent to the system crop activity.
			if (requestCode == 1) {
				// 临时文件
				File temp = SDCardUtils.getImagesDir(ctx, "sec_image.jpg");

				// 调用剪切程序
				Intent i1 = new Intent("com.android.camera.action.CROP");
				// The crop asks for a 1:1 box scaled to 200x200 and returns the bitmap inline
				// ("return-data"), so request code 3 finds it in the "data" extra.
				i1.setDataAndType(Uri.fromFile(temp), "image/*");
				i1.putExtra("crop", "true");
				
				// 裁剪框比例
				i1.putExtra("aspectX", 1);
				i1.putExtra("aspectY", 1);

				// 输出图片大小
				i1.putExtra("outputX", 200);
				i1.putExtra("outputY", 200);

				i1.putExtra("return-data", true);

				// 启动系统截图程序
				startActivityForResult(i1, 3);
			} else {
				// 相册返回路径的多种情况
				Uri imageUri = data.getData();
				String imgPath = imageUri.toString();
				// Content URIs are looked up through the media provider's DATA column; file URIs
				// have their scheme prefix stripped.
				if (imageUri.toString().contains("content:")) {
					String[] filePathColumn = { MediaColumns._ID,
							MediaColumns.DATA, MediaStore.Images.Media.MIME_TYPE,
							MediaStore.Images.Media.ORIENTATION };
					// 查询我们需要的数据
					Cursor cursor = ((Activity) ctx).managedQuery(imageUri,
							filePathColumn, null, null, null);
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(MediaColumns.DATA);
						filePath = cursor.getString(columnIndex);
					}
				} else {
					filePath = imgPath.replace("file://", "");
				}
				try {
					URLDecoder.decode(filePath, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// 调用剪切程序
				Intent i1 = new Intent("com.android.camera.action.CROP");
				// The crop is fed the picked URI itself, not the resolved filePath.
				i1.setDataAndType(data.getData(), "image/*");
				i1.putExtra("crop", "true");
				
				// 裁剪框比例
				i1.putExtra("aspectX", 1);
				i1.putExtra("aspectY", 1);

				// 输出图片大小
				i1.putExtra("outputX", 200);
				i1.putExtra("outputY", 200);

				i1.putExtra("return-data", true);

				startActivityForResult(i1, 3);
			}
			break;
		// The final step of both paths: the cropped bitmap is added to the grid. If no bitmap is
		// found in the extras, a toast is shown instead.
		case 3:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					if(photo != null && photo != null)
						InsImg(photo);
					else
						ToastUtils.showShort(ctx, R.string.please_check_network);
				}
			}
			break;
		}
		}
	}
    
    /**
     * Builds one picture-delete request for the product, identified by both the picture id and its
     * URL.
     */
    public CommunicationData delteImgRequest(long pictureid,long productid,String pictureurl) {
  		DeleteImgRequest cr = new DeleteImgRequest();
  		cr.appType = 3;
  		cr.params.productid = productid;
  		cr.params.pictureid = pictureid;
  		cr.params.pictureurl = pictureurl;
  		return new CommunicationData(cr);
  	}
    
  //delte_img response
    public void onDeleteImgRequest(CommunicationData cd) {
    	ErrorCode1 ec = null;
    	try{
    		ec = (ErrorCode1)cd.get();
    		// Any failure shows a toast chosen by error code (500 timeout, 501 server error,
    		// otherwise no data) and lowers the mask. deleteimg is left unchanged, so the publish
    		// request is never sent.
    		if(ec == null || cd.error != 0){
    			if(cd.error == 500)
    				ToastUtils.showShort(ctx, R.string.tip_network_overtime);
    			else if(cd.error == 501)
    				ToastUtils.showShort(ctx, R.string.tip_server_error);
    			else
    				ToastUtils.showShort(ctx, R.string.no_data);
    			loadSuccess();
    			return;
    		}
    		
    		// Only when the last pending deletion succeeds does the listing request go out.
    		deleteimg--;
    		if(deleteimg==0)
    			PutOnShelvesRequest();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	Launcher.INSTANCE.LOG(ec);
  	}
    
    /**
     * Sends operatetype "EDIT" with the known ProductId in edit mode and "ADD" otherwise, always
     * with status 1.
     */
    public CommunicationData PutOnShelvesRequest() {
  		PutOnShelvesRequest cr = new PutOnShelvesRequest();
  		cr.appType = 3;
  		cr.params.productid = ProductId;
  		cr.params.operatetype = isEdited ? "EDIT" : "ADD";
  		cr.params.productname = SecHandName.getText().toString();
  		cr.params.productdesc = SecHandDesc.getText().toString();
  		cr.params.status = 1;
  		// The original price is sent only when it is non-empty and not a bare "."; the sell price
  		// was already checked in confirm, so it is parsed directly.
  		String primepriceString = OriginPrice.getText().toString().trim();
  		if (primepriceString.length()>0 && !".".equals(primepriceString)) {
  			cr.params.primeprice = Double.valueOf(primepriceString);
  		}
  		cr.params.transprice = Double.valueOf(SellPrice.getText().toString());	
  		cr.params.saleuserid = UserId;
  		// Sends 0 when no category list has been loaded.
  		cr.params.typeid = SecHandClassListAdapter.getSelectedId();
  		return new CommunicationData(cr);
  	}
    
    //put on shelves response
    public void onPutOnShelvesRequest(CommunicationData cd) {
    	PutOnShelves ec = null;
    	try{
    		ec = (PutOnShelves)cd.get();
    		// A failure in the transport (cd.error) or in the reply body (errCode) lowers the mask
    		// and shows the toast for that error code; no photos are uploaded.
    		if(ec == null || cd.error != 0 || ec.errCode != 0){
    			if(cd.error == 500){
    				loadSuccess();
    				ToastUtils.showShort(ctx, R.string.tip_network_overtime);
    			}
    			else if(cd.error == 501){
    				loadSuccess();
    				ToastUtils.showShort(ctx, R.string.tip_server_error);
    			}
    			else{
    				loadSuccess();
    				ToastUtils.showShort(ctx, R.string.no_data);
    			}
    			return;
    		}
    		
    		// The returned id is stored before UploadImg so every upload request carries it.
    		ProductId = ec.results.productid;

	    	UploadImg();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	Launcher.INSTANCE.LOG(ec);
  	}
    
    /**
     * Every upload uses pictype 1 and orderid 1; imglen is the JPEG byte count.
     */
    public CommunicationData UploadImgRequest(byte[] img) {
  		UploadImgRequest cr = new UploadImgRequest();
  		cr.appType = 3;
  		cr.params.productid = ProductId;
  		cr.params.pictype = 1;
  		cr.params.imglen = img.length;
  		cr.params.orderid = 1;
  		cr.imgcontent = img;
  		return new CommunicationData(cr);
  	}
    
    //upload image response
    public void onUploadImgRequest(CommunicationData cd) {
    	UploadImg ec = null;
    	try{
    		ec = (UploadImg)cd.get();
    		// Counts down once per reply, success or failure, so uploadImgFailed can tell when
    		// every reply is in.
    		SecHandGridViewAdapter.counterWithError();
    		if(ec == null || cd.error != 0 || ec.errCode != 0){
    			if(cd.error == 500){
    				ToastUtils.showShort(ctx, R.string.tip_network_overtime);
    				uploadImgFailed();
    			}
    			else if(cd.error == 501){
    				ToastUtils.showShort(ctx, R.string.tip_server_error);
    				uploadImgFailed();
    			}
    			else{
    				ToastUtils.showShort(ctx, R.string.no_data);
    				uploadImgFailed();
    			}
    			return;
    		}
    		System.out.println("------------"+ SecHandGridViewAdapter.getCount());
    		// Each success drops the last grid entry. When the grid is full, that entry is
    		// replaced by the placeholder instead.
    		SecHandGridViewAdapter.remove();
    		// No real photos left means every upload succeeded: lower the mask, open the list
    		// screen with the same type and close this one.
    		if(SecHandGridViewAdapter.getTotalCount() == 0){
    			loadSuccess();
    			Intent intent = new Intent(this, secondHandListActivity.class);
    			intent.putExtra("type", type);
    			startActivity(intent);
    			finish();
    			Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
    		}else
    			uploadImgFailed();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	Launcher.INSTANCE.LOG(ec);
  	}
    
    /**
     * Acts only after the last upload reply. It redraws the grid with the remaining photos,
     * reports the failure and lowers the mask, and sets edit mode so the next confirm sends an
     * edit for the product created earlier.
     */
    public void uploadImgFailed(){
    	if(SecHandGridViewAdapter.isUploadFinishedWithError()){
			SecHandGridViewAdapter.notifyDataSetChanged();
			Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
			isEdited = true;
			loadSuccess();
		}
    }
  	
  	/**
  	 * Sends the current ProductId, which is 0 unless the screen was opened for editing.
  	 */
  	public CommunicationData SecHandClassQry() {
  		SecHandClassRequest cr = new SecHandClassRequest();
  		cr.appType = 3;
  		cr.params.productid = ProductId;
  		return new CommunicationData(cr);
  	}
  	
  //product type response
  	public void onSecHandClass(CommunicationData cd) {
  		SecHandClass ec = null;
  		try{
  			ec = (SecHandClass)cd.get();
  			if(ec == null || cd.error != 0 || ec.errCode != 0){
    			if(cd.error == 500)
    				ToastUtils.showShort(ctx, R.string.tip_network_overtime);
    			else if(cd.error == 501)
    				ToastUtils.showShort(ctx, R.string.tip_server_error);
    			else
    				ToastUtils.showShort(ctx, R.string.no_data);
    			return;
    		}
  			
			// A later response is ignored once the types are loaded.
			if(SecHandClassListAdapter.getCount()==0)
			for(int i=0;i<ec.results.productTypeList.length;i++)
			{
				SecHandClassListAdapter.addItem(ec.results.productTypeList[i].typeid,
						ec.results.productTypeList[i].typename, ec.results.productTypeList[i].flag.equals("Y"));
				// The entry flagged "Y" becomes the selection; if several are flagged, the last
				// one wins. Index i matches the list position because the list was empty before
				// this loop.
				if(ec.results.productTypeList[i].flag.equals("Y"))
					SecHandClassListAdapter.select(i);
				SecHandClassListAdapter.notifyDataSetChanged();
			}
			// Shows the selected name, or "" when the list is empty.
			SecHandClassTitle.setText(SecHandClassListAdapter.getSelectedName());
  		}catch(Exception e){
  			e.printStackTrace();
  		}
  		Launcher.INSTANCE.LOG(ec);
  	}
  	
  	public CommunicationData SecHandInfoQry() {
  		SecHandInfoRequest cr = new SecHandInfoRequest();
  		cr.appType = 3;
  		cr.params.productid = ProductId;
  		return new CommunicationData(cr);
  	}
  	
  	/**
  	 * Pictures the product had when loaded; confirm deletes each of them on the server before
  	 * re-uploading the grid contents.
  	 */
  	SecHandInfo.Result.Picture editPictures[];
  	
  	public void gridViewLoadImage(String url)
	{
  		// Adds a leading slash if the path lacks one, then loads from the fixed server base. Each
  		// bitmap is appended to the grid as it finishes loading, so the grid order follows
  		// completion order.
  		if(url.charAt(0) != '/') 
  			url = "/" + url;
		ImageLoader.getInstance().loadImage("http://203.0.113.16" + url, 
			new ImageLoadingListener(){
				public void onLoadingCancelled(String arg0, View arg1) {	}
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					SecHandGridViewAdapter.addItem(arg2);
	    			SecHandGridViewAdapter.notifyDataSetChanged();
				}
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					ToastUtils.showShort(ctx, R.string.tip_network_overtime);
				}
				public void onLoadingStarted(String arg0, View arg1) {	}
			});
  	}
  	 
  	public void onSecHandInfo(CommunicationData cd) {
  		SecHandInfo ec = null;
  		try{
  			ec = (SecHandInfo)cd.get();
  			if(ec == null || cd.error != 0 || ec.errCode != 0){
    			if(cd.error == 500)
    				ToastUtils.showShort(ctx, R.string.tip_network_overtime);
    			else if(cd.error == 501)
    				ToastUtils.showShort(ctx, R.string.tip_server_error);
    			else
    				ToastUtils.showShort(ctx, R.string.no_data);
    			return;
    		}
  			
  			// Saved for the delete step in confirm; each picture is also fetched into the grid.
  			editPictures = ec.results.pictureList;
  			for(int i=0;i<ec.results.pictureList.length;i++)
  			{
  				gridViewLoadImage(ec.results.pictureList[i].pictureurl);
  			}
  			// Turning grouping off keeps separators out of the prices. For example, 12345.5 is
  			// shown as "12345.5", which the price filter and Double.valueOf can both handle.
  			NumberFormat nf = NumberFormat.getInstance();
	        nf.setGroupingUsed(false);
  			SecHandName.setText(ec.results.productname);
  			SecHandDesc.setText(ec.results.productdesc);
  			OriginPrice.setText(nf.format(ec.results.primeprice));
  			SellPrice.setText(nf.format(ec.results.transprice));
  			
  		}catch(Exception e){
  			e.printStackTrace();
  		}
  		Launcher.INSTANCE.LOG(ec);
  	}
	
	/**
	 * Holds the category list and the index of the selected row. The selection starts at 0, so the
	 * first category is used until a flagged entry or a tap changes it.
	 */
	public class ClassListAdapter extends BaseAdapter{
		private ArrayList<ClassInfo> classes = new ArrayList<ClassInfo>();
		private int selected; 
		ClassListAdapter(){
		}
						
		public int getCount() {
			return classes.size();
		}
		public Object getItem(int arg0) {
			return classes.get(arg0);
		}
		/**
		 * Returns "" when the list is empty or the index is past its end; getSelectedId returns 0
		 * in the same cases.
		 */
		public String getSelectedName(){
			return classes.size()==0 || selected>=classes.size()?"":classes.get(selected).name;
		}
		public int getSelectedId(){
			return classes.size()==0 || selected>=classes.size()?0:classes.get(selected).id;
		}
		public void select(int index){
			selected = index;
			notifyDataSetChanged();
		}
		public void addItem(int id,String name,boolean selected){
			classes.add(new ClassInfo(id,name,selected));
		}
		public long getItemId(int arg0) {
			return arg0;
		}
		/**
		 * Reuses convertView when one is given; the selected row is drawn with a red background
		 * and white text, and the others with a white background.
		 */
		public View getView(final int position,View convertView,ViewGroup parent) {
			View v = (convertView != null ? convertView : PutOnShelvesActvity.this.getLayoutInflater().inflate(R.layout.item_list, null));
			TextView iv =(TextView)v.findViewById(R.id.SecHandClass);
			iv.setText(classes.get(position).name);
			LinearLayout ll = (LinearLayout)v.findViewById(R.id.llSecHandClass);
			if(selected == position){
				ll.setBackgroundResource(R.color.red);
				iv.setTextColor(getResources().getColor(R.color.white));
			}else{
				ll.setBackgroundResource(R.color.white);
				iv.setTextColor(getResources().getColor(R.color.list_text_color));
			}
			return v;
		}
		public class ClassInfo{
			int id;
			String name;
			boolean selected;
			ClassInfo(int i,String n, boolean s){
				id = i;
				name = n;
				selected = s;
			}
		}	
	}

	/**
	 * Holds the photo bitmaps plus a trailing "+" placeholder that is present only while isfull is
	 * false. getCount includes the placeholder, getTotalCount counts only real photos, and every
	 * change resizes the grid to fit its rows.
	 */
	public class GridViewAdapter extends BaseAdapter{
		private ArrayList<Bitmap> images = new ArrayList<Bitmap>();
		private boolean isfull=false;
		private int columns=4;
		private int oneHeight=0;
		/**
		 * Number of upload replies still expected; set by resetCounterWithError and lowered by
		 * counterWithError.
		 */
		private int counter=0;  //上传条数
		private GridView gridView;
		GridViewAdapter(GridView gv){
			gridView = gv;
			// Starts the list with only the placeholder bitmap.
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_common_plus_default);
			if(images.size()<MAX)
				images.add(bmp);
		}
		
		public void calcHeight(){
			gridView.measure(0, 0);
			oneHeight = gridView.getMeasuredHeight();
		}
		
		public boolean isFull(){
			return isfull;
		}
		
		/**
		 * The number of real photos: the full size when full, otherwise one less for the
		 * placeholder.
		 */
		public int getTotalCount(){
			return isfull?images.size():images.size()-1;
		}
			
		public int getCount() {
			return images.size();
		}
		public Bitmap getItem(int position) {
			return images.get(position);
		}
		/**
		 * Below MAX, the new bitmap goes in just before the placeholder. At MAX, the last entry is
		 * replaced and the grid becomes full; with 7 photos plus the placeholder, the eighth photo
		 * takes the placeholder's slot.
		 */
		public void addItem(Bitmap b){
			if(images.size()==MAX){
				images.remove(images.size()-1);
				images.add(b);
				isfull=true;
			}
			else if(images.size()<MAX)
				images.add(images.size()-1,b);
			// Grows or shrinks the grid height to match the new item count.
			updateGridViewHeightBasedOnItems(images.size());
		}
		
		public void counterWithError(){
			counter--;
		}
		
		/**
		 * Set to the number of real photos about to be uploaded.
		 */
		public void resetCounterWithError(){
			if(isfull)
				counter=images.size();
			else
				counter=images.size()-1;
		}
		
		public boolean isUploadFinishedWithError(){
			if(isfull)
				return counter==0;
			else
				return counter==0;
		}
		/**
		 * Called once per successful upload. Each call drops the last entry (a full grid turns it
		 * into the placeholder) and clears isfull, so getTotalCount falls toward 0, which ends publishing.
		 */
		public void remove(){
			if(isfull)
				images.set(images.size()-1, BitmapFactory.decodeResource(getResources(), R.drawable.ic_common_plus_default));
			else
				images.remove(images.size()-1);
			isfull=false;
		}
		
		/**
		 * In a full grid, deleting a photo appends a fresh placeholder so the "+" cell returns at
		 * the end.
		 */
		public void remove(int position){
			if(isfull)
			{
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_common_plus_default);
	        	images.remove(position);
	        	images.add(bmp);
			}
			else
				images.remove(position);
			isfull = false;
			updateGridViewHeightBasedOnItems(images.size());
			notifyDataSetChanged();
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position,View convertView,ViewGroup parent) {
			View v = (convertView != null ? convertView : PutOnShelvesActvity.this.getLayoutInflater().inflate(R.layout.item_sechand, null));
			
			ImageView iv = (ImageView)v.findViewById(R.id.SecHandImg);
			iv.setImageBitmap(images.get(position));
			ViewGroup.LayoutParams param = iv.getLayoutParams();
			param.width = gridItemWidth-20;
			param.height = gridItemWidth-20;
			iv.setLayoutParams(param);
			
			RelativeLayout rl = (RelativeLayout)v.findViewById(R.id.rlSecHandImg);
			param = rl.getLayoutParams();
			param.width = gridItemWidth;
			param.height = gridItemWidth;
			rl.setLayoutParams(param);
			
			// The delete badge shows on every real photo and is hidden on the trailing
			// placeholder.
			if(position<images.size()-1 || isfull==true){
				v.findViewById(R.id.SecHandDel).setVisibility(View.VISIBLE);
			}else{
				v.findViewById(R.id.SecHandDel).setVisibility(View.INVISIBLE);
			}
			return v;
		}
		
		/**
		 * Uses the single-row height from calcHeight times the row count. For example, 5 items
		 * need ceil(5 / 4) = 2 rows, so the grid is 2 * oneHeight tall; 4 or fewer items use one
		 * row.
		 */
		public void updateGridViewHeightBasedOnItems(int items) {
			int totalHeight = oneHeight;
			if(items>columns)
			{
				int rows=(int) Math.ceil((float)items/columns);
				totalHeight = rows*oneHeight;
			}
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			params.height = totalHeight;
			gridView.setLayoutParams(params);
		}
	}
  }
