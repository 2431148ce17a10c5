/*
 * Sets up the app process at startup. It points the messaging, image-loading and socket clients at
 * addresses built by ServerSetting, then keeps the user logged in by calling
 * Connection.INSTANCE.login in three cases: when the app starts already registered, when the
 * socket closes, and when the network state changes while connected. Every login call reads the
 * saved "mobile" and "appType" values through SPUtils, with 3 as the app type default. A
 * session-exit listener unregisters the user and opens ShowDialogActivity. A static activity list
 * is shared with the rest of the app so that all tracked screens can be finished at once.
 */
package com.welvevex.bookshare.ui.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.jalravo.MainApplication;
import com.jalravo.WindnetManager;
import com.jalravo.client.SkyAgentWrapper;
import com.jalravo.im.MessageManager;
import com.jalravo.util.NetworkConnection;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.constant.ServerSetting;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.tool.Session;
import com.welvevex.bookshare.ui.borrow.BorrowProcessManager;
import com.welvevex.bookshare.ui.home.HomeFragment;
import com.welvevex.bookshare.ui.message.MessageActivity;
import com.welvevex.bookshare.ui.message.RedpointManager;
import com.welvevex.bookshare.ui.message.SysMessageActivity;
import com.welvevex.bookshare.ui.person.JAPCtxDetailActivity;
import com.welvevex.bookshare.util.DeviceUuidFactory;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.SPUtils;
import com.selmetix.customizedata.Launcher;
import com.selmetix.login.LoginData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	public DeviceUuidFactory deviceUuidFactory;
	Connection conn;
	public static String version;
	/**
	 * Holds the activities added through addActivity. Because it is static, it can be reached
	 * without the Application instance, and onCreate and removeActivities both empty it.
	 */
	public static List<Activity> listActivities = new ArrayList<Activity>();
	/**
	 * Kept in memory only: it stays null until setUserInfo is called.
	 */
	public LoginData.Result.UserInfo userInfo;
	@Override
	public void onCreate() {
		super.onCreate();
		deviceUuidFactory = new DeviceUuidFactory(this);
	    //wind client sdk
		this.version = getVersion();
	    WindnetManager.Instance().init(getApplicationContext());	
		MessageManager.Instance().setFileServer(ServerSetting.host("203.0.113.10"), ServerSetting.filePort(16888));
		
		// Images are fetched from where the server setting points.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.imageDownloader(new BaseImageDownloader(this) {
					@Override
					protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
						return super.getStreamFromNetwork(ServerSetting.url(imageUri), extra);
					}
				}).build());
		
		MessageManager.Instance().setNotifycationClazz(MessageActivity.class, SysMessageActivity.class, JAPCtxDetailActivity.class);
		MessageManager.Instance().setImageId(R.drawable.ic_launcher);
		MessageManager.Instance().setTextAction(BorrowProcessManager.Instance());
		// This callback is passed to Connection.INSTANCE.init and to two of the login calls. When
		// it runs, it broadcasts a HomeFragment.noticeRefresh intent so that listeners can refresh
		// the notice text.
		Session.CallBack cb = new Session.CallBack(){
			@Override
			public void handle(){
				//refresh noticeTextView
				Intent it = new Intent(HomeFragment.noticeRefresh);
				sendBroadcast(it);
			}
		};
		
		// The socket and server endpoints are configured before Connection.INSTANCE.init and the
		// first login, so that login already has an address to connect to.
		Launcher.INSTANCE.init(ServerSetting.host("203.0.113.10"), ServerSetting.socketPort(443));
		MainApplication.setAppContext(getApplicationContext());	
		WindnetManager.Instance().setIpAndPort(ServerSetting.host("203.0.113.10"), ServerSetting.socketPort(443));	
		Connection.INSTANCE.init(this, cb);
		// A user who registered in an earlier run is logged in again right away with the stored
		// mobile number, and with app type 3 if none was saved.
		if (Connection.INSTANCE.isRegistered()){
			String mobile = (String) SPUtils.get(MyApplication.this, "mobile", "");
			int appType = (Integer) SPUtils.get(MyApplication.this, "appType", 3);
			Connection.INSTANCE.login(MyApplication.this, mobile, cb, appType);
		}
		// This local NetworkConnection, not the conn field, is the object the listeners below
		// query and the one registered as a broadcast receiver.
		NetworkConnection conn = new NetworkConnection();
		conn.initialize(this.getApplicationContext());
		// When the socket closes, a new login is attempted only if the network is up and the user
		// is registered. This path passes null instead of cb.
		SkyAgentWrapper.getInstance().setConnError(new SkyAgentWrapper.OnConnectionError(){
				@Override
				public void onConnClose(){
					//reconnect
					if (conn.isConnected() && Connection.INSTANCE.isRegistered()){
						String mobile = (String) SPUtils.get(MyApplication.this, "mobile", "");
						int appType = (Integer) SPUtils.get(MyApplication.this, "appType", 3);
						Connection.INSTANCE.login(MyApplication.this, mobile, null, appType);
					}
				}
		});
		// When the server ends the session, the local registration is dropped and the dialog is
		// started. FLAG_ACTIVITY_NEW_TASK is required because the start comes from the Application
		// context, not from an Activity.
		SkyAgentWrapper.getInstance().setSessionExitListener(new SkyAgentWrapper.OnSessionExitListener(){
			@Override
			public void onSessionExit(){
				LogUtils.e("MyApplication setSessionExitListener 当前账号已经在其他设备登陆");
				Connection.INSTANCE.unregistered(MyApplication.this);
				Intent it = new Intent(MyApplication.this, ShowDialogActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
			}
		});

        // Listen for connection changes
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Priority 999 places this receiver ahead of lower-priority receivers when broadcasts are
        // delivered in order.
        filter.setPriority(999);
        conn.addConnectionListener(new NetworkConnection.NetworkConnectionListener() {
				@Override
                public void onNetworkConnectionChanged(NetworkConnection.ConnectionState oldState, NetworkConnection.ConnectionState newState) {
                    //login
					if (conn.isConnected() && Connection.INSTANCE.isRegistered()){
						String mobile = (String) SPUtils.get(MyApplication.this, "mobile", "");
						int appType = (Integer) SPUtils.get(MyApplication.this, "appType", 3);
						Connection.INSTANCE.login(MyApplication.this, mobile, cb, appType);
					}
                  
                }
            });

		// The receiver is registered on the application context, so it stays registered for the
		// life of the process.
		MainApplication.getAppContext().registerReceiver(conn, filter);
		
		LogUtils.e("MyApplication onCreate");
		listActivities.clear();
		RedpointManager.init();
	}

   /**
    * Returns the package versionName. On any exception it prints the stack trace and returns "".
    */
   public String getVersion() {
	    String version;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(),0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			version = "";
		}
		
		return version;
   }

	/**
	 * Returns the shared list itself, not a copy, so any change a caller makes alters the tracked
	 * set.
	 */
	public static List<Activity> getActivities(Activity act) {
		return listActivities;
	}

	public static void addActivity(Activity act) {
		listActivities.add(act);
	}

	// finish all tracked activities and clear the list.
	public static void removeActivities() {
		for (Activity act : listActivities)
			act.finish();
		listActivities.clear();
	}

	/**
	 * Matches by reference (==) and removes only the first match. If the activity is not in the
	 * list, nothing changes.
	 */
	public static void removeActivity(Activity act) {
		for (int i = 0; i < listActivities.size(); i++) {
			if (act == listActivities.get(i)) {
				listActivities.remove(i);
				break;
			}
		}
	}
	
	public LoginData.Result.UserInfo getUserInfo(){
		return userInfo;
	}
	
	public void setUserInfo(LoginData.Result.UserInfo info){
		userInfo = info;
	}
	
}
