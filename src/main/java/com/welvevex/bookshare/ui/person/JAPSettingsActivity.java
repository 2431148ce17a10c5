/*
 * Sends the settings screen's avatar upload and routes its reply back. avator(img) takes the
 * request the superclass builds from the image, posts a CommunicationData made from it through the
 * proxy, and returns it. The proxy's onReceive wraps the response bundle in an EVT_AVATOR message
 * for the handler, which calls onAvator.
 */
package com.welvevex.bookshare.ui.person;

import android.os.Handler;
import android.os.Message;

import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

public class JAPSettingsActivity extends com.welvevex.bookshare.ui.person.SettingsActivity {
	public JAPSettingsActivity() {
	}
	/**
	 * Bound to the thread that constructs this object, since no Looper is passed; onAvator runs
	 * there.
	 */
	private final Handler	evtHandler		= new uiHandler ();					/*UIHandler*/
	private final int	EVT_AVATOR	= 0x1000;						
	private final com.welvevex.bookshare.ui.person.SettingsActivity	delegator	= this;
	private class uiHandler extends Handler {					/*UIHandler*/
		@Override
		public void handleMessage (Message msg) {
			switch (msg.what) {						
			case EVT_AVATOR : 	{ 	delegator.onAvator (new CommunicationData(msg.getData())); 	}	;	break;
			}						
		}						
	}
	private final avatorCommunicationProxy	pxyAvator	= new avatorCommunicationProxy();					/*avatorproxy*/
	private class avatorCommunicationProxy extends CommunicationProxy { 					/*avatorproxy*/
		@Override
		public void onReceive (CommunicationData cd) {
			Message msg	= new Message ();
			msg.what	= EVT_AVATOR;
			msg.setData (cd.getResponseData ());
			evtHandler.sendMessage (msg);
		}
	}
	@Override
	public final CommunicationData	avator (byte[] img)	{ 	CommunicationData url = super.avator (img); 	pxyAvator.post (new CommunicationData (url)); 	return url; 	}
}
