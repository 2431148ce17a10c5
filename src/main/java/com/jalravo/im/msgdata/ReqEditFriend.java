package com.jalravo.im.msgdata;

import com.jalravo.im.util.SerializeHelper;
import com.jalravo.message.PacketStream;

import java.io.IOException;

/**
 * Edits or looks up friends: user id, target ids with a short count, operation byte.
 */
public class ReqEditFriend implements ReqMsgData
{
	private int mUserId;
	private int[] mTargetIds;
	private byte mOperation;
	
	public ReqEditFriend(int userId, int[] targetIds, byte operation)
	{
		mUserId = userId;
		mTargetIds = targetIds;
		mOperation = operation;
	}
	
	@Override
	public void serialize(PacketStream stream)
	{
		try
		{
			stream.writeInt(mUserId);
			SerializeHelper.serializeIntBuffer(mTargetIds, stream);
			stream.writeByte(mOperation);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
