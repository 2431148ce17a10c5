/*
 * Reads raw bytes from the SocketWrapper into a 20 KB array and passes each chunk, with its
 * length, to the ReceivePacketBuffer. An outer loop handles pausing and the unconnected case; an
 * inner loop keeps receiving while connected. A receive result of 0 sleeps a second, and a
 * negative result sleeps 100 ms and then closes the agent's connection; both return to the outer
 * loop.
 */
package com.jalravo.thread;

import com.jalravo.client.SkyAgentWrapper;
import com.jalravo.client.SocketWrapper;
import com.jalravo.message.ReceivePacketBuffer;
import com.jalravo.util.AssistFunc;
import com.jalravo.util.Threading;

public class SocketReadThread extends Thread {
	private final int BUFLENGTH = 20 * 1024;
	
	private ReceivePacketBuffer mReadPacketBuffer;//接收包缓冲
	private SocketWrapper mSkySocket;  
	private volatile boolean mTerminate;//是否停止标志
	private byte[] mDataBuffer;//数据缓冲区

	private boolean mPaused = true; // 是否暂停
	private Threading pasuedObj = new Threading();

	public SocketReadThread(ReceivePacketBuffer recvPacketBuffer, SocketWrapper skySocket) {
		super();
		mReadPacketBuffer = recvPacketBuffer;
		mSkySocket = skySocket;
		mDataBuffer = new byte[BUFLENGTH];
	}

	public void run() {
		while (!mTerminate) { // 如果一直未停止，则一直处理
			try {
				// if not terminate, pause thread
				synchronized (pasuedObj) {
					if (mPaused)
						AssistFunc.wait(pasuedObj);
				}
				if (!mSkySocket.isConnected()) { // 未连接上，直接停止1秒
					AssistFunc.sleep(1000);
					continue;
				}
				// mTerminate is checked only between receives, so askStop takes effect once the
				// current receive call returns.
				while(!mTerminate) {
					//接收包
					int receivedSize = mSkySocket.receive(mDataBuffer,BUFLENGTH);
					if(receivedSize == 0){
						AssistFunc.sleep(1000);
						break;
					}if (receivedSize < 0) {		//接收出错，关闭连接
						AssistFunc.sleep(100);
						SkyAgentWrapper.getInstance().getSkyAgent().closeConnect();
						break;
					}
					//发送到接收缓冲
					mReadPacketBuffer.postDataToVector(mDataBuffer, receivedSize);
				}
			} catch (Exception e) { 
				// 异常
				e.printStackTrace();
			}
		}
	}

	private void retryConn() {//重连断线
		SkyAgentWrapper.getInstance().mainConnet(mSkySocket.getAddress(), mSkySocket.getPort());
	}
	
	public void askStop() {
		synchronized (pasuedObj) {
			mTerminate = true;// 终止线程为真
			AssistFunc.notify(pasuedObj);
		}
	}

	public void setPause(boolean pause){
		synchronized (pasuedObj) {  // 挂起进程
			mPaused = pause;
			AssistFunc.notify(pasuedObj);  // 如果是设为非挂起，则notify进程运行
		}
	}
}
