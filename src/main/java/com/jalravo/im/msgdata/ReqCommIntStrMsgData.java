/*
 * Writes a flat request body: every int in order, then every string in order, with no count or
 * separator between them, so the reader must know how many of each to expect.
 */
package com.jalravo.im.msgdata;

import com.jalravo.message.PacketStream;

import java.io.IOException;

public class ReqCommIntStrMsgData implements ReqMsgData
{
	private int [] mIntBuffer;
	private String [] mStringBuffer;
	
	public ReqCommIntStrMsgData()
	{
		mIntBuffer = null;
		mStringBuffer = null;
	}
	
	public ReqCommIntStrMsgData(int [] intVal)
	{
		mIntBuffer = intVal;
		mStringBuffer = null;
	}
	
	public ReqCommIntStrMsgData(String [] strVal)
	{
		mIntBuffer = null;
		mStringBuffer = strVal;
	}
	
	public ReqCommIntStrMsgData(int [] intVal,String [] strVal)
	{
		mIntBuffer = intVal;
		mStringBuffer = strVal;
	}

	@Override
	public void serialize(PacketStream stream)
	{
		try 
		{
			// A null int array writes no ints; the strings are still written.
			if(mIntBuffer != null)
			{
				for(int i=0;i<mIntBuffer.length;i++)
					stream.writeInt(mIntBuffer[i]);
			}
			// For ints {7, 9} and strings {"a"} the stream gets 7, 9, then "a". With both arrays
			// null nothing is written.
			if(mStringBuffer != null)
			{
				for(int j=0;j<mStringBuffer.length;j++)
					stream.writeString(mStringBuffer[j]);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
