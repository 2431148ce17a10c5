/*
 * Sends the school search and sign-up requests built by SchoolAddressActivity and delivers their
 * replies back to it. search and add each post a new CommunicationData made from the superclass
 * request through their own proxy. Each proxy's onReceive wraps the response bundle in a Message
 * tagged EVT_SEARCH or EVT_ADD. uiHandler turns that message back into a CommunicationData and
 * calls onSearch or onAdd on the thread that created the activity.
 */
package com.welvevex.bookshare.ui.home;

import android.os.Handler;
import android.os.Message;

import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

public class JAPSchoolAddressActivity extends SchoolAddressActivity {

	private final Handler evtHandler = new uiHandler();
	private final SchoolAddressActivity delegator = this;

	/**
	 * These values repeat those of the put-on-shelves wrapper, which causes no clash because each
	 * activity owns its own handler.
	 */
	private final int EVT_SEARCH = 0x1000;
	private final int EVT_ADD = 0x1001;

	private final searchCommunicationProxy pxySearch = new searchCommunicationProxy();

	private class searchCommunicationProxy extends CommunicationProxy {

		public void onReceive(CommunicationData cd) {
			Message msg = new Message();
			msg.what = EVT_SEARCH;
			msg.setData(cd.getResponseData());
			evtHandler.sendMessage(msg);
		}
	}

	@Override
	public final CommunicationData search() {
		CommunicationData url = super.search();
		pxySearch.post(new CommunicationData(url));
		return url;
	}

	private final addCommunicationProxy pxyAdd = new addCommunicationProxy();

	private class addCommunicationProxy extends CommunicationProxy {

		public void onReceive(CommunicationData cd) {
			Message msg = new Message();
			msg.what = EVT_ADD;
			msg.setData(cd.getResponseData());
			evtHandler.sendMessage(msg);
		}
	}

	@Override
	public final CommunicationData add() {
		CommunicationData url = super.add();
		pxyAdd.post(new CommunicationData(url));
		return url;
	}
	

	private class uiHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			
			
			switch (msg.what) {
			
			case EVT_SEARCH:
				delegator.onSearch(new CommunicationData(msg.getData()));
				break;
			
			case EVT_ADD:
				delegator.onAdd(new CommunicationData(msg.getData()));
				break;
				
			
			default:
				break;
			}

		}
	}

}
