/*
 * Sends a single request that reports the app's channel and the device UUID. The channel comes
 * from a manifest meta-data entry and the UUID from DeviceUuidFactory; both are wrapped in a
 * RequestObj whose appType defaults to 3 and posted through WindnetManager.postRequest. The reply
 * is parsed as a ResponseObj, but the listener does nothing with it.
 */
package com.welvevex.bookshare.ui.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.jalravo.BaseJsonRequest;
import com.jalravo.WindnetManager;
import com.welvevex.bookshare.util.DeviceUuidFactory;

public class Request{
	
  public static class ChannelAndDevice{
			public String channelNum;
			public String deviceNum;
  }
   
	public static class ResponseObj{
		public int errCode;
		public int status;
	}
	
	public static class RequestObj{
		/**
		 * This defaults to 3, the same value MyApplication uses when no appType is stored.
		 */
		public int appType = 3;
		public Object params;
	}
	
   public static void requestChannelAndDevice(Context context){
	   try{
			// GET_META_DATA is needed here; without it, metaData on the returned ApplicationInfo
			// is not filled in.
			ApplicationInfo appInfo = context.getPackageManager()
			    .getApplicationInfo(context.getPackageName(),
			    PackageManager.GET_META_DATA);
			ChannelAndDevice params = new ChannelAndDevice();
			params.channelNum = appInfo.metaData.getString("UMENG_CHANNEL");
			// Reads the static uuid field on DeviceUuidFactory; MyApplication creates a
			// DeviceUuidFactory in its onCreate.
			params.deviceNum = DeviceUuidFactory.uuid.toString();
			RequestObj obj = new RequestObj();
			obj.params = params;
			// The listener body is empty, so the server reply is parsed and then discarded.
			WindnetManager.Instance().postRequest(1005, 1011, obj, ResponseObj.class, new BaseJsonRequest.OnResponseListener<ResponseObj>(){
					@Override
					public void onResponse(ResponseObj response){
					}
				});
	   } catch (PackageManager.NameNotFoundException e) {
		   e.printStackTrace();
		}
			
   }
}
