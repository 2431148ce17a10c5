package com.jalravo.im.msgdata;

import com.jalravo.message.PacketStream;

import java.io.IOException;

/**
 * Asks for a user's mail information by CRM user id.
 */
public class ReqUserMailData implements ReqMsgData
{
	private int mUserCrmId;
	
	public ReqUserMailData(int userCrmId)
	{
		mUserCrmId = userCrmId;
	}
	
	@Override
	public void serialize(PacketStream stream)
	{
		try
		{
			stream.writeInt(mUserCrmId);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
