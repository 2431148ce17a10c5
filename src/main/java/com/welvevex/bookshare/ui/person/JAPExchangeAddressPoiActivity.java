/*
 * Routes the POI screen's changepoi request and its reply. changepoi() posts a CommunicationData
 * built from the superclass's request through the proxy and returns that request unchanged. The
 * proxy's onReceive wraps the response bundle in an EVT_CHANGEPOI message, which the handler
 * passes to onChangepoi as new CommunicationData.
 */
package com.welvevex.bookshare.ui.person;

import android.os.Handler;
import android.os.Message;

import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

public class JAPExchangeAddressPoiActivity extends com.welvevex.bookshare.ui.person.ExchangeAddressPoiActivity {
	public JAPExchangeAddressPoiActivity() {
	}
	/**
	 * Created without a Looper argument, so messages are handled on the thread that constructed
	 * this object, not on the thread that delivered the reply.
	 */
	private final Handler	evtHandler		= new uiHandler ();					/*UIHandler*/
	private final int	EVT_CHANGEPOI	= 0x1000;						
	private final com.welvevex.bookshare.ui.person.ExchangeAddressPoiActivity	delegator	= this;
	private class uiHandler extends Handler {					/*UIHandler*/
		@Override
		public void handleMessage (Message msg) {
			switch (msg.what) {						
			case EVT_CHANGEPOI : 	{ 	delegator.onChangepoi (new CommunicationData(msg.getData())); 	}	;	break;
			}						
		}						
	}
	private final changepoiCommunicationProxy	pxyChangepoi	= new changepoiCommunicationProxy();					/*changepoiproxy*/
	private class changepoiCommunicationProxy extends CommunicationProxy { 					/*changepoiproxy*/
		@Override
		public void onReceive (CommunicationData cd) {
			Message msg	= new Message ();
			msg.what	= EVT_CHANGEPOI;
			msg.setData (cd.getResponseData ());
			evtHandler.sendMessage (msg);
		}
	}
	@Override
	public final CommunicationData	changepoi ()	{ 	CommunicationData url = super.changepoi (); 	pxyChangepoi.post (new CommunicationData (url)); 	return url; 	}
}
