/*
 * Keeps a friend request from construction until serialize writes it: two ints, then the verify
 * text through SerializeHelper.
 */
package com.jalravo.im.msgdata;

import com.jalravo.im.util.SerializeHelper;
import com.jalravo.message.PacketStream;

import java.io.IOException;

/**
 * Asks to add a friend: user id, friend id, verify message.
 */
public class ReqAddFriendSendMsgData implements ReqMsgData
{
	private int mUserId;
	private int mFriendId;
	private String mVerifyMsg;
	
	public ReqAddFriendSendMsgData(int userId, int friendId, String verifyMsg)
	{
		mUserId = userId;
		mFriendId = friendId;
		mVerifyMsg = verifyMsg;
	}
	
	/**
	 * Field order is the whole layout; an IOException is only printed, so the stream can be left
	 * with part of the body.
	 */
	@Override
	public void serialize(PacketStream stream)
	{
		try
		{
			stream.writeInt(mUserId);
			stream.writeInt(mFriendId);
			SerializeHelper.serializeString(mVerifyMsg, stream);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
