/*
 * Client side of ControlService. The constructor binds to the service, and once it is connected
 * the Messenger is stored and an Upgrade stop then start are sent. start and stop put the type's
 * value in arg1, with what set to START_COMMAND or STOP_COMMAND. Messages are dropped without
 * notice while mService is null, which is before connection or after disconnection.
 */
package com.welvevex.bookshare.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class Control
implements ServiceConnection {
	protected final static int START_COMMAND = 0;
	protected final static int STOP_COMMAND = 1;
	protected final static int COMMAND_FINISHED = 2;
	    
    Messenger mService = null;
    private boolean isBind=false;
    Context context;

    public Control(Context context) {
    	super();
    	this.context=context;
    	// isBind records whether bindService succeeded, so unbind only calls unbindService when
    	// there is a binding to release.
    	isBind=context.bindService(new Intent(context, ControlService.class),this, Context.BIND_AUTO_CREATE);
    }

    public void start(Command.Type ct) {
        Message msg = Message.obtain(null, START_COMMAND, ct.value(), 0);
        try {
        	if (mService != null)
        		mService.send(msg);
        } catch (RemoteException e) {
              e.printStackTrace();
        }
    }
    public void unbind() {
        if (context != null && isBind) {
        	context.unbindService(this);
        }
    }
    public void stop(Command.Type ct) {
        Message msg = Message.obtain(null, STOP_COMMAND, ct.value(), 0);
        try {
        	if (mService != null)
        		mService.send(msg);
        } catch (RemoteException e) {
              e.printStackTrace();
        }
    }
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = new Messenger(service);
		// Stop comes before start so any notification left by an earlier upgrade is cancelled
		// before a new check begins.
		this.stop(Command.Type.Upgrade);
		this.start(Command.Type.Upgrade);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService=null;
	}
}
