/*
 * Gives HomeSearchActivity its request path. query lets the parent build the request, posts a copy
 * through a CommunicationProxy and returns the original. The proxy's reply Bundle travels in a
 * Message to a Handler, which calls onQuery with a rebuilt CommunicationData, so results are
 * applied on the Handler's thread.
 */
package com.welvevex.bookshare.ui.home;

import android.os.Handler;
import android.os.Message;

import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

public class JAPHomeSearchActivity extends HomeSearchActivity{
	private final Handler evtHandler = new uiHandler();
	private final HomeSearchActivity delegator = this;
	/**
	 * Message code for the query reply; the Handler ignores any other code.
	 */
	private final int EVT_QUERY=4096;
	private final queryCommunicationProxy pxyQuery = new queryCommunicationProxy ();
	
	@Override
	public final CommunicationData query(String bookname, int page) {
		CommunicationData cd=super.query(bookname, page);
		pxyQuery.post(new CommunicationData(cd));
		return cd;
	}
	
	private class queryCommunicationProxy extends CommunicationProxy {

		@Override
		public void onReceive(CommunicationData cd) {
			Message msg = new Message();
			msg.what = JAPHomeSearchActivity.this.EVT_QUERY;
			msg.setData(cd.getResponseData());
			evtHandler.sendMessage(msg);
		}
		
	}

	private class uiHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
			case EVT_QUERY :{
				delegator.onQuery(new CommunicationData(msg.getData()));
				break;
			}
			
			}
		}
	}
}
