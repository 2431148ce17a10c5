/*
 * A message whose body is a raw byte array written as-is, with doMakeRequest setting a fixed
 * command after the base setup.
 */
package com.jalravo.client;

import com.jalravo.message.PacketStream;
import com.jalravo.message.SkyMessage;

import java.io.IOException;

public class SkySubMessageRequest extends SkyMessage
{	
	public int bodysize;
	public byte[] body;

	public void doMakeRequest()
	{
		super.doMakeRequest();
		setCommand(10485778);
	}

	public SkySubMessageRequest(int bodysize, byte[] body)
	{
		this.bodysize = bodysize;
		this.body = body;
	}
	
	public SkySubMessageRequest clone()
	{
		// The clone shares the same body array; only the reference is passed on.
		SkySubMessageRequest clone = new SkySubMessageRequest(bodysize, body);
		
		super.clone(clone);

		return clone;
	}

	public int getBodySize()
	{
		return bodysize;
	}

	/**
	 * Returns false on an IOException during the write; the stream is closed in every case.
	 */
	public boolean serializeBody(byte[] buffer, int offset, int size)
	{
		boolean isSuccess = true;

		PacketStream stream = new PacketStream(buffer, offset, size, true);
		
		try
		{
			stream.write(this.body);
			stream.writeFinish();
		} catch (IOException e)
		{
			isSuccess = false;
		} finally
		{
			stream.close();
		}
	
		return isSuccess;
	}
}
