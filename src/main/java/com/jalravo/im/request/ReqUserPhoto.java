/*
 * Turns a user id and optional photo mark into an avatar bitmap. A null or empty mark gives the
 * default drawable; otherwise the cached bytes in the "userphoto" table, keyed by a_imUserId, are
 * decoded. When no bytes are cached, requestPhoto asks the server through the delegate and records
 * serial→userId and userId→photoMark. OnSkyCallback later uses those maps to store the reply,
 * decode it and pass it to mListener. The overloads that take a listener store it in mListener
 * before any lookup, and the synchronous getters return null while a server fetch is pending.
 */
package com.jalravo.im.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalravo.im.msgdata.UserInfoData;
import com.jalravo.im.msgdata.UserPhotoInfo;
import com.jalravo.im.response.ResponseUserPhoto;
import com.jalravo.im.util.SkinHelper;
import com.jalravo.listener.ISkyDataListener;
import com.jalravo.message.RFCCallerInfo;
import com.jalravo.message.SkyCallbackData;
import com.jalravo.client.SkyAgentWrapper;

import database.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Passes itself as the data listener on each photo request, so every reply comes back to
 * OnSkyCallback.
 */
public class ReqUserPhoto implements ISkyDataListener {

	/**
	 * One listener for all replies: each overload that takes a listener replaces it, so pending
	 * replies go to whichever listener was set last.
	 */
	private IMUserPhotoListener mListener;
	private int mSerialNumber;
	/**
	 * Maps the request serial to the user id, both as strings. An entry is removed when its
	 * callback arrives.
	 */
	private Map<String, String> mResultUserId = new HashMap<String, String>();
	/**
	 * Maps the user id to the photo mark sent with the last request for that user; the mark is
	 * saved beside the photo bytes when the reply arrives.
	 */
	private Map<String, String> mPhotoUserId =  new HashMap<String, String>();
	private static String defaultPhotoName = "default_user";
	private static String imUserIdName = "a_imUserId";
	private ReqUserOperation mDeleagete = null;
	/**
	 * Static, so the default avatar is decoded only once per process and shared by all instances;
	 * only the first getImUserPhoto overload fills it.
	 */
	private static Bitmap defaultBitmap = null;
	
	public ReqUserPhoto(ReqUserOperation delegate){
		mDeleagete = delegate;
	}
	
	public static interface IMUserPhotoListener{
		public void onReceiveUserPhoto(int userId, Bitmap bitmap);
	}
	
	public synchronized  Bitmap getImUserPhoto(int userId, String photoMark, Context context) {
		
		Bitmap bitmap = null;
		
		if (photoMark == null || "".equals(photoMark)) {
			if(defaultBitmap == null){
				// The default image is looked up by name in SkinHelper.packetName's drawables, so
				// the skin package decides which picture is shown.
				int resID = context.getResources().getIdentifier(defaultPhotoName, "drawable", SkinHelper.packetName);
				defaultBitmap = BitmapFactory.decodeResource(context.getResources(), resID);
			}
			return defaultBitmap;
		}
		
		ArrayList<Object> objects = DBManager.getInstance().selectAllByTerm("userphoto",
				UserPhotoInfo.class, imUserIdName, userId+"");
		// Only the first matching row is used.
		if(null != objects && objects.size()>0){//If having user photo, read it from database
			UserPhotoInfo userPhoto =  (UserPhotoInfo)objects.get(0);
	 		if(null == userPhoto.getUserPhoto()){//get user photo from server
	 			requestPhoto(userId, photoMark);
	 		}
	 		else{
	 			bitmap = BitmapFactory.decodeByteArray(userPhoto.getUserPhoto(), 0, userPhoto.getUserPhoto().length);
	 			return bitmap;
	 		}
	    }
	    else{
	 		requestPhoto(userId, photoMark);
	    }
		
		
		// Null here means a server request was just sent; the bitmap arrives later only through
		// mListener, if one was set earlier.
		return null;
	}
	
	public synchronized  Bitmap getImUserPhoto(int userId, String photoMark, Context context, IMUserPhotoListener listener) {
		if (listener == null) {
			return null;
		}
		else{
			mListener = listener;
		}
		Bitmap bitmap = getImUserPhoto(userId, photoMark, context);
		return bitmap;
	}
	
	/**
	 * Has no default-image path, because there is no mark; requests send an empty mark, which is
	 * then stored with the fetched photo.
	 */
	public synchronized Bitmap getImUserPhoto(int userId, Context context, IMUserPhotoListener listener) {
		if (listener == null) {
			return null;
		}
		else{
			mListener = listener;
		}
		Bitmap bitmap = null;
		
		ArrayList<Object> objects = DBManager.getInstance().selectAllByTerm("userphoto",
				UserPhotoInfo.class, imUserIdName, userId+"");
		if(null != objects && objects.size()>0){//If having user photo, read it from database
			UserPhotoInfo userPhoto =  (UserPhotoInfo)objects.get(0);
	 		if(null == userPhoto.getUserPhoto()){//get user photo from server
	 			requestPhoto(userId, "");
	 		}
	 		else{
	 			bitmap = BitmapFactory.decodeByteArray(userPhoto.getUserPhoto(), 0, userPhoto.getUserPhoto().length);
	 			return bitmap;
	 		}
	    }
	    else{
	 		requestPhoto(userId, "");
	    }
		
		
		return bitmap;
	}
	
	/**
	 * Never reads the database: it always sends a request, and the result only reaches the
	 * listener.
	 */
	public void getImUserPhoto(int userId, IMUserPhotoListener listener) {
		if (listener == null) {
			return;
		}
		else{
			mListener = listener;
		}
		
 		requestPhoto(userId, "");
	}
	
