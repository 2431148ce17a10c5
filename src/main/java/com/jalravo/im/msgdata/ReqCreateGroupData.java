/*
 * Builds a group creation body; the constructor stores its values as given and serialize writes
 * them in wire order, with the member list and the name going through SerializeHelper.
 */
package com.jalravo.im.msgdata;

import com.jalravo.im.util.SerializeHelper;
import com.jalravo.message.PacketStream;

import java.io.IOException;

/**
 * Creates a group: owner id, member ids (short count), application id, group type, name.
 */
public class ReqCreateGroupData implements ReqMsgData
{
	private int mOwnerId;
	private int[] mMemberIds;
	private int mAppId;
	private byte mGroupType;
	private String mGroupName;
	
	public ReqCreateGroupData(int ownerId, int[] memberIds, int appId, byte groupType,
			String groupName)
	{
		mOwnerId = ownerId;
		mMemberIds = memberIds;
		mAppId = appId;
		mGroupType = groupType;
		mGroupName = groupName;
	}
	
	@Override
	public void serialize(PacketStream stream)
	{
		try
		{
			stream.writeInt(mOwnerId);
			// Member ids come before the application id, so every later field's offset moves with
			// the member count; three members put the app id after the count and three ints.
			SerializeHelper.serializeIntBuffer(mMemberIds, stream);
			stream.writeInt(mAppId);
			stream.writeByte(mGroupType);
			SerializeHelper.serializeString(mGroupName, stream);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
