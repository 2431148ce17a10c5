/*
 * Carries one blacklist edit to serialize: the user id, the blocked ids as one counted list, then
 * the operation byte.
 */
package com.jalravo.im.msgdata;

import com.jalravo.im.util.SerializeHelper;
import com.jalravo.message.PacketStream;

import java.io.IOException;

/**
 * Edits the blacklist: user id, blocked ids with a short count, operation byte.
 */
public class ReqBlackList implements ReqMsgData
{
	private int mUserId;
	private int[] mBlackIds;
	private byte mOperation;
	
	public ReqBlackList(int userId, int[] blackIds, byte operation)
	{
		mUserId = userId;
		mBlackIds = blackIds;
		mOperation = operation;
	}
	
	@Override
	public void serialize(PacketStream stream)
	{
		try
		{
			stream.writeInt(mUserId);
			// The list sits between the user id and the operation byte, so where the operation
			// byte falls depends on how many ids are sent.
			SerializeHelper.serializeIntBuffer(mBlackIds, stream);
			stream.writeByte(mOperation);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
