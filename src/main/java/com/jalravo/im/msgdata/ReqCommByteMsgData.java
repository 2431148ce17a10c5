package com.jalravo.im.msgdata;

import com.jalravo.im.util.SerializeHelper;
import com.jalravo.message.PacketStream;

import java.io.IOException;

/**
 * A user id and a byte list (property ids): the id, then the list with an int count.
 */
public class ReqCommByteMsgData implements ReqMsgData
{
	private int mUserId;
	private byte[] mValues;
	
	public ReqCommByteMsgData(int userId, byte[] values)
	{
		mUserId = userId;
		mValues = values;
	}
	
	@Override
	public void serialize(PacketStream stream)
	{
		try
		{
			stream.writeInt(mUserId);
			SerializeHelper.serializeByteBuffer(mValues, stream);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
