/*
 * Delivers the course publishing screen's image upload reply on the thread that built the
 * activity. UploadImgRequest lets the parent build the request, posts a new CommunicationData made
 * from it to the upload proxy, and returns the parent's object. The proxy's onReceive wraps the
 * response Bundle in a Message tagged EVT_UPLOADIMGREQUEST. evtHandler's handleMessage then hands
 * that Message's data to onUploadImgRequest.
 */
package com.welvevex.bookshare.ui.markettrade;

import android.os.Handler;
import android.os.Message;

import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

public class JAPCoursePublishActivity extends CoursePublishActivity {

	private final Handler evtHandler = new uiHandler();

	private final CoursePublishActivity delegator = this;

	private final int EVT_UPLOADIMGREQUEST = 0x1000;

	private final UploadImgRequestCommunicationProxy pxyUploadImgRequest = new UploadImgRequestCommunicationProxy();

	@Override
	public final CommunicationData UploadImgRequest(byte[] img, long showId) {
		CommunicationData url = super.UploadImgRequest(img, showId);
		this.pxyUploadImgRequest.post(new CommunicationData(url));
		return url;
	}

	private class uiHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVT_UPLOADIMGREQUEST: {
				delegator.onUploadImgRequest(new CommunicationData(msg.getData()));
				break;
			}
			}
		}
	}

	private class UploadImgRequestCommunicationProxy extends CommunicationProxy {

		@Override
		public void onReceive(CommunicationData cd) {
			Message msg = new Message();
			msg.what = EVT_UPLOADIMGREQUEST;
			msg.setData(cd.getResponseData());
			evtHandler.sendMessage(msg);
		}
	}
}
