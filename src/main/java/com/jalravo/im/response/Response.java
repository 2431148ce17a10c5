package com.jalravo.im.response;

import com.jalravo.message.PacketStream;
import com.jalravo.message.PacketStreamException;
import com.jalravo.message.SkyMessage;

import java.io.IOException;
import java.util.ArrayList;

public class Response extends SkyMessage
{
	public ArrayList<Object>		mResult	= new ArrayList<Object>();
	protected byte[]				mBuffer;
	protected int					mRetCode;
	protected String				mRetMsg;
	
	public Response()
	{
		
	}
	
	public Response(int retCode, String retMsg)
	{
		mRetCode = retCode;
		mRetMsg = retMsg;
	}
	
	/**
	 * 获得返回码
	 * 
	 * @return
	 */
	public int getReturnCode()
	{
		return mRetCode;
	}
	
	/**
	 * 获得返回消息
	 * 
	 * @return
	 */
	public String getReturnString()
	{
		return mRetMsg;
	}
	
	/**
	 * 获取结果字节内容buffer
	 * 
	 * @return
	 */
	public byte[] getBuffer()
	{
		return mBuffer;
	}
	
	/**
	 * Adds this object only while the list is empty, so repeated calls return the same
	 * single-element list.
	 */
	public ArrayList<Object> getResult()
	{
		if(0 == mResult.size())
		{
			mResult.add(this);
		}
		
		return mResult;
	}
	
	@Override
	public boolean deserializeBody(byte[] buf, int pos, int len)
	{
		boolean flag = false;
		// The body starts 16 bytes past pos, so len must be at least 16.
		PacketStream ps = new PacketStream(buf, pos + 16, len - 16, false);
		
		try
		{
			// return code
			mBuffer = buf;
			mRetCode = ps.readShort();
			mRetMsg = ps.readString(ps.readShort());
			
			// Subclasses read their payload here, with the stream already past the return code and
			// message. Any exception makes the result false.
			flag = deserialize(ps);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (PacketStreamException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return flag;
	}
	
	/**
	 * The base type has no payload, so it reports success.
	 */
	@Override
	public boolean deserialize(PacketStream ps)
	{
		return true;
	}
	
	/**
	 * Reads a reply from a stream already past the 16-byte header: the return code and text (when
	 * withReturn; deserializeBody has read them otherwise), then on success readPayload. False if
	 * the stream ends early.
	 */
	protected boolean readReply(PacketStream ps, boolean withReturn)
	{
		try
		{
			if(withReturn)
			{
				mRetCode = ps.readShort();
				mRetMsg = ps.readString(ps.readShort());
			}
			if(mRetCode == 0)
			{
				readPayload(ps);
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
	
	/**
	 * The payload a reply carries after a 0 return code; the base type has none.
	 */
	protected void readPayload(PacketStream ps) throws IOException, PacketStreamException
	{
	}
}
