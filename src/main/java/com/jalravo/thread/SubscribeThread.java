/*
 * Queues ComplexReturnAssist requests from sendSignal and, on its own thread, passes them to
 * SkyAgent.subscribeForServer while the agent is logged in. Two monitors are used: pasuedObj gates
 * pausing, and mNotifyObj wakes the thread when the queue gets an item. askStop notifies both, so
 * neither wait keeps the thread from ending.
 */
package com.jalravo.thread;

import android.util.Log;

import com.jalravo.client.SkyAgent;
import com.jalravo.subscribe.ComplexReturnAssist;
import com.jalravo.util.AssistFunc;
import com.jalravo.util.Threading;

import java.util.Vector;

public class SubscribeThread extends Thread implements com.jalravo.util.IThread {
	private SkyAgent mSkyAgent;
	private volatile boolean mTerminate;
	private Threading mNotifyObj;
	private Vector<ComplexReturnAssist> mAssist;

	private Threading pasuedObj = new Threading();
	private boolean paused = true;

	public SubscribeThread(SkyAgent agent) {
		mSkyAgent = agent;
		mNotifyObj = new Threading();
		mAssist = new Vector<ComplexReturnAssist>();
	}

	public void askStop() {
		synchronized (pasuedObj) {
			mTerminate = true;
			AssistFunc.notify(pasuedObj);
		}
		synchronized (mNotifyObj) {
			AssistFunc.notifyAll(mNotifyObj);
		}
	}

	public void sendSignal(ComplexReturnAssist assist) {
		mAssist.add(assist);
		Log.d("Subscribe", "SubscribeThread sendSignal size:" + mAssist.size());
		synchronized (mNotifyObj) {
			AssistFunc.notify(mNotifyObj);
		}
	}

	@Override
	public void run() {
		try {
			Log.d("Subscribe", "SubscribeThread run");
			while (!mTerminate) {
				synchronized (pasuedObj) {
					if (paused) {
						Log.d("Subscribe", "SubscribeThread pasuedObj in wait");
						AssistFunc.wait(pasuedObj);
					}
				}
				synchronized (mNotifyObj) {
					if (mAssist.size() == 0) {
						Log.d("Subscribe", "SubscribeThread notifyObj in wait");
						AssistFunc.wait(mNotifyObj);
					}
				}
				// askStop also notifies mNotifyObj, so the thread can get here with termination
				// requested and an empty queue.
				if (mTerminate)
					break;
				Log.d("Subscribe", "Subscribe login:" + mSkyAgent.isLogin());
				// When the agent is not logged in, queued items stay in the Vector, and the next
				// pass skips the mNotifyObj wait because the queue is not empty.
				if (mSkyAgent.isLogin()) {
					Log.d("Subscribe",
							"SubscribeThread mSkyAgent isLogin");
					while (!mTerminate && mAssist.size() > 0) {
						ComplexReturnAssist temp = mAssist.elementAt(0);
						mAssist.remove(0);
						// Items are taken oldest first; a true result stops this batch and leaves
						// later items for the next pass, while a false result moves on after 100
						// ms.
						if (mSkyAgent.subscribeForServer(temp))
							break;
						AssistFunc.sleep(100);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPause(boolean pause) {
		Log.d("Subscribe", "SubscribeThread setPause:" + pause);
		synchronized (pasuedObj) {
			paused = pause;
			AssistFunc.notify(pasuedObj);
		}
	}
}
