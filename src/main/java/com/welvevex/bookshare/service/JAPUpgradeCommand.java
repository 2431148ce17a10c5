/*
 * Upgrade command that sends the version check through a CommunicationProxy. upgrade posts the
 * request built by the base class. The proxy's onReceive wraps the response bundle in an
 * EVT_UPGRADE message, and the handler passes it to onUpgrade.
 */
package com.welvevex.bookshare.service;

import android.os.Handler;
import android.os.Message;

import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

public class JAPUpgradeCommand extends UpgradeCommand {
	private final upgradeCommunicationProxy pxyUpgrade = new upgradeCommunicationProxy();
	/**
	 * Built with no Looper argument, so it uses the Looper of the thread that constructs the
	 * command; onUpgrade, which shows dialogs, runs there.
	 */
	private final Handler evtHandler = new uiHandler();
	private final UpgradeCommand delegator = this;
	private final int EVT_UPGRADE = 0x1000;
	
    private class upgradeCommunicationProxy extends CommunicationProxy {
        @Override
        public void onReceive(CommunicationData cd) {
            Message msg = new Message();
            msg.what = EVT_UPGRADE;
            msg.setData(cd.getResponseData());
            evtHandler.sendMessage(msg);
        }
    }
	
    @Override
    final public CommunicationData upgrade() {
        // Returns the same request it posted, so callers get the request rather than a response.
        CommunicationData url = super.upgrade();
        pxyUpgrade.post(new CommunicationData(url));
        return url;
    }
    
    private class uiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case EVT_UPGRADE:
                delegator.onUpgrade(new CommunicationData(msg.getData()));
                break;
            }
        }
    }

}
