/*
 * Base class for these messages, which adds a second header after the common MessageHeader, so
 * each frame is common header, then this header, then body. serialize sizes the buffer from
 * getBodySize and lets subclasses fill the body through serializeBody. deserialize parses both
 * headers and keeps a copy of the raw bytes. It then decrypts and decompresses the body when
 * header fields call for it and hands the body to the subclass's deserializeBody.
 */
package com.jalravo.message;

import com.jalravo.client.ProcessMessage;

public class SkyMessage extends Message 
{
	protected SkyMsgHeader mSkyHeader;


	protected int mFinishFlag;
	public SkyMessage()
	{
		super();
		mSkyHeader = new SkyMsgHeader();
		// Extension tag 10 marks the presence of the extra header, and the message length starts
		// out as both headers with an empty body.
		mMsgHeader.setExtHeaderTag((byte) 10);
		mMsgHeader.setMessageLen(MessageHeader.MESSAGE_HEADER_LEN
				+ SkyMsgHeader.MESSAGE_HEADER_LEN);	
	}

	public void doMakeRequest()
	{
	 
	}

	public Message clone()
	{
		SkyMessage message = new SkyMessage();
		clone(message);
		return message;
	}
	
	public void setFlag(int flag)
	{
		mFinishFlag = flag;
	}
	
	public int getFlag()
	{
		return mFinishFlag;
	}
	
	public static int getHeaderLength()
	{
		return MessageHeader.MESSAGE_HEADER_LEN + SkyMsgHeader.MESSAGE_HEADER_LEN;
	}

	public SkyMsgHeader getSkyHeader()
	{
		return mSkyHeader;
	}

	public void serializeSkyHeader()
	{
		if (mDataBuffer != null)
		{
			mSkyHeader.serialize(mDataBuffer, MessageHeader.MESSAGE_HEADER_LEN);
		}
	}

	/**
	 * The extra header is copied only when hasSkyHeader is true, and in that case the target is
	 * assumed to be a SkyMessage.
	 */
	public void clone(Message message) 
	{
		super.clone(message);
		if (hasSkyHeader())
		{
			SkyMessage skyTreePlusMessage = (SkyMessage) message;
			mSkyHeader.clone(skyTreePlusMessage.mSkyHeader);
		}	
	}

	/**
	 * Derives the body size from the length in the common header, so after deserializeHeader it is
	 * the received body length; subclasses that send a body override it. Example: a header length
	 * equal to getHeaderLength gives 0.
	 */
	public int getBodySize() 
	{
		int bodySize = mMsgHeader.getMessageLen() - MessageHeader.MESSAGE_HEADER_LEN
		- SkyMsgHeader.MESSAGE_HEADER_LEN;
		return bodySize;
	}

	@Override
	public void serialize()
	{
		int bodySize = getBodySize();
		// The order matters: the length is set before the buffer is created, and both headers are
		// written before the body, which starts right after them.
		mMsgHeader.setMessageLen(SkyMessage.getHeaderLength() + bodySize);
		createBuffer(mMsgHeader.getMessageLen());
		mMsgHeader.serialize(mDataBuffer);
		mSkyHeader.serialize(mDataBuffer, MessageHeader.MESSAGE_HEADER_LEN);
		if(bodySize>0)
		{
			serializeBody(mDataBuffer, SkyMessage.getHeaderLength(), bodySize);
		}
	}

	public int getMessageLen() 
	{
		return (mDataBuffer == null ? MessageHeader.MESSAGE_HEADER_LEN
				+ SkyMsgHeader.MESSAGE_HEADER_LEN + getBodySize() : mDataBuffer.length);
	}

	public boolean serializeBody(byte[] bytes, int start, int len)
	{
		return true;
	}

	public boolean deserializeSkyheader(byte[] buffer, int start)
	{
		return mSkyHeader.deserialize(buffer, start);
	}

	/**
	 * Reparses mDataBuffer using the length held in the current header.
	 */
	public boolean deserialize() 
	{
		return deserialize(mDataBuffer, mMsgHeader.getMessageLen());
	}

	public boolean deserialize(byte[] bytes, int bytesLen)
	{
		boolean bRet = false;
		if (bytesLen < SkyMessage.getHeaderLength())
		{
			return bRet;
		}
		
		try
		{
			if (deserializeHeader(bytes))
			{
				// mDataBuffer keeps the raw bytes as received, before any decryption.
				createBuffer(bytesLen);
				System.arraycopy(bytes, 0, mDataBuffer, 0, bytesLen);
				
				if(bytes!=null)
				{
					// upper bits of the algorithm code mark an encrypted message
					if ((mMsgHeader.getAlgorithmCode() & 0xf0)>0)
					{
						bytes = ProcessMessage.getInstance().implDecryptOperation(bytes);
					}

					int bodySize = getBodySize();
					// Rejects a negative body size, or one running past the bytes after the
					// headers, measured against the length of the decrypted array.
					if (bytes == null || bodySize < 0
							|| bodySize > bytes.length - SkyMessage.getHeaderLength())
					{
						return bRet;
					}
					
					// A compressed body is copied out, passed through implZipOperation, and parsed
					// from offset zero of the result.
					if (mMsgHeader.getCompressId() > 0)
					{
						byte[] btTmp = new byte[bodySize];
						System.arraycopy(bytes, SkyMessage.getHeaderLength(), btTmp, 0, btTmp.length);
						btTmp = ProcessMessage.getInstance().implZipOperation(btTmp);
	
						if (!deserializeBody(btTmp, 0 , btTmp.length))
						{
							return bRet;
						}
					}
					else
					{
						if (!deserializeBody(bytes, SkyMessage.getHeaderLength(), bodySize))
						{
							return bRet;
						}
					}
					bRet = true;
				}				
			}
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return bRet;
	}

	public boolean deserialize(PacketStream stream)
	{
		return true;
	}

	public boolean deserializeHeader(byte[] bytes)
	{
		if (bytes != null)
		{
			return ((mMsgHeader.deserialize(bytes, 0)) && (mSkyHeader.deserialize(bytes, MessageHeader.MESSAGE_HEADER_LEN)));
		}
		return false;
	}

	public boolean deserializeHeader()
	{
		return deserializeHeader(mDataBuffer);
	}
}
