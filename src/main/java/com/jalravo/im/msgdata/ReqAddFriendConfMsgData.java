package com.jalravo.im.msgdata;

import com.jalravo.message.PacketStream;

import java.io.IOException;

/**
 * Answers a friend request (also used for the photo get and set requests): user id, target id,
 * operation byte.
 */
public class ReqAddFriendConfMsgData implements ReqMsgData
{
	private int mUserId;
	private int mTargetId;
	private byte mOperation;
	
	public ReqAddFriendConfMsgData(int userId, int targetId, byte operation)
	{
		mUserId = userId;
		mTargetId = targetId;
		mOperation = operation;
	}
	
	@Override
	public void serialize(PacketStream stream)
	{
		try
		{
			stream.writeInt(mUserId);
			stream.writeInt(mTargetId);
			stream.writeByte(mOperation);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
