/*
 * Sends the person page's three requests (book count, library check and avatar upload) and routes
 * each reply back. Each override takes the request the superclass builds, posts a
 * CommunicationData made from it through its own proxy, and returns the request. Each proxy tags
 * its response with its own what code. One handler dispatches on that code to the matching
 * on-method, on the handler's thread.
 */
package com.welvevex.bookshare.ui.person;

import android.os.Handler;
import android.os.Message;

import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

public class JAPPersonFragment extends com.welvevex.bookshare.ui.person.PersonFragment {
	public JAPPersonFragment() {
	}
	/**
	 * No Looper is passed, so all three replies are handled on the thread that constructed this
	 * fragment.
	 */
	private final Handler	evtHandler			= new uiHandler ();					/*UIHandler*/
	/**
	 * The three codes must stay distinct, since the single switch tells the replies apart only by
	 * what; for example, a reply tagged 0x1001 goes to onLibraryAct.
	 */
	private final int	EVT_COUNTOFBOOK	= 0x1000;						
	private final int	EVT_LIBRARY		= 0x1001;						
	private final int	EVT_AVATOR		= 0x1002;						
	private final com.welvevex.bookshare.ui.person.PersonFragment	delegator	= this;
	private class uiHandler extends Handler {					/*UIHandler*/
		@Override
		public void handleMessage (Message msg) {
			switch (msg.what) {						
			case EVT_COUNTOFBOOK : 	{ 	delegator.onGetCountOfBook (new CommunicationData(msg.getData())); 	}	;	break;
			case EVT_LIBRARY : 	{ 	delegator.onLibraryAct (new CommunicationData(msg.getData())); 	}	;	break;
			case EVT_AVATOR : 	{ 	delegator.onAvator (new CommunicationData(msg.getData())); 	}	;	break;
			}						
		}						
	}
	private final getCountOfBookCommunicationProxy	pxyGetCountOfBook	= new getCountOfBookCommunicationProxy();					/*getCountOfBookproxy*/
	private class getCountOfBookCommunicationProxy extends CommunicationProxy { 					/*getCountOfBookproxy*/
		@Override
		public void onReceive (CommunicationData cd) {
			Message msg	= new Message ();
			msg.what	= EVT_COUNTOFBOOK;
			msg.setData (cd.getResponseData ());
			evtHandler.sendMessage (msg);
		}
	}
	private final isLibraryActCommunicationProxy	pxyIsLibraryAct	= new isLibraryActCommunicationProxy();					/*isLibraryActproxy*/
	private class isLibraryActCommunicationProxy extends CommunicationProxy { 					/*isLibraryActproxy*/
		@Override
		public void onReceive (CommunicationData cd) {
			Message msg	= new Message ();
			msg.what	= EVT_LIBRARY;
			msg.setData (cd.getResponseData ());
			evtHandler.sendMessage (msg);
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
	public final CommunicationData	getCountOfBook ()	{ 	CommunicationData url = super.getCountOfBook (); 	pxyGetCountOfBook.post (new CommunicationData (url)); 	return url; 	}
	@Override
	public final CommunicationData	isLibraryAct ()	{ 	CommunicationData url = super.isLibraryAct (); 	pxyIsLibraryAct.post (new CommunicationData (url)); 	return url; 	}
	/**
	 * The image bytes go only to the superclass, which builds the request; this override adds just
	 * the proxy post.
	 */
	@Override
	public final CommunicationData	avator (byte[] img)	{ 	CommunicationData url = super.avator (img); 	pxyAvator.post (new CommunicationData (url)); 	return url; 	}
}
