package com.jalravo.im.response;

import com.jalravo.message.PacketStream;
import com.jalravo.message.PacketStreamException;

import java.io.IOException;

/**
 * The user-status reply, read from a stream already past the 16-byte header: return code and text.
 */
public class ResponseUserStatus extends Response
{
	@Override
	public boolean deserialize(PacketStream ps)
	{
		try
		{
			mRetCode = ps.readShort();
			mRetMsg = ps.readString(ps.readShort());
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (PacketStreamException e)
		{
			e.printStackTrace();
		}
		return false;
	}
}
