/*
 * Adds reply delivery to GoodsAddressActivity's shipping-address request. ShippingAddr lets the
 * parent build the request and posts a copy through a CommunicationProxy. The proxy's reply Bundle
 * travels in a Message to a Handler, which calls onShippingAddr with a rebuilt CommunicationData.
 */
package com.welvevex.bookshare.ui.home;

import android.os.Handler;
import android.os.Message;

import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

public class JAPGoodsAddressActivity extends GoodsAddressActivity{

	/**
	 * Created with the activity, so it is bound to the looper of the thread that built the
	 * activity, normally the main thread.
	 */
	private final Handler evtHandler = new uiHandler();
	private final GoodsAddressActivity delegator = this;
	private final int EVT_SHIPPINGADDR=4096;
	private final ShippingAddrCommunicationProxy pxyShippingAddr = new ShippingAddrCommunicationProxy ();
	
	@Override
	public final CommunicationData ShippingAddr() {
		CommunicationData cd=super.ShippingAddr();
		pxyShippingAddr.post(new CommunicationData(cd));
		return cd;
	}
	
	private class ShippingAddrCommunicationProxy extends CommunicationProxy {

		@Override
		public void onReceive(CommunicationData cd) {
			Message msg = new Message();
			msg.what = JAPGoodsAddressActivity.this.EVT_SHIPPINGADDR;
			msg.setData(cd.getResponseData());
			evtHandler.sendMessage(msg);
		}
		
	}

	private class uiHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
			case EVT_SHIPPINGADDR :{
				delegator.onShippingAddr(new CommunicationData(msg.getData()));
				break;
			}
			
			}
		}
	}
}
