/*
 * Builds the message that ends a session. The constructor sets the command and the header's sign
 * type and prepares a JSON body holding the session id, which serializeBody then writes as one
 * length-prefixed string.
 */
package com.jalravo.message;

import android.util.Log;

import java.io.IOException;

public class SkyExitSessionMessage extends SkyMessage 
{
 
	private String content ;
	public SkyExitSessionMessage(String sessionId)
	{
		getHeader().setSignDealType(3);
		setCommand(1051721931);
		content="{\"os\":1,\"params\":{\"sessionID\":\""+sessionId+"\"}}";
	}

	public boolean serializeBody(byte[] bytes, int offset, int len)
	{
		 
		PacketStream stream = new PacketStream(bytes, offset, len, true);

		try
		{
			stream.writeString( content);
			Log.d("Session", "exit session");
			stream.writeFinish();
			return true;
		}
		catch (IOException exception)
		{
			return false;
		}
		finally
		{
			stream.close();
		}
	}

	public int getBodySize()
	{
		// This size must match what serializeBody writes, because SkyMessage.serialize allocates
		// the buffer from it.
		return content.getBytes().length + 2; // 2 for sending string length
	}
}
