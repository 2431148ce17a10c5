/*
 * Keeps static handles to the application and a context, and a list of open activities that can be
 * finished together. onCreate stores the running application in mApp. getApp returns it, or
 * creates an instance with new if called before onCreate.
 */
package com.jalravo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

public class MainApplication extends Application {
	private static final String TAG = "@@@MainApplication";
	
    private static MainApplication mApp;
    
	/**
	 * Created on the first getActivityStack call, and kept apart from activityList.
	 */
	private static Stack<Activity> mActivityStack;
	
	 static Context context;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mApp = this;

		
	}

	public static MainApplication getApp(){
		if(mApp == null){
			mApp = new MainApplication();
		}
		return mApp;
	}
	
	public static Stack<Activity> getActivityStack() {
		if (mActivityStack == null) {
			mActivityStack = new Stack<Activity>();
		}
		return mActivityStack;
	}
	

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		
	}

	public ArrayList<Activity> activityList = null;
	/**
	 * The list is created on the first add, and an activity added twice is stored twice.
	 */
	public void addActivity(Activity acitivity) {
		if (activityList == null)
			activityList = new ArrayList<Activity>();

		activityList.add(acitivity);
	}

	public void removeActivity(Activity acitivity) {
		if (activityList != null) {
			activityList.size();
			activityList.remove(acitivity);
		}
	}

	/**
	 * Needs activityList to exist already, that is, addActivity must have run.
	 */
	public void clearActivity() {
		activityList.clear();
	}

	/**
	 * Finishes each activity in list order, then empties the list. If no activity was ever added,
	 * it does nothing.
	 */
	public void finishAllActivity() {
		if (activityList != null) {
			for (Activity activity : activityList) {
				
				activity.finish();
			}
			clearActivity();
		}
	}
	
	public static Context getAppContext()
	{
		return context;
	}
	/**
	 * getAppContext returns null until this has been called.
	 */
	public static void setAppContext(Context _context)
	{
		context = _context;
	}

}
