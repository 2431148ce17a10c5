/*
 * Owns one socket and three worker threads: a send thread drains the send buffer to the socket, a
 * read thread fills the receive buffer from the socket through a ReceivePacketBuffer, and a
 * process thread hands received messages to the ISkyMsgAgentWrapper. The threads start in the
 * constructor; connect and reConnect unpause them on success, and closeConnect pauses them again.
 * postMessage queues a message and, for flag-1 messages, blocks on waitObj until it is woken.
 */
package com.jalravo.client;

import android.util.Log;

import com.jalravo.message.MessageBuffer;
import com.jalravo.message.ProxyInfo;
import com.jalravo.message.ReceivePacketBuffer;
import com.jalravo.message.SkyMessage;
import com.jalravo.thread.ProcessMsgThread;
import com.jalravo.thread.SendMessageThread;
import com.jalravo.thread.SocketReadThread;
import com.jalravo.util.Threading;

public class SkyConnector
{
	private ISkyMsgAgentWrapper mSkyMsgProcessor;

	private ProxyInfo mProxy;

	private MessageBuffer mSendMsgBuffer;
	private MessageBuffer mRecvMsgBuffer;

	private SocketWrapper mSkySocket;

	// 读取、写入、处理各自管理自己的任务:
	// 读取:SocketReadThread从Socket获取消息，并加入mRecvMsgBuffer
	// 写入:SendMessageThread发送mSendMsgBuffer中的消息
	// 处理:从mRecvMsgBuffer中获取消息，进行处理
	private SendMessageThread mWriteThread;
	private SocketReadThread mReadThread;
	private ProcessMsgThread mProcessMsgThread;
	
	/**
	 * Monitor for synchronous posts; postMessage holds it for the whole call, so only one post
	 * proceeds at a time.
	 */
	public Threading waitObj = new Threading();

	public SocketWrapper getSkySocket()
	{
		return mSkySocket;
	}

	public SkyConnector(ISkyMsgAgentWrapper msgProcessor)
	{
		mSkyMsgProcessor = msgProcessor;
		startThread();
	}

	/**
	 * Leaves the processor null, and that null is what the send and process threads receive.
	 */
	public SkyConnector()
	{
		startThread();
	}

	void setProxyInfo(ProxyInfo proxyInfo)
	{
		mProxy = proxyInfo;
	}

	/**
	 * Replaces the socket and both buffers on every call, so objects handed out earlier, such as a
	 * socket from getSkySocket, are no longer the live ones.
	 */
	public void startThread()
	{
		// 初始化Socket
		mSkySocket = new SocketWrapper();

		// 初始化发送
		mSendMsgBuffer = new MessageBuffer();
		mWriteThread = new SendMessageThread(mSendMsgBuffer, this, mSkyMsgProcessor);
		mWriteThread.start();

		// 初始化接收
		mRecvMsgBuffer = new MessageBuffer();
		mReadThread = new SocketReadThread(new ReceivePacketBuffer(mRecvMsgBuffer), mSkySocket);
		mReadThread.start();

		// 初始化处理线程
		mProcessMsgThread = new ProcessMsgThread(mRecvMsgBuffer, mSkyMsgProcessor);
		mProcessMsgThread.start();
	}

	public void terminateThread()
	{
		if (mReadThread != null)
		{
			mReadThread.askStop();
		}

		if (mWriteThread != null)
		{
			mWriteThread.askStop();
		}

		if (mProcessMsgThread != null)
		{
			mProcessMsgThread.askStop();
		}

		if (mSkySocket != null)
		{
			// Closes through the WithOutListener variant, unlike closeSocket and closeConnect.
			mSkySocket.closeConnectWithOutListener();
		}
	}

	public void closeSocket()
	{
		if (mSkySocket != null)
		{
			mSkySocket.closeConnect();
		}
	}

	public void pauseThread(boolean bPause)
	{
		if (mReadThread != null)
		{
			mReadThread.setPause(bPause);
		}

		if (mWriteThread != null)
		{
			mWriteThread.setPause(bPause);
		}

		if (mProcessMsgThread != null)
		{
			mProcessMsgThread.setPause(bPause);
		}
	}

	public boolean postMessage(SkyMessage msg)
	{		
		synchronized (waitObj)
		{
		synchronized (mSendMsgBuffer)
		{
			mSendMsgBuffer.postMessageToBuffer(msg);
			// Wakes one thread waiting on the send buffer once the message is queued.
			mSendMsgBuffer.notify();
		}

		// 同步请求：等待发送线程唤醒
		if (msg.getFlag() == 1)
		{
			synchronized (waitObj)
			{
				try
				{
					// Reentrant hold on waitObj: wait() releases every hold on it, which lets
					// another thread take the monitor and notify while this one sleeps.
					waitObj.wait();
				} catch (InterruptedException e)
				{
					e.printStackTrace();
					// Restores the interrupt flag and reports failure; the message stays queued.
					Thread.currentThread().interrupt();
					return false;
				}	
			}
		}	
		
		}

		return true;
	}

	public boolean send(byte[] buf, int len)
	{
		return mSkySocket.send(buf, len);
	}

	public int receive(byte[] buf, int len)
	{
		return mSkySocket.receive(buf, len);
	}

	public int connect(String host, int port)
	{
		// Returns 0 on success and -1 on failure; threads are unpaused only on success.
		if (mSkySocket.connect(host, port))
		{
			pauseThread(false);
		}
		else
		{
			return -1;
		}	

		return 0;
	}

	public boolean reConnect()
	{
		if (mSkySocket.reConnect())
		{
			pauseThread(false);
		}
		else
		{
			return false;
		}

		return true;
	}

	public void closeConnect()
	{		
		if (mSkySocket != null)
		{
			mSkySocket.closeConnect();
		}

		// Unlike closeSocket, this also pauses all three threads after closing.
		pauseThread(true);
	}

	public boolean isConnected()
	{
		if (mSkySocket == null)	
		{
			Log.i("checkConnect", "isConnected mSkySocket is null");
			return false;	
		}	
		
		return mSkySocket.isConnected();
	}
}
