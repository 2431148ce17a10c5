package com.jalravo.im.msgdata;

import com.jalravo.im.request.ReqSubscribeMng;
import com.jalravo.im.util.IMConstant;
import com.jalravo.message.PacketStream;

/**
 * One received chat message: sender, receiver, send time ("yyyyMMdd HHmmss"), tag and the parsed
 * body. The body is never null; the parsers fill it in place.
 */
public class SendMessageData
{
	protected int mSenderId;
	protected int mRecevierId;
	protected String mSendTime;
	protected String mMsgTag;
	protected boolean mNeedAck;
	protected int mExtendMsgType;
	protected MessageData mMsgBody = new MessageData();
	
	public void initData(int senderId, int recvId, String sendTime, String msgTag, boolean needAck)
	{
		mSenderId = senderId;
		mRecevierId = recvId;
		mSendTime = sendTime;
		mMsgTag = msgTag;
		mNeedAck = needAck;
	}
	
	public int getSendId()
	{
		return mSenderId;
	}
	
	public void setSendId(int senderId)
	{
		mSenderId = senderId;
	}
	
	public int getRecvId()
	{
		return mRecevierId;
	}
	
	public String getSendTime()
	{
		return mSendTime;
	}
	
	public void setSendTime(String sendTime)
	{
		mSendTime = sendTime;
	}
	
	public String getMsgTag()
	{
		return mMsgTag;
	}
	
	public MessageData getMessageBody()
	{
		return mMsgBody;
	}
	
	/**
	 * The push message type (40 or 41 for extended single messages).
	 */
	public void setExtendMsgType(int type)
	{
		mExtendMsgType = type;
	}
	
	/**
	 * The separator between the body fields, for use inside a regex character class.
	 */
	public String getSpliteChar()
	{
		return IMConstant.spliteChar;
	}
	
	/**
	 * Reads sender id, receiver id, send time, tag and the body text, each string with a short
	 * length before it. The body is "fields&bookId" and is parsed into the message body. Returns
	 * null when the packet is short or malformed.
	 */
	public SendMessageData deserialize(PacketStream stream)
	{
		try
		{
			mSenderId = stream.readInt();
			mRecevierId = stream.readInt();
			mSendTime = stream.readString(stream.readShort());
			mMsgTag = stream.readString(stream.readShort());
			String[] infos = stream.readString(stream.readShort()).split("&");
			long bookId = -1;
			if(infos.length > 1 && infos[1].trim().length() > 0)
			{
				bookId = Long.parseLong(infos[1].trim());
			}
			mMsgBody = ReqSubscribeMng.getInstance().notifyMessageInfo(mMsgBody,
					infos[0].split("[" + getSpliteChar() + "]"), bookId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return this;
	}
}
