/*
 * Turns the request builders inherited from PutOnShelvesActvity into requests that are sent, and
 * routes each reply back to the matching superclass callback on the activity's thread. Each
 * overridden builder lets the superclass create the CommunicationData. It then posts a new
 * CommunicationData built from it through a proxy for that request type, and returns the original.
 * When a proxy's onReceive fires, it puts the response bundle into a Message tagged with its own
 * event code and sends it to evtHandler. The handler's switch maps that code to the matching on...
 * callback. Adding a request type needs all three pieces: a code, a proxy and a switch case.
 */
package com.welvevex.bookshare.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.welvevex.bookshare.R;
import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

public class JAPPutOnShelvesActvity extends PutOnShelvesActvity {
	/**
	 * Created with no Looper argument while the activity is constructed, so it is bound to that
	 * thread's Looper and every callback dispatched below runs there, not on the thread that calls
	 * onReceive.
	 */
	private final Handler evtHandler = new uiHandler();
	/**
	 * Alias of this activity, used by uiHandler to reach the inherited callbacks.
	 */
	private final PutOnShelvesActvity delegator = this;

	/**
	 * Each proxy stamps one of these codes and the handler switch must list the same value; an
	 * unlisted code falls into the default branch and the reply is dropped.
	 */
	private final int EVT_DELETEIMG = 0x1000;
	private final int EVT_SECHANDINFO = 0x1001;
	private final int EVT_PUTONSHELVES = 0x1002;
	private final int EVT_SECHANDCLASS = 0x1003;
	private final int EVT_UPLOADIMGREQUEST = 0x1004;

	private final delteImgRequestCommunicationProxy pxyDelteImgRequest = new delteImgRequestCommunicationProxy();

	private class delteImgRequestCommunicationProxy extends CommunicationProxy {

		/**
		 * Only the response bundle travels in the message; the handler wraps it in a new
		 * CommunicationData before calling onDeleteImgRequest.
		 */
		public void onReceive(CommunicationData cd) {
			Message msg = new Message();
			msg.what = EVT_DELETEIMG;
			msg.setData(cd.getResponseData());
			evtHandler.sendMessage(msg);
		}
	}

	@Override
	public final CommunicationData delteImgRequest(long pictureid,
			long productid, String pictureurl) {
		CommunicationData url = super.delteImgRequest(pictureid, productid,
				pictureurl);
		pxyDelteImgRequest.post(new CommunicationData(url));
		return url;
	}

	private final SecHandInfoQryCommunicationProxy pxySecHandInfoQry = new SecHandInfoQryCommunicationProxy();

	private class SecHandInfoQryCommunicationProxy extends CommunicationProxy {

		public void onReceive(CommunicationData cd) {
			Message msg = new Message();
			msg.what = EVT_SECHANDINFO;
			msg.setData(cd.getResponseData());
			evtHandler.sendMessage(msg);
		}
	}

	@Override
	public final CommunicationData SecHandInfoQry() {
		CommunicationData url = super.SecHandInfoQry();
		pxySecHandInfoQry.post(new CommunicationData(url));
		return url;
	}

	private final PutOnShelvesRequestCommunicationProxy pxyPutOnShelvesRequest = new PutOnShelvesRequestCommunicationProxy();

	private class PutOnShelvesRequestCommunicationProxy extends
			CommunicationProxy {

		public void onReceive(CommunicationData cd) {
			Message msg = new Message();
			msg.what = EVT_PUTONSHELVES;
			msg.setData(cd.getResponseData());
			evtHandler.sendMessage(msg);
		}
	}

	@Override
	public final CommunicationData PutOnShelvesRequest() {
		CommunicationData url = super.PutOnShelvesRequest();
		pxyPutOnShelvesRequest.post(new CommunicationData(url));
		return url;
	}

	private final SecHandClassQryCommunicationProxy pxySecHandClassQry = new SecHandClassQryCommunicationProxy();

	private class SecHandClassQryCommunicationProxy extends
			CommunicationProxy {

		public void onReceive(CommunicationData cd) {
			Message msg = new Message();
			msg.what = EVT_SECHANDCLASS;
			msg.setData(cd.getResponseData());
			evtHandler.sendMessage(msg);
		}
	}

	@Override
	public final CommunicationData SecHandClassQry() {
		CommunicationData url = super.SecHandClassQry();
		pxySecHandClassQry.post(new CommunicationData(url));
		return url;
	}

	private final UploadImgRequestCommunicationProxy pxyUploadImgRequest = new UploadImgRequestCommunicationProxy();

	private class UploadImgRequestCommunicationProxy extends
			CommunicationProxy {

		public void onReceive(CommunicationData cd) {
			Message msg = new Message();
			msg.what = EVT_UPLOADIMGREQUEST;
			msg.setData(cd.getResponseData());
			evtHandler.sendMessage(msg);
		}
	}
	

	@Override
	public final CommunicationData UploadImgRequest(byte[] img) {
		CommunicationData url = super.UploadImgRequest(img);
		pxyUploadImgRequest.post(new CommunicationData(url));
		return url;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs first so the superclass setup is complete before the views below are looked up; the
		// listeners only forward to the inherited back, select and confirm.
		super.onCreate(savedInstanceState);
		
		//返回
		View vwBack = findViewById(R.id.back_btn);
		vwBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		//选择
		View vwSelect = findViewById(R.id.SecHandSelect);
		vwSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select();
		}
		});
		//提交
		View vwConfirm = findViewById(R.id.SecConfirm);
		vwConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
		}
		});		
		
	}

	private class uiHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// Each case rebuilds a CommunicationData from the message bundle before handing it to
			// the matching callback.
			switch (msg.what) {

			case EVT_DELETEIMG:

				delegator.onDeleteImgRequest(new CommunicationData(msg
						.getData()));
				break;

			case EVT_SECHANDINFO:

				delegator.onSecHandInfo(new CommunicationData(msg.getData()));
				break;

			case EVT_PUTONSHELVES:

				delegator.onPutOnShelvesRequest(new CommunicationData(msg
						.getData()));
				break;

			case EVT_SECHANDCLASS:

				delegator.onSecHandClass(new CommunicationData(msg.getData()));
				break;

			case EVT_UPLOADIMGREQUEST:
				delegator
						.onUploadImgRequest(new CommunicationData(msg.getData()));
				break;


			default:
				break;
			}

		}
	}

}
