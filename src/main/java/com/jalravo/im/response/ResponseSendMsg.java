package com.jalravo.im.response;

import com.jalravo.message.PacketStream;
import com.jalravo.message.PacketStreamException;

import java.io.IOException;

/**
 * The reply to a chat send: after the return code and text, on success, the server's send time
 * ("yyyyMMdd HHmmss") and the tag it gave the message.
 */
public class ResponseSendMsg extends Response
{
	private String mSendMsgTime;
	private String mMsgTag;
	
	public String getSendMsgTime()
	{
		return mSendMsgTime;
	}
	
	public String getMsgTag()
	{
		return mMsgTag;
	}
	
	@Override
	public boolean deserialize(PacketStream ps)
	{
		return readReply(ps, false);
	}
	
	@Override
	protected void readPayload(PacketStream ps) throws IOException, PacketStreamException
	{
		mSendMsgTime = ps.readString(ps.readShort());
		mMsgTag = ps.readString(ps.readShort());
	}
}
