package com.jalravo.im.response;

import com.jalravo.message.PacketStream;

/**
 * The user-status reply, read from a stream already past the 16-byte header: return code and text.
 */
public class ResponseUserStatus extends Response
{
	@Override
	public boolean deserialize(PacketStream ps)
	{
		return readReply(ps, true);
	}
}
