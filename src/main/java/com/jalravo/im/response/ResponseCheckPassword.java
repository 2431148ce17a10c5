/*
 * Parses a password-check reply: after the 16-byte header it reads a short return code, a text,
 * the IM user id and two more ints.
 */
package com.jalravo.im.response;

import com.jalravo.message.PacketStream;
import com.jalravo.message.PacketStreamException;
import com.jalravo.message.SkyMessage;

import java.io.IOException;

/**
 * 校验密码响应结果类，返回IM用户ID
 */
public class ResponseCheckPassword extends SkyMessage
{
	public short						mReturnCode;
	public String						mReturnMsg;
	public int							mUserId;
	public int							mReservedFirst;
	public int							mReservedSecond;
	
	public int getReturnCode()
	{
		return mReturnCode;
	}
	
	public int getIMUserId()
	{
		return mUserId;
	}

	@Override
	public boolean deserializeBody(byte[] buf, int pos, int len)
	{
		boolean flag = false;
		
		PacketStream ps = new PacketStream(buf, pos + 16, len - 16, false);
		
		try
		{
			// All five fields are read whatever the code is; if the reply ends early the read
			// throws and the method returns false with the earlier fields already set.
			mReturnCode = ps.readShort();
			mReturnMsg = ps.readString(ps.readShort());
			mUserId = ps.readInt();
			mReservedFirst = ps.readInt();
			mReservedSecond = ps.readInt();
			
			flag = true;
		}
		catch(PacketStreamException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			ps.close();
		}
		
		return flag;
	}
}
