/*
 * Two fixed ints with no list or string, so this body is the same length for every group.
 */
package com.jalravo.im.msgdata;

import com.jalravo.message.PacketStream;

import java.io.IOException;

/**
 * Asks for or changes one group: user id, group id.
 */
public class ReqGroupInfoMsgData implements ReqMsgData
{
	private int mUserId;
	private int mGroupId;
	
	public ReqGroupInfoMsgData(int userId, int groupId)
	{
		mUserId = userId;
		mGroupId = groupId;
	}
	
	@Override
	public void serialize(PacketStream stream)
	{
		try
		{
			stream.writeInt(mUserId);
			stream.writeInt(mGroupId);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
