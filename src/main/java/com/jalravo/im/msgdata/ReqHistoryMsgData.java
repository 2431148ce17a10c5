/*
 * Holds a history query; serialize writes two ints, the start time through SerializeHelper and the
 * count as a short.
 */
package com.jalravo.im.msgdata;

import com.jalravo.im.util.SerializeHelper;
import com.jalravo.message.PacketStream;

import java.io.IOException;

/**
 * Asks for stored chat history: user id, chat partner id, start time ("yyyyMMdd HHmmss"), count.
 */
public class ReqHistoryMsgData implements ReqMsgData
{
	private int mUserId;
	private int mChatId;
	private String mStartTime;
	/**
	 * Being a short, the count is capped at 32767 by the constructor's type and is written at that
	 * width.
	 */
	private short mCount;
	
	public ReqHistoryMsgData(int userId, int chatId, String startTime, short count)
	{
		mUserId = userId;
		mChatId = chatId;
		mStartTime = startTime;
		mCount = count;
	}
	
	@Override
	public void serialize(PacketStream stream)
	{
		try
		{
			stream.writeInt(mUserId);
			stream.writeInt(mChatId);
			// The time goes out as text, not a number, and its format is not checked here.
			SerializeHelper.serializeString(mStartTime, stream);
			stream.writeShort(mCount);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
