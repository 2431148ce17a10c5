/*
 * Routes RegisterActivity's auth result onto the handler's thread: auth posts a CommunicationData
 * built from super's result to the proxy, whose onReceive packs the response data into an EVT_AUTH
 * message. The handler, created along with the activity, rebuilds CommunicationData from the
 * message bundle and passes it to onAuth.
 */
package com.welvevex.bookshare.ui.entrance;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

@SuppressLint("HandlerLeak")
public class JAPRegisterActivity extends RegisterActivity {

	private final Handler		evtHandler 		= new uiHandler();
	private final RegisterActivity delegator = this;
	private final int EVT_AUTH				= 0x00001000;
	private final authCommunicationProxy pxyAuth = new authCommunicationProxy();// 认证
	
	@Override
	public final CommunicationData auth(){
		CommunicationData cd =  super.auth();
		pxyAuth.post(new CommunicationData(cd));
		return cd;
	}
	
	private class uiHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVT_AUTH:
				delegator.onAuth(new CommunicationData(msg.getData()));
				break;
			default:
				break;
			}

		}
	}
	
	private class authCommunicationProxy extends CommunicationProxy {

		@Override
		public void onReceive(CommunicationData cd) {
			Message msg = new Message();
			msg.what = EVT_AUTH;
			msg.setData(cd.getResponseData());
			evtHandler.sendMessage(msg);
		}
	}
}
