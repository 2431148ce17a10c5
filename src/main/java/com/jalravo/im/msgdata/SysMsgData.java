package com.jalravo.im.msgdata;

import com.jalravo.message.PacketStream;
import com.jalravo.message.PacketStreamException;

import java.io.IOException;

/**
 * A system notice (friend or group action) pushed or read from the offline list.
 */
public class SysMsgData
{
	public boolean mIsRead;
	public int mOperationType;
	public int mApprove;
	public int mSenderId;
	public String mSenderName;
	public String mSendTime;
	public int mGroupId;
	public String mGroupName;
	public String mMsgBody;
	public int mMsgType;
	public int mMsgId;
	public String mCompany;
	public String mSenderStatus;
	public int mGroupType;
	public int mRecvId;
	public String mTargetName;
	public String mUserNameList;
	public String mCompanyNameList;
	
	public SysMsgData()
	{
	}
	
	/**
	 * groupAction becomes the operation type, userName the sender name.
	 */
	public SysMsgData(int senderId, int recvId, String targetName, boolean isRead, int groupId,
			int msgType, int groupAction, int groupType, String userName, String company,
			String userNameList, String companyNameList)
	{
		mSenderId = senderId;
		mRecvId = recvId;
		mTargetName = targetName;
		mIsRead = isRead;
		mGroupId = groupId;
		mMsgType = msgType;
		mOperationType = groupAction;
		mGroupType = groupType;
		mSenderName = userName;
		mCompany = company;
		mUserNameList = userNameList;
		mCompanyNameList = companyNameList;
	}
	
	/**
	 * Wire order: message id, sender id, sender name, send time, message type, operation type,
	 * approval, group id, group name, body. Strings have a short length before them.
	 */
	public void deserialize(PacketStream stream) throws PacketStreamException, IOException
	{
		mMsgId = stream.readInt();
		mSenderId = stream.readInt();
		mSenderName = stream.readString(stream.readShort());
		mSendTime = stream.readString(stream.readShort());
		mMsgType = stream.readShort();
		mOperationType = stream.readShort();
		mApprove = stream.readShort();
		mGroupId = stream.readInt();
		mGroupName = stream.readString(stream.readShort());
		mMsgBody = stream.readString(stream.readShort());
	}
}
