package com.jalravo.im.response;

import com.jalravo.message.PacketStream;

/**
 * The modify-group reply, read from a stream already past the 16-byte header: return code and text.
 */
public class ResponseModifyGroup extends Response
{
	@Override
	public boolean deserialize(PacketStream ps)
	{
		return readReply(ps, true);
	}
}
