/*
 * Base reply message whose body starts with a 2-byte return code and a length-prefixed message
 * string. deserializeBody(byte[], ...) reads those fields and then hands the stream to the
 * deserializeBody(PacketStream) hook, where subclasses read their own fields.
 */
package com.jalravo.message;

import java.io.IOException;

/**
 * 请求应答消息 <br/>
 * 
 */
public class SkyResponse extends SkyMessage
{
	/** 返回码 */
	protected int    mRetCode;
	/** 返回描述 */
	protected String mRetMsg;

	public SkyResponse()
	{
		mRetCode = -1;
		mRetMsg = "";
	}

	public SkyResponse(int retCode, String msg)
	{
		mRetCode = retCode;
		mRetMsg = msg;
	}

	public int getReturnCode()
	{
		return mRetCode;
	}

	public String getReturnString()
	{
		return mRetMsg;
	}

	public boolean deserializeBody(PacketStream pstream)
	{
		// This hook is where the stream is closed on the success path, so an override takes over
		// that duty.
		pstream.close();
		return true;
	}

	@Override
	public boolean deserializeBody(byte[] buf, int offset, int size)
	{
		// Any read error leaves ret false, and mRetCode and mRetMsg may already be set.
		boolean ret = false;
		PacketStream pstream = new PacketStream(buf, offset, size, false);
		try
		{
			mRetCode = pstream.readShort();
			short msgLen = pstream.readShort();
			mRetMsg = pstream.readString(msgLen);
			ret = deserializeBody(pstream);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (PacketStreamException e)
		{
			e.printStackTrace();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return ret;
	}
}
