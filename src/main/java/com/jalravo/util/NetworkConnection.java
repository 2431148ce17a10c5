/*
 * A broadcast receiver that sorts the active network into Wi-Fi, mobile or none, and tells
 * registered listeners when that changes. initialize and each received broadcast run the same
 * check. The first result is stored without notice. Later results notify listeners only when they
 * differ from the stored state, and listeners get both the new and the old state.
 */
package com.jalravo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;

public class NetworkConnection extends  BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d("NetWorkConnection", "NetworkConnection::onReceive");
		checkConnectType(context);
	}
	
	private void checkConnectType(Context context)
	{
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		
		// A network that exists but is not CONNECTED counts as disabled. Any connected type other
		// than Wi-Fi counts as mobile.
		if(info != null &&  info.getState() == NetworkInfo.State.CONNECTED)
		{
			if(info.getType() == ConnectivityManager.TYPE_WIFI)
			{
				setConnectionState(ConnectionState.Connection_Wifi);
			}
			else
			{
				setConnectionState(ConnectionState.Connection_Mobile);
			}
		}
		else
		{
			setConnectionState(ConnectionState.Connection_Distable);
		}
	}
	
	public void initialize(Context context)
	{
		checkConnectType(context);

	}
	
	private ConnectionState state ;
	private void setConnectionState(ConnectionState _state)
	{
		// The first state is recorded without calling anyone, so listeners only hear about later
		// changes.
		if(state == null)
			state = _state;
		else if(state != _state)
		{	
			ConnectionState oldState = state;
			synchronized (state)
			{
				state = _state;
			}
			
			// Listeners are called from a snapshot taken under the list lock. One may add or
			// remove listeners in its callback without disturbing this loop.
			Object[] objs = getConnectionListeners();
			for(Object obj : objs)
			{
				NetworkConnectionListener listener = (NetworkConnectionListener) obj;
				listener.onNetworkConnectionChanged(state, oldState);
			}
		}
	}
	
	private ArrayList<NetworkConnectionListener> listeners = new ArrayList<NetworkConnectionListener>();
	private Object [] getConnectionListeners()
	{
		synchronized (listeners)
		{
			Object[] objs = listeners.toArray();
			return objs;
		}
	}
	
	public void addConnectionListener(NetworkConnectionListener listener)
	{
		synchronized (listeners)
		{
			listeners.add(listener);
		}
	}
	
	public void removeConnectionListener(NetworkConnectionListener listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}
	
	public boolean isConnected()
	{
		// state is null until initialize or a broadcast has run, and synchronizing on null throws
		// NullPointerException. So this method must not be called before then.
		synchronized (state)
		{
			return state != ConnectionState.Connection_Distable;
		}
	}
	
	public interface NetworkConnectionListener
	{
		public void onNetworkConnectionChanged(ConnectionState newState,ConnectionState oldState);
	}
	
	
	
	public enum ConnectionState
	{
		Connection_Distable,
		Connection_Wifi,
		Connection_Mobile
	}
	
}
