package com.jalravo.im.msgdata;

import com.jalravo.im.util.SerializeHelper;
import com.jalravo.message.PacketStream;

import java.io.IOException;

/**
 * Asks for anonymous users' info: user id, info version, property ids (int count), user ids (short
 * count), id type, info type.
 */
public class ReqAnonyUserInfoData implements ReqMsgData
{
	private int mUserId;
	private int mVersion;
	private byte[] mPropIdList;
	private int[] mUserIdList;
	private byte mUserIdType;
	private byte mInfoType;
	
	public ReqAnonyUserInfoData(int userId, int version, byte[] propIdList, int[] userIdList,
			byte userIdType, byte infoType)
	{
		mUserId = userId;
		mVersion = version;
		mPropIdList = propIdList;
		mUserIdList = userIdList;
		mUserIdType = userIdType;
		mInfoType = infoType;
	}
	
	@Override
	public void serialize(PacketStream stream)
	{
		try
		{
			stream.writeInt(mUserId);
			stream.writeInt(mVersion);
			SerializeHelper.serializeByteBuffer(mPropIdList, stream);
			SerializeHelper.serializeIntBuffer(mUserIdList, stream);
			stream.writeByte(mUserIdType);
			stream.writeByte(mInfoType);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
