package com.jalravo.im.msgdata;

import com.jalravo.im.util.SerializeHelper;
import com.jalravo.message.PacketStream;

import java.io.IOException;

/**
 * A user id and an int list: the id, then the list with a short count.
 */
public class ReqCommIntMsgData implements ReqMsgData
{
	private int mUserId;
	private int[] mValues;
	
	public ReqCommIntMsgData(int userId, int[] values)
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
			SerializeHelper.serializeIntBuffer(mValues, stream);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
