package com.jalravo.im.msgdata;

import com.jalravo.message.PacketStream;

/**
 * A request body that writes its fields, after the IM header, into a packet stream.
 */
public interface ReqMsgData
{
	public void serialize(PacketStream stream);
}
