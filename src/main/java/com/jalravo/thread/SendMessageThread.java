/*
 * Drains the send MessageBuffer and writes each message's serialized bytes to the SkyConnector
 * through a reusable 1 MB staging array. While the connector reports no connection it sleeps a
 * second per pass without taking messages, so queued messages stay queued. Pausing, stopping and
 * the empty-buffer wait follow the same pasuedObj and buffer-monitor pattern as the other worker
 * threads here.
 */
package com.jalravo.thread;

import com.jalravo.client.ISkyMsgAgentWrapper;
import com.jalravo.client.SkyConnector;
import com.jalravo.message.MessageBuffer;
import com.jalravo.message.SkyMessage;
import com.jalravo.util.AssistFunc;
import com.jalravo.util.Threading;

public class SendMessageThread extends Thread implements com.jalravo.util.IThread {
	private final int MAX_SEND_BYTE_COUNT = 1024 * 1024;  // buffer长度1M
	
	private MessageBuffer mMsgBuffer;
	private volatile boolean mTerminate;
	private SkyConnector mSkyConnector;
	private byte[] mMidBuffer;	    // 1M: 保存待发送的消息byte
	
	private boolean mPaused = true;
	private Threading pasuedObj = new Threading();

	public SendMessageThread(MessageBuffer sendMsgBuffer, SkyConnector connector, ISkyMsgAgentWrapper skyMsgProcessor) {
		mMsgBuffer = sendMsgBuffer;
		mSkyConnector = connector;
		mMidBuffer = new byte[MAX_SEND_BYTE_COUNT];
	}

	public void run() {
		try {
			while (!mTerminate) {
				synchronized (pasuedObj) {
					if (mPaused) // 如果处于挂起状态，则挂起该线程
						AssistFunc.wait(pasuedObj);
				}
				if (!mSkyConnector.isConnected()) { // 如果未连接上，则休眠1秒钟，直接进入下一次循环
					AssistFunc.sleep(1000);
					continue;
				}
				SkyMessage sendMsg = mMsgBuffer.getMessageFromBuffer();
				if (sendMsg == null) { // 缓冲队列无消息，则等待
					synchronized (mMsgBuffer) {
						mMsgBuffer.wait(1000);  // wait 1 s
					}
				} else {
					// 有消息则发送消息，一次性发送
					byte[] buffer = sendMsg.getSerializedData();
					int len = sendMsg.getLength();
					// A message longer than 1024 * 1024 bytes has already been taken from the
					// buffer, so skipping it here drops it without sending.
					if (len > MAX_SEND_BYTE_COUNT) {
						continue;
					}
					// 将从消息队列得到的数据拷贝到发送缓冲器
					System.arraycopy(buffer, 0, mMidBuffer, 0, len);
					if (mSkyConnector.send(mMidBuffer, len)) {
						// After a successful send, a nonzero flag is reset to 0 and one thread
						// waiting on the connector's waitObj is notified, both under that lock.
						if (sendMsg.getFlag() != 0) {
							synchronized (mSkyConnector.waitObj) {
								sendMsg.setFlag(0);
								mSkyConnector.waitObj.notify();
							}
						}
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

	public void setPause(boolean pause) {
		synchronized (pasuedObj) {
			mPaused = pause;
			AssistFunc.notify(pasuedObj);
		}
	}
}