	/**
	 * Unlike the other overloads, delivers every result through the listener, even the default
	 * image and cached photos. The default image is decoded again on each call instead of using
	 * defaultBitmap.
	 */
	public synchronized void getImUserPhoto(UserInfoData information, Context context, IMUserPhotoListener listener) {
		if (listener == null) {
			return;
		}
		else{
			mListener = listener;
		}
		
		if (information.getPotraitData()==null || information.getPotraitData().equals("")) {
			int resID = context.getResources().getIdentifier(defaultPhotoName, "drawable", SkinHelper.packetName);
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
			mListener.onReceiveUserPhoto(information.getUserId(), bitmap);
			return;
		}
		
		ArrayList<Object> objects = DBManager.getInstance().selectAllByTerm("userphoto",
				UserPhotoInfo.class, imUserIdName, information.getUserId()+"");
		if(null != objects && objects.size()>0){//If having user photo, read photo mark from database
			UserPhotoInfo userPhoto =  (UserPhotoInfo)objects.get(0);
			//if user photo not equal saved photo mark,get photo from server
	 		if(null == userPhoto.getUserPhoto() || !userPhoto.getPhotoNumber().equals(information.getPotraitData())){
	 			requestPhoto(information.getUserId(), information.getPotraitData().toString());
		}
	 		else{
	 			Bitmap bitmap = BitmapFactory.decodeByteArray(userPhoto.getUserPhoto(), 0, userPhoto.getUserPhoto().length);
	 			mListener.onReceiveUserPhoto(information.getUserId(), bitmap);
	 		}
	    }
	    else{
	 		requestPhoto(information.getUserId(), information.getPotraitData().toString());
	    }
	}
	
	/**
	 * Local-only read: returns null when there is no row or no bytes, and never contacts the
	 * server.
	 */
	public synchronized Bitmap getImUserPhotoFromLocal(int userId) {
		Bitmap bitmap = null;
		
		ArrayList<Object> objects = DBManager.getInstance().selectAllByTerm("userphoto",
				UserPhotoInfo.class, imUserIdName, userId+"");
		if(null != objects && objects.size()>0){
			UserPhotoInfo userPhoto =  (UserPhotoInfo)objects.get(0);
	 		if(null == userPhoto.getUserPhoto()){
	 			return null;
	 		}
	 		else{
	 			bitmap = BitmapFactory.decodeByteArray(userPhoto.getUserPhoto(), 0, userPhoto.getUserPhoto().length);
	 			return bitmap;
	 		}
	    }
		
		return null;
	}
	
	public synchronized Bitmap getUserPhotoFromLocal(int userId) {
		Bitmap bitmap = null;
		
		ArrayList<Object> objects = DBManager.getInstance().selectAllByTerm("userphoto",
				UserPhotoInfo.class, imUserIdName, userId+"");
		if(null != objects && objects.size()>0){//If having user photo, read it from database
			UserPhotoInfo userPhoto =  (UserPhotoInfo)objects.get(0);
	 		if(null == userPhoto.getUserPhoto()){
	 			return null;
	 		}
	 		else{
	 			bitmap = BitmapFactory.decodeByteArray(userPhoto.getUserPhoto(), 0, userPhoto.getUserPhoto().length);
	 			return bitmap;
	 		}
	    }
	    
		
		return null;
	}

	/**
	 * Asks the server for a user's photo and records whose it is under the serial. The reply comes
	 * on the reader thread under the agent's lock, so the serial is recorded under that lock too.
	 */
	private void requestPhoto(int userId, String photoMark) {
		synchronized (SkyAgentWrapper.getInstance().getSkyAgent()) {
			mSerialNumber = mDeleagete.reqGetUserPhoto(userId, new RFCCallerInfo("\ufffd\u00fb\ufffd\u0377\ufffd\ufffd"), this);
			// Serial 17 for user 42 is stored as "17"→"42" and looked up again by the serial in
			// OnSkyCallback.
			mResultUserId.put(mSerialNumber+"", userId+"");
			mPhotoUserId.put(userId+"", photoMark);
		}
	}

	@Override
	public void OnSkyCallback(SkyCallbackData callBack) {
		
		if (callBack.getData() != null && callBack.getData().size() > 0) {
			Bitmap bitmap = null;
			// Recovers which user this reply belongs to from the serial recorded in requestPhoto.
			int userId = Integer.parseInt(mResultUserId.get(callBack.getSerialNumber()+""));
			
			ResponseUserPhoto response = (ResponseUserPhoto) callBack.getData().get(0);
			// Success with bytes: the row is written with the mark recorded for this user, so the
			// next mark comparison in the UserInfoData overload matches.
			if(response.getReturnCode() == 0 && response.getHeaderPtrait() != null){
				UserPhotoInfo photo = new UserPhotoInfo(userId, response.getHeaderPtrait(), mPhotoUserId.get(userId+""));
				DBManager.getInstance().updateValue("userphoto", photo);
				
				bitmap = BitmapFactory.decodeByteArray(photo.getUserPhoto(), 0, photo.getUserPhoto().length);
				if(null != mListener){
					mListener.onReceiveUserPhoto(userId, bitmap);
				}
			}
			
			// Success without bytes reports a null bitmap; a nonzero return code reaches no
			// listener.
			if(response.getReturnCode() == 0 && response.getHeaderPtrait() == null){
				if(null != mListener){
					mListener.onReceiveUserPhoto(userId, null);
				}
			}
		}
		// The serial entry is dropped for every callback, including ones with no data.
		mResultUserId.remove(callBack.getSerialNumber()+"");
	}

}
