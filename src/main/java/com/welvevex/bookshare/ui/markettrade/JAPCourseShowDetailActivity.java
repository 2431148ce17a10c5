/*
 * Delivers the reply to a course show screen's comment request on the thread that built the
 * activity. comment lets the parent build the request, posts a new CommunicationData made from it
 * to pxyComment, and returns the parent's object. The proxy's onReceive wraps the response Bundle
 * in a Message tagged EVT_USERCOMMENT. evtHandler's handleMessage then passes that Message's data
 * to onComment.
 */
package com.welvevex.bookshare.ui.markettrade;

import android.os.Handler;
import android.os.Message;

import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

public class JAPCourseShowDetailActivity extends CourseShowDetailActivity {

	private final Handler evtHandler = new uiHandler();

	private final CourseShowDetailActivity delegator = this;

	private final int EVT_USERCOMMENT = 0x1000;

	private final commentCommunicationProxy pxyComment = new commentCommunicationProxy();

	@Override
	public final CommunicationData comment(long userid, long textid, String txt) {
		CommunicationData url = super.comment(userid, textid, txt);
		this.pxyComment.post(new CommunicationData(url));
		return url;
	}

	private class uiHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVT_USERCOMMENT: {
				delegator.onComment(new CommunicationData(msg.getData()));
				break;
			}
			}
		}
	}

	private class commentCommunicationProxy extends CommunicationProxy {

		@Override
		public void onReceive(CommunicationData cd) {
			Message msg = new Message();
			msg.what = EVT_USERCOMMENT;
			msg.setData(cd.getResponseData());
			evtHandler.sendMessage(msg);
		}
	}
}
