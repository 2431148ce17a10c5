/*
 * Parses a login reply: skips a 16-byte header, reads a short return code, a length-prefixed text
 * and an int user id, and hands that id to UserManager.
 */
package com.jalravo.im.response;

import android.util.Log;

import com.jalravo.im.base.UserManager;
import com.jalravo.message.PacketStream;
import com.jalravo.message.SkyMessage;

public class ImLoginResponse extends SkyMessage
{
	private int				retCode	= -1;
	private String			retMsg;
	private int				userId;

	@Override
	public boolean deserializeBody(byte[] buf, int pos, int len)
	{
		PacketStream temp = new PacketStream(buf, pos, len, false);
		
		try
		{
			// The stream starts at pos rather than pos + 16, so the header is skipped here byte by
			// byte.
			for(int i = 0; i < 16; i++)
			{
				temp.readByte();
			}
			
			retCode = temp.readShort();
			retMsg = temp.readString(temp.readShort());
			userId = temp.readInt();
			
			// Done whatever retCode holds.
			UserManager.Instance().setImUserId(userId);
			Log.d("SkyMessage", "set im id:" + userId);
			
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			temp.close();
		}
		
		return false;
	}
	
	public int getRetCode()
	{
		return retCode;
	}
	
	public String getRetMsg()
	{
		return retMsg;
	}
	
	public int getUserId()
	{
		return userId;
	}
}
