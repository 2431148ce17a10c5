/*
 * Plain holder for one outgoing request: application class, command id, body bytes and size, plus
 * the delegate that receives the result and the caller info. getCommand packs the class and id
 * into one int.
 */
package com.jalravo.message;

import com.jalravo.client.ISkyMsgDelegate;

/**
 * 请求协议请求对象 <br/>
 * 
 */
public class SkyReqDataObj
{
	/**应用分类*/
	public int      mAppClass;
	/**命令字*/
	public int      mCommandId;
	/** 请求体大小 */
	public int      mBodySize;
	/** 请求体 */
	public byte[]   mBody;
	/** 结果接收者 */
	public ISkyMsgDelegate mReceiver;
	/** 打包实名制打包接口来源对象 */
	public RFCCallerInfo mRFCCaller;
	
	public SkyReqDataObj()
	{
		mAppClass = -1;
		mCommandId = -1;
		mBodySize = 0;
		mBody     = null;
		mReceiver = null;
		mRFCCaller = null;
	}
	public SkyReqDataObj(int appClass, int commandId, byte[] body, ISkyMsgDelegate resp, RFCCallerInfo
	        netCaller)
	{
		// The body must be non-null here, since its length becomes the body size.
		this(body.length, appClass, commandId, body, resp, netCaller);
	}
	
	public SkyReqDataObj(int bodySize, int appClass, int commandId, byte[] body, ISkyMsgDelegate resp, RFCCallerInfo
	        netCaller)
	{
		mBodySize = bodySize;
		mAppClass  = appClass;
		mCommandId = commandId;
		mBody     = body;
		mReceiver = resp;
		mRFCCaller = netCaller;
	}
	
	/**
	 * Holds the same fields as the constructor above, with body and size in a different parameter
	 * order. Here the size is taken as given, not read from the body.
	 */
	public SkyReqDataObj(int appClass, int commandId, byte[] body, int bodySize, ISkyMsgDelegate resp, RFCCallerInfo
	        netCaller)
	{
		mAppClass = appClass;
		mCommandId = commandId;
		mBody    = body;
		mBodySize = bodySize;
		mReceiver = resp;
		mRFCCaller = netCaller;
	}
	
	public int getCommand()
	{
		// Example: class 1003 and id 0xCA give 1003 * 1048576 + 202. The default constructor's -1
		// values give a negative command.
		int command = mAppClass << 20;
		command += mCommandId;
		return command;
	}
}
