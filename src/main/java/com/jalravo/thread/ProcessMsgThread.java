/*
 * Consumer loop that takes SkyMessage objects from the receive MessageBuffer and hands them one at
 * a time to the ISkyMsgAgentWrapper's onSkyMessage on this thread. It starts paused;
 * setPause(false) releases it, and askStop sets the volatile terminate flag and notifies pasuedObj
 * so a paused thread can wake.
 */
package com.jalravo.thread;

import com.jalravo.client.ISkyMsgAgentWrapper;
import com.jalravo.message.MessageBuffer;
import com.jalravo.message.SkyMessage;
import com.jalravo.util.AssistFunc;
import com.jalravo.util.Threading;

public class ProcessMsgThread extends Thread implements IThread {
	private MessageBuffer msgBuffer = null;
	private ISkyMsgAgentWrapper skyMsgProcesser = null;
	private volatile boolean terminate;

	private Threading pasuedObj = new Threading();
	private boolean paused = true;

	public ProcessMsgThread(MessageBuffer recvMsgBuffer, ISkyMsgAgentWrapper skyMsgProcessor) {
		msgBuffer = recvMsgBuffer;
		skyMsgProcesser = skyMsgProcessor;
	}

	public void run() {
		while (!terminate) { // 未停止则一直循环
			try {
				synchronized (pasuedObj) {
					if (paused) // 如果处于挂起状态，则挂起该线程
						AssistFunc.wait(pasuedObj);
				}
				SkyMessage msg = msgBuffer.getMessageFromBuffer();
				// An empty buffer makes the thread wait up to 1000 ms on the buffer's own monitor,
				// so a notify on msgBuffer wakes it early and otherwise it polls again after a
				// second.
				if (msg == null) { // 缓冲队列空，则等待
					synchronized (msgBuffer) {// 增加获取队列操作，使其转换为同步锁
						msgBuffer.wait(1000);
					}
				} else { // 数据不为空，则处理
					skyMsgProcesser.onSkyMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void askStop() {
		synchronized (pasuedObj) {
			terminate = true;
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
