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
		try
		{
			mRetCode = ps.readShort();
			mRetMsg = ps.readString(ps.readShort());
			if(mRetCode == 0)
			{
				int len = ps.readInt();
				if(len > 0)
				{
					mHeaderPtrait = new byte[len];
					ps.read(mHeaderPtrait);
				}
			}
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
