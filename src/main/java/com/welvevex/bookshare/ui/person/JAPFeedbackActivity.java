/*
 * Sends the feedback screen's request and routes its reply back. test() takes the request the
 * superclass builds, posts a CommunicationData made from it through the proxy, and returns it. The
 * proxy's onReceive puts the response bundle into an EVT_FEEDBACK message, which the handler turns
 * back into CommunicationData for onTest.
 */
package com.welvevex.bookshare.ui.person;

import android.os.Handler;
import android.os.Message;

import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

public class JAPFeedbackActivity extends com.welvevex.bookshare.ui.person.FeedbackActivity {
	public JAPFeedbackActivity() {
	}
	private final Handler	evtHandler		= new uiHandler ();					/*UIHandler*/
	private final int	EVT_FEEDBACK	= 0x1000;						
	private final com.welvevex.bookshare.ui.person.FeedbackActivity	delegator	= this;
	private class uiHandler extends Handler {					/*UIHandler*/
		@Override
		public void handleMessage (Message msg) {
			switch (msg.what) {						
			// Messages with any other what value fall through the switch and are dropped.
			case EVT_FEEDBACK : 	{ 	delegator.onTest (new CommunicationData(msg.getData())); 	}	;	break;
			}						
		}						
	}
	private final testCommunicationProxy	pxyTest	= new testCommunicationProxy();					/*testproxy*/
	private class testCommunicationProxy extends CommunicationProxy { 					/*testproxy*/
		@Override
		public void onReceive (CommunicationData cd) {
			Message msg	= new Message ();
			msg.what	= EVT_FEEDBACK;
			msg.setData (cd.getResponseData ());
			evtHandler.sendMessage (msg);
		}
	}
	@Override
	public final CommunicationData	test ()	{ 	CommunicationData url = super.test (); 	pxyTest.post (new CommunicationData (url)); 	return url; 	}
}
