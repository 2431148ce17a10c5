package com.jalravo.im.response;

import com.jalravo.message.PacketStream;
import com.jalravo.message.PacketStreamException;

import java.io.IOException;

/**
 * The photo reply, read from a stream already past the 16-byte header: return code and text,
 * then on success the photo bytes with an int length (0 for no photo).
 */
public class ResponseUserPhoto extends Response
{
	private byte[] mHeaderPtrait;
	
	/**
	 * Null when the user has no photo or the reply failed.
	 */
	public byte[] getHeaderPtrait()
	{
		return mHeaderPtrait;
	}
	
	@Override
	public boolean deserialize(PacketStream ps)
	{
		return readReply(ps, true);
	}
	
	@Override
	protected void readPayload(PacketStream ps) throws IOException, PacketStreamException
	{
		int len = ps.readInt();
		if(len > 0)
		{
			mHeaderPtrait = new byte[len];
			ps.read(mHeaderPtrait);
		}
	}
}
