/*
 * Keeps the agent's session alive by posting a SkyUpdateSessionRequest every 10 seconds while
 * logged in, after sending an exit for every other session in the agent's session list. Replies
 * arrive through onUpdateSessionMessage, which resets the tick counter and, on an unsuccessful
 * reply, runs sessionInvalidate to close the connection and notify the agent. mUpdateTick counts
 * requests sent since the last reply.
 */
package com.jalravo.thread;

import android.os.Message;

import com.jalravo.client.SkyAgent;
import com.jalravo.client.SkyAgentWrapper;
import com.jalravo.message.SkyExitSessionMessage;
import com.jalravo.message.SkyMessage;
import com.jalravo.message.SkyUpdateSessionRep;
import com.jalravo.message.SkyUpdateSessionRequest;
import com.jalravo.util.AssistFunc;
import com.jalravo.util.Threading;

import java.util.List;

public class UpdateSessionThread extends Thread implements IThread {
	private final int UPDATE_INTERVAL = 10000;
	private final int MAX_NORESPONSE_TICK = 2;

	private SkyAgent mAgent;
	private volatile boolean mTerminate;
	private int mUpdateTick;

	private Threading pasuedObj = new Threading();
	private boolean paused = true;

	public UpdateSessionThread(SkyAgent agent) {
		mAgent = agent;
		mUpdateTick = 0;
	}

	// send update session request
	public boolean sendUpdateSessionRequest() {
		boolean bSendOk = false;
		// close other sessions
		List<String> slist = mAgent.getSessionList();
		String curSession = mAgent.getSessionId();// current session
		int len = slist.size();
		// Walks backward so slist.remove(i) does not shift indexes still to be visited; each
		// session not equal to the current one gets an exit message and is removed from the list
		// returned by getSessionList.
		for (int i = len - 1; i >= 0; i--) {
			String session = slist.get(i);
			if (!session.equals(curSession)) {//把不是当前的Session都exit了
				SkyExitSessionMessage closeMsg = new SkyExitSessionMessage(
						session);
				mAgent.postMessage(closeMsg);
				slist.remove(i);//从列表里面删除。
			}
		}
		// send update session request to SkyGateway
		SkyMessage msg = new SkyUpdateSessionRequest();
		((SkyUpdateSessionRequest) msg).setSessionId(mAgent.getSessionId());
		((SkyUpdateSessionRequest) msg).setUserType(mAgent.getUserType());
		((SkyUpdateSessionRequest) msg).setAgentIp(mAgent.getClientIp());
		msg.doMakeRequest();
		int nLength = mAgent.postMessage(msg);
		// Counted only when postMessage reports a positive length; run ignores the returned flag.
		if (nLength > 0) {
			mUpdateTick++;
			bSendOk = true;
		}
		return bSendOk;
	}

	public void run() {
		try {
			while (!mTerminate) {
				synchronized (pasuedObj) {
					if (paused)
						AssistFunc.wait(pasuedObj);
				}
				if (mAgent.isLogin()) {
					sendUpdateSessionRequest();
					AssistFunc.sleep(UPDATE_INTERVAL);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onUpdateSessionMessage(SkyMessage msg) {
		mUpdateTick = 0;
		SkyUpdateSessionRep updateRep = new SkyUpdateSessionRep();
		updateRep.deserialize(msg.getSerializedData(), msg.getLength());
		if (!updateRep.isUpdateSuccess()) {// if fail, invalidate session
			this.sessionInvalidate(updateRep.getReturnCode());
		}
	}
	//会话过期的处理
	private void sessionInvalidate(int retCode) {
		mAgent.willUpdateSession();
		try {
			Thread.sleep(80);     // if send complete
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		mAgent.closeConnectWithoutListener();
		// Return code 303 also marks the session exited on SkyAgentWrapper, calls onSessionExit
		// and delivers a Message with what 4784129 and arg1 set to 303 to the agent; every failure
		// code ends with onUpdateSession.
		if (retCode == 303) { // session invalidate, callback for this message
			SkyAgentWrapper.getInstance().setSessionExit(true);
			SkyAgentWrapper.getInstance().onSessionExit();
			Message newMsg = Message.obtain();
			newMsg.what = 4784129;
			newMsg.arg1 = retCode;
			mAgent.handleMessage(newMsg);
		}
		mAgent.onUpdateSession();
	}

	public void askStop() {
		synchronized (pasuedObj) {
			mTerminate = true;
			AssistFunc.notify(pasuedObj);
		}
	}

	public void setPause(boolean pause) {
		synchronized (pasuedObj) {
			paused = pause;
			AssistFunc.notify(pasuedObj);
		}
	}
}
