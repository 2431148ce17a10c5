package com.jalravo.im.msgdata;

import com.jalravo.im.util.SerializeHelper;
import com.jalravo.message.PacketStream;

import java.io.IOException;

/**
 * Acknowledges a received message (or keeps the link alive): receiver id, message tag, ack type,
 * then two flag bytes.
 */
public class ReqHeartBeatData implements ReqMsgData
{
	private int mReceiverId;
	private String mMsgTag;
	private byte mAckType;
	private byte mFirstFlag;
	private byte mSecondFlag;
	
	public ReqHeartBeatData(int receiverId, String msgTag, byte ackType, byte firstFlag,
			byte secondFlag)
	{
		mReceiverId = receiverId;
		mMsgTag = msgTag;
		mAckType = ackType;
		mFirstFlag = firstFlag;
		mSecondFlag = secondFlag;
	}
	
	@Override
	public void serialize(PacketStream stream)
	{
		try
		{
			stream.writeInt(mReceiverId);
			SerializeHelper.serializeString(mMsgTag, stream);
			stream.writeByte(mAckType);
			stream.writeByte(mFirstFlag);
			stream.writeByte(mSecondFlag);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
