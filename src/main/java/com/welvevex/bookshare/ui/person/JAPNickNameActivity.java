/*
 * Sends the nickname change and routes its reply back. nick() takes the request NickNameActivity
 * builds, posts a CommunicationData made from it through the proxy, and returns it. The proxy's
 * onReceive wraps the response bundle in an EVT_NICK message, and the handler passes it to onNick.
 */
package com.welvevex.bookshare.ui.person;

import android.os.Handler;
import android.os.Message;

import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

public class JAPNickNameActivity extends com.welvevex.bookshare.ui.person.NickNameActivity {
	public JAPNickNameActivity() {
	}
	/**
	 * Bound to the looper of the constructing thread because no Looper is given, so onNick runs
	 * there.
	 */
	private final Handler	evtHandler	= new uiHandler ();					/*UIHandler*/
	private final int	EVT_NICK		= 0x1000;						
	private final com.welvevex.bookshare.ui.person.NickNameActivity	delegator	= this;
	private class uiHandler extends Handler {					/*UIHandler*/
		@Override
		public void handleMessage (Message msg) {
			switch (msg.what) {						
			case EVT_NICK : 	{ 	delegator.onNick (new CommunicationData(msg.getData())); 	}	;	break;
			}						
		}						
	}
	private final nickCommunicationProxy	pxyNick	= new nickCommunicationProxy();					/*nickproxy*/
	private class nickCommunicationProxy extends CommunicationProxy { 					/*nickproxy*/
		@Override
		public void onReceive (CommunicationData cd) {
			Message msg	= new Message ();
			msg.what	= EVT_NICK;
			msg.setData (cd.getResponseData ());
			evtHandler.sendMessage (msg);
		}
	}
	@Override
	public final CommunicationData	nick ()	{ 	CommunicationData url = super.nick (); 	pxyNick.post (new CommunicationData (url)); 	return url; 	}
}
