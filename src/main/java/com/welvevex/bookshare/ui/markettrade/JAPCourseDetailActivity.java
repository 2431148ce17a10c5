/*
 * Gives each of a course detail screen's five requests (favour, comment, favour query, share,
 * favour cancel) a way to return its reply on the UI thread. Each overridden request method lets
 * the parent build the CommunicationData. It then posts a new CommunicationData made from that
 * object to the proxy for that request, and returns the parent's object unchanged. When a proxy's
 * onReceive runs, it wraps the response Bundle in a Message tagged with that request's event code.
 * It sends the Message to evtHandler, whose handleMessage calls the parent's matching on...
 * callback.
 */
package com.welvevex.bookshare.ui.markettrade;

import android.os.Handler;
import android.os.Message;

import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

public class JAPCourseDetailActivity extends CourseDetailActivity {

	/**
	 * The no-argument Handler constructor binds it to the Looper of the thread that constructs
	 * this activity, so replies reach the callbacks there whatever thread calls onReceive.
	 */
	private final Handler evtHandler = new uiHandler();

	private final CourseDetailActivity delegator = this;

	/**
	 * These codes only need to differ from one another within this class, because only this
	 * class's handler reads them; the other JAP activities reuse the same values without clashing.
	 */
	private final int EVT_USERFAVOUR = 0x1000;
	private final int EVT_USERCOMMENT = 0x1001;
	private final int EVT_USERFAVOURQRY = 0x1002;
	private final int EVT_USERSHARE = 0x1003;
	private final int EVT_USERFAVOURCANCEL = 0x1004;

	/**
	 * There is one proxy per request kind, so the proxy that receives a reply already fixes which
	 * event code gets sent.
	 */
	private final favourCommunicationProxy pxyFavour = new favourCommunicationProxy();
	private final commentCommunicationProxy pxyComment = new commentCommunicationProxy();
	private final favourQryCommunicationProxy pxyFavourQry = new favourQryCommunicationProxy();
	private final shareCommunicationProxy pxyShare = new shareCommunicationProxy();
	private final favourCancelCommunicationProxy pxyFavourCancel = new favourCancelCommunicationProxy();

	@Override
	public final CommunicationData favour(long userID, long textid) {
		// The caller gets the object the parent built, and only a new CommunicationData built from
		// it goes to the proxy.
		CommunicationData url = super.favour(userID, textid);
		this.pxyFavour.post(new CommunicationData(url));
		return url;
	}

	@Override
	public final CommunicationData comment(long userid, long textid, String txt) {
		CommunicationData url = super.comment(userid, textid, txt);
		this.pxyComment.post(new CommunicationData(url));
		return url;
	}

	@Override
	public final CommunicationData favourQry(long userID, long textid) {
		// Traced example: a query posts to pxyFavourQry, its reply becomes a Message with what
		// 0x1002, and handleMessage passes the response data to onFavourQry.
		CommunicationData url = super.favourQry(userID, textid);
		this.pxyFavourQry.post(new CommunicationData(url));
		return url;
	}

	@Override
	public final CommunicationData share(long txtID) {
		CommunicationData url = super.share(txtID);
		this.pxyShare.post(new CommunicationData(url));
		return url;
	}

	@Override
	public final CommunicationData favourCancel(long userID, long textid) {
		CommunicationData url = super.favourCancel(userID, textid);
		this.pxyFavourCancel.post(new CommunicationData(url));
		return url;
	}

	private class uiHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// A code that matches no case passes through the switch and is ignored.
			switch (msg.what) {
			case EVT_USERFAVOUR: {
				delegator.onFavour(new CommunicationData(msg.getData()));
				break;
			}
			case EVT_USERCOMMENT: {
				delegator.onComment(new CommunicationData(msg.getData()));
				break;
			}
			case EVT_USERFAVOURQRY: {
				delegator.onFavourQry(new CommunicationData(msg.getData()));
				break;
			}
			case EVT_USERSHARE: {
				delegator.onShare(new CommunicationData(msg.getData()));
				break;
			}
			case EVT_USERFAVOURCANCEL: {
				delegator.onFavourCancel(new CommunicationData(msg.getData()));
				break;
			}
			}
		}
	}

	private class favourCommunicationProxy extends CommunicationProxy {

		@Override
		public void onReceive(CommunicationData cd) {
			Message msg = new Message();
			msg.what = EVT_USERFAVOUR;
			msg.setData(cd.getResponseData());
			evtHandler.sendMessage(msg);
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

	private class favourQryCommunicationProxy extends CommunicationProxy {

		@Override
		public void onReceive(CommunicationData cd) {
			Message msg = new Message();
			msg.what = EVT_USERFAVOURQRY;
			msg.setData(cd.getResponseData());
			evtHandler.sendMessage(msg);
		}
	}

	private class shareCommunicationProxy extends CommunicationProxy {

		@Override
		public void onReceive(CommunicationData cd) {
			Message msg = new Message();
			msg.what = EVT_USERSHARE;
			msg.setData(cd.getResponseData());
			evtHandler.sendMessage(msg);
		}
	}

	private class favourCancelCommunicationProxy extends CommunicationProxy {

		@Override
		public void onReceive(CommunicationData cd) {
			Message msg = new Message();
			msg.what = EVT_USERFAVOURCANCEL;
			msg.setData(cd.getResponseData());
			evtHandler.sendMessage(msg);
		}
	}
}
