package com.jalravo.im.msgdata;

import com.jalravo.im.util.SerializeHelper;
import com.jalravo.message.PacketStream;

import java.io.IOException;

/**
 * Answers a friend request (also used for the photo get and set requests): user id, target id,
 * operation byte; for a photo set, then the photo bytes (int length).
 */
public class ReqAddFriendConfMsgData implements ReqMsgData
{
	private int mUserId;
	private int mTargetId;
	private byte mOperation;
	private byte[] mPhoto;
	
	public ReqAddFriendConfMsgData(int userId, int targetId, byte operation)
	{
		mUserId = userId;
		mTargetId = targetId;
		mOperation = operation;
	}
	
	public ReqAddFriendConfMsgData(int userId, int targetId, byte operation, byte[] photo)
	{
		this(userId, targetId, operation);
		mPhoto = photo;
	}
	
	@Override
	public void serialize(PacketStream stream)
	{
		try
		{
			stream.writeInt(mUserId);
			stream.writeInt(mTargetId);
			stream.writeByte(mOperation);
			if (mPhoto != null)
			{
				SerializeHelper.serializeByteBuffer(mPhoto, stream);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
