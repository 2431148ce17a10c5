package com.jalravo.thread;

import android.util.Log;

import com.jalravo.client.SkyAgent;
import com.jalravo.message.SkyHeartBeatRequest;
import com.jalravo.message.SkyMessage;
import com.jalravo.util.AssistFunc;
import com.jalravo.util.Threading;

/**
 * Keeps the login alive. While logged in, it posts a heartbeat every HEARTBEAT_INTERVAL ms and
 * closes the connection once too many go unanswered. While logged out, it waits for auto-reconnect
 * or shuts the agent down.
 */
public class HeartBeatThread extends Thread implements IThread {
	private final int HEARTBEAT_INTERVAL = 5000;
	private final int BROKEN_INTERVAL = 3000;
	private final int TRY_CONNECT_INTERVAL = 10;
	private final int MAX_HEARTBEAT_TICK = 3;
	private final int SHORT_INTERVAL = 50;    // 每次睡眠50毫秒检查一次是否需要终止
	
	private SkyAgent mAgent = null;
	private volatile boolean mTerminate;
	private boolean mDelay = false;
	private int mHeartBeatTick;
	private int mTryConnectTick;

	private Threading pasuedObj = new Threading();
	private boolean paused = true;

	public HeartBeatThread(SkyAgent agent) {
		mAgent = agent;
		mHeartBeatTick = 0;
		mTryConnectTick = 0;
	}

	// sleep, 每SHORT_INTERVAL毫秒检查是否需要终止线程
	// interval: 休眠时间
	private void haveASleep(int interval) {  
		// Integer division: 3000 / 50 gives 60 slices of 50 ms. An interval under 50 ms does not
		// sleep at all.
		int sleepcount = interval / SHORT_INTERVAL;
		while (sleepcount > 0) {
			try {
				AssistFunc.sleep(SHORT_INTERVAL);
				--sleepcount;
				if (mTerminate) {  // if thread is terminated, work is done
					break;
				}
				// Ends the sleep early when logged out with no reconnect attempt counted, so the
				// main loop reacts at once.
				if (!mAgent.isLogin() && mTryConnectTick == 0) {
					break;  // if not login and not connecting, don't need to sleep, break soon
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean sendHeartBeat() { // send heart beat message
		Log.d("SkyMessage", "sendHeartBeat");
		boolean bSendOk = false;
		SkyMessage msg = new SkyHeartBeatRequest();
		msg.doMakeRequest();
		int nLength = mAgent.postMessage(msg);
		if (nLength > 0) { // send heart beat success, increase heartbeat tick
			mHeartBeatTick++;
			bSendOk = true;
		}
		return bSendOk;
	}

	public void onHeartBeatMessage(SkyMessage msg) {  // 处理heart beat消息
		mHeartBeatTick = 0;   // reset tick
	}

	public void delayHeartBeatMessage() {  // reset heart beat tick, 并将状态改为挂起状态(mDelay=true)
		mHeartBeatTick = 0;
		mDelay = true;
	}

	public void autoTryConnectSkyServer() {  // 尝试连接到SkyServer
		mTryConnectTick++;
		mAgent.autoReconnectSkyServer();
		if (mAgent.isLogin()) {  // 尝试是否成功, 如果成功, reset tick
			mTryConnectTick = 0;
		} else if (mTryConnectTick >= TRY_CONNECT_INTERVAL) { // 尝试TRY_CONNECT_INTERVAL次后还不行, 直接终止并断开连接
			mAgent.terminate();
			mAgent.disconnect();
		}
	}

	public void run() {
		try {
			while (!mTerminate) {
				synchronized (pasuedObj) {
					if (paused) { // pause thread
						// Checked once per loop pass; setPause(false) wakes it.
						AssistFunc.wait(pasuedObj);
					}
				}

				if (!mAgent.isLogin()) { // if not login now, try to connect to SkyServer
					if (mAgent.isAutoReconnect()) {
						mHeartBeatTick = 0;
						haveASleep(BROKEN_INTERVAL); // haveASleep at least 3 seconds between [trying to connected/not connect] and [sending heart beat message]
					} else {
						mAgent.disconnect();
						mAgent.terminate();
						break;
					}
				} else { // login, normally
					 // sending heart beat message, close connect when cannot send or didn't receive heart beat response
					if (sendHeartBeat() && mHeartBeatTick <= MAX_HEARTBEAT_TICK) {
						haveASleep(HEARTBEAT_INTERVAL);
					} else {
						Log.d("SkyMessage", "heart beat close connect");
						mAgent.closeConnect();
						continue;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	public void askStop() {
		synchronized (pasuedObj) {
			mTerminate = true;
			AssistFunc.notify(pasuedObj);
		}
	}

	public void setPause(boolean pause){
		synchronized (pasuedObj) {
			paused = pause;
			AssistFunc.notify(pasuedObj);
		}
	}
}
