/*
 * Service that receives command messages through the Messenger it returns from onBind. Its handler
 * reads what as start or stop and arg1 as a Command.Type value, builds the command for that code
 * with the application context, and calls start or stop on it. Commands are created and run on the
 * thread of the handler's Looper, so their own Handlers bind there.
 */
package com.welvevex.bookshare.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.selmetix.customizedata.Launcher;

public class ControlService extends Service {
	/**
	 * One slot per Type below MAX, so one slot while MAX is 1.
	 */
	private Command[] commands = new Command[Command.Type.MAX.value()];

	private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
    		Launcher.INSTANCE.LOG("handleMessage " + msg.what);
            // Each message puts a fresh command in the slot, so a stop acts on a new instance
            // rather than the one started earlier. That works for UpgradeCommand because its stop
            // looks up the notification manager itself.
            commands[msg.arg1] = Command.Type.newInstance(msg.arg1, ControlService.this.getApplicationContext());
            Command cmd = null;
            switch (msg.what) {
            case Control.START_COMMAND:
            	// Codes with no command, where newInstance returned null, are ignored.
            	if (msg.arg1 < commands.length && commands[msg.arg1] != null) {
                    cmd = commands[msg.arg1];
                    cmd.start();
            	}
            	break;
            case Control.STOP_COMMAND:
            	if (msg.arg1 < commands.length && commands[msg.arg1] != null) {
                    cmd = commands[msg.arg1];
                    cmd.stop();
            	}
            	break;
            }
        }
    };
	final Messenger mMessenger = new Messenger(updateHandler);
	
    @Override
   	public int onStartCommand(Intent intent, int flags, int startId) {
    	Launcher.INSTANCE.LOG("onStartCommand ");
   		return super.onStartCommand(intent, flags, startId);
   	}
   	@Override
   	public void onDestroy() {
   		Launcher.INSTANCE.LOG("ControlService onDestroy ");
   		this.stopSelf();
   	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}
	
}
