/*
 * A process-wide singleton that records whether the app is in the background and tells registered
 * listeners when that flips. setOnBackground and setOnForeground act only on a real transition, so
 * repeated calls do nothing. Listeners run on the calling thread, in reverse order of
 * registration.
 */
package com.jalravo.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppBackgroundUtil
{
	/**
	 * Starts false, so a setOnForeground call made before any setOnBackground notifies no one.
	 */
	private boolean onBackground;
	private static AppBackgroundUtil instance = new AppBackgroundUtil();
	private List<OnAppbackgroundListener> listeners = new ArrayList<OnAppbackgroundListener>();
	
	
	public static AppBackgroundUtil Instance()
	{
		return instance;
	}
	
	private AppBackgroundUtil()
	{
		
	}
	
	public boolean isOnBackground()
	{
		return onBackground;
	}
	
	public void setOnBackground()
	{
		if(!onBackground)
		{
			Log.d("AppBackground", "setOnBackground");
			onBackground = true;
			//后注册的监听器优先回调
			for(int i = listeners.size()-1; i >=0 ; i--)
			{
				OnAppbackgroundListener listener = listeners.get(i);
				listener.onAppbackground();
			}
		}
	}
	
	public void setOnForeground()
	{
		if(onBackground)
		{
			Log.d("AppBackground", "setOnForeground");
			onBackground = false;
			//后注册的监听器优先回调
			for(int i = listeners.size()-1; i >=0 ;i--)
			{
				OnAppbackgroundListener listener = listeners.get(i);
				listener.onAppForeground();
			}
		}
	}

	public void addOnAppbackgroundListener(OnAppbackgroundListener listener)
	{
		// Duplicates are kept, so a listener added twice is called twice per transition. remove
		// drops only its first copy.
		listeners.add(listener);
	}
	
	public void removeOnAppbackgroundListener(OnAppbackgroundListener listener)
	{
		listeners.remove(listener);
	}
	
	public interface OnAppbackgroundListener
	{
		public void onAppbackground();
		public void onAppForeground();
	}
	
	
}
