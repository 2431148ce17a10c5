/*
 * Reads the screen's pixel width and height and its display density through Android's window
 * service and display metrics. setContext caches the default display's size in instance fields at
 * that moment, while the static getters go through the MainApplication context on every call.
 */
package com.jalravo.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.jalravo.MainApplication;

/**
 * 界面尺寸元数据类
 * 
 */
public class UIScreenInfo {

	private int mScreenHeight = 0; //屏幕高度
	private int mScreenWidth = 0; //屏幕宽度
	private Context mContext;

	public UIScreenInfo() {
	}
	public UIScreenInfo(Context context) {
		setContext(context);
	}
	
	public void setContext(Context context) {
		// context must be non-null and provide the window service; the cached sizes are not
		// refreshed after this call.
		mContext = context;
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
	}

	public static int getScreenWidth() {
		WindowManager wm = (WindowManager)MainApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}

	public static int getScreenHeight() {
		WindowManager wm = (WindowManager)MainApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getHeight();
	}

	/***
	 * 获取手机屏幕密度信息密度
	 */
	public  static float getDensity() {
		DisplayMetrics dm = MainApplication.getAppContext().getResources().getDisplayMetrics();
		// density is the scale from density-independent pixels to physical pixels, so 2.0 means 1
		// dp is 2 px.
		return dm.density;
	}

}
