/*
 * Routes the reply or error for one request to a user callback, identified by an app class and a
 * serial number set after posting. Without init, replies reach the callback on the calling thread;
 * after init, each reply is cloned into the delegate's own buffer and delivered by its own
 * ProcessMsgThread.
 */
package com.jalravo.client;

import com.jalravo.message.MessageBuffer;
import com.jalravo.message.RFCCallerInfo;
import com.jalravo.message.SkyMessage;
import com.jalravo.thread.ProcessMsgThread;

public class SkyDelegate implements ISkyMsgAgentWrapper
{
	protected MessageBuffer mMsgBuffer;
	protected ProcessMsgThread mProcessMsgThread;

	protected ISkyMsgDelegate mCallBack; // 用户接口
	protected boolean mIsInited = false;

	protected int mAppClass = 0;
	
	protected RFCCallerInfo mRFCCaller;
	 
	int getAppClass()
	{
		return mAppClass;
	}
	
	protected int mSerialNum;
	
	public SkyDelegate(int appclass)
	{
		mAppClass = appclass;
	}
	
	public void processMessage(SkyMessage msg)
	{
		if (mMsgBuffer != null)
		{
			// Queues a clone rather than the original message.
			mMsgBuffer.postMessageToBuffer((SkyMessage) msg.clone());
		} else
			onSkyMessage(msg);
	}

	public boolean processMessage(int nErrorNo, int requestID)
	{
		boolean result = false;

		// Errors reach only callbacks implementing ISkyMsgDelegateEx; for any other callback, or
		// none, false tells the caller nothing was delivered.
		if (mCallBack != null && mCallBack instanceof ISkyMsgDelegateEx)
		{
			((ISkyMsgDelegateEx) mCallBack).onSkyError(nErrorNo, requestID);

			result = true;
		}

		return result;
	}

	public void onSkyMessage(SkyMessage response)
	{
		if (mCallBack != null)
			mCallBack.onSkyMessageReceive(response);
	}
 
	public boolean setSkyMessageDelegate(ISkyMsgDelegate moniter)
	{
		mCallBack = moniter;
		
		return true;
	}

	public ISkyMsgDelegate getCallBack()
	{
		return mCallBack;
	}
	
	public void setNetCallerModel(RFCCallerInfo callerInfo)
	{
		mRFCCaller = callerInfo;
	}
	
	public RFCCallerInfo getNetCallerModel()
	{
		return mRFCCaller;
	}
	
	public void setSerialNum(int num)
	{
		mSerialNum = num;
	}
	
	public int getSerialNum()
	{
		return mSerialNum;
	}

	/**
	 * Idempotent: the buffer and thread are created once, and later calls just return true.
	 */
	public boolean init()
	{
		if (!mIsInited)
		{
			mMsgBuffer = new MessageBuffer();

			mProcessMsgThread = new ProcessMsgThread(mMsgBuffer, this);
			mProcessMsgThread.start();

			mIsInited = true;
		}

		return mIsInited;
	}
}
