/*
 * Packs and unpacks a fixed 20-byte message header: a 2-byte serial number, four 4-byte
 * socket-handle and user-id fields for sender and receiver, and a 2-byte checksum. serialize
 * writes the first 18 bytes, sums them with calcCRC, stores that sum in the object and appends it.
 * deserialize recomputes the same sum over the incoming bytes and compares it with the checksum it
 * read. The getters and setters let callers fill the header before serialize and read it after
 * deserialize.
 */
package com.jalravo.message;

import com.jalravo.util.AssistFunc;
import com.jalravo.util.NumberConvert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 消息头 <br/>
 * 
 */
public class SkyMsgHeader
{

	/** 消息头大小 */
	public static final int MESSAGE_HEADER_LEN = 20;

	/** 消息序列号 */
	private int mSerialNumber;

	/** 发送方socket句柄 */
	private int mSrcSocketHandle;

	/** 发送方用户Id */
	private int mSrcUserId;

	/** 接收方socket句柄 */
	private int mDstSocketHandle;

	/** 接收方用户Id */
	private int mDstUserId;

	/** 消息头部crc值 */
	private int mExtHeaderCrc;

	public SkyMsgHeader()
	{
		mSerialNumber = 0;
		mSrcSocketHandle = 0;
		mSrcUserId = 0;
		mDstSocketHandle = 0;
		mDstUserId = 0;
		mExtHeaderCrc = 0;
	}

	/**
	 * Copies in the opposite direction to most clone methods: this header's fields are written
	 * into the argument, which must not be null.
	 */
	public void clone(SkyMsgHeader header)
	{
		header.mSerialNumber = mSerialNumber;
		header.mSrcSocketHandle = mSrcSocketHandle;
		header.mSrcUserId = mSrcUserId;
		header.mDstSocketHandle = mDstSocketHandle;
		header.mDstUserId = mDstUserId;
		header.mExtHeaderCrc = mExtHeaderCrc;
	}

	/**
	 * 序列化
	 * 
	 * @param data
	 * @param offset
	 */
	public void serialize(byte[] data, int offset)
	{
		try
		{
			// Only the start offset is checked, so the destination must still have
			// MESSAGE_HEADER_LEN bytes free from offset for the arraycopy below.
			if (data != null && offset < data.length)
			{
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();

				// 写入一级包头
				outStream.write(NumberConvert.toBytes(mSerialNumber,2, true));
				outStream.write(NumberConvert.toBytes(mSrcSocketHandle,4, true));
				outStream.write(NumberConvert.toBytes(mSrcUserId, 4,true));
				outStream.write(NumberConvert.toBytes(mDstSocketHandle,4, true));
				outStream.write(NumberConvert.toBytes(mDstUserId,4, true));

				// 二级包头crc校验
				byte[] srcData = outStream.toByteArray();
				// The checksum covers the 18 bytes written so far, which is everything except the
				// checksum itself, and the result also replaces mExtHeaderCrc.
				mExtHeaderCrc = calcCRC(srcData, 0);
				// 写入二级包头crc校验值
				outStream.write(NumberConvert.toBytes(mExtHeaderCrc,2, true));

				srcData = outStream.toByteArray();
				System.arraycopy(srcData, 0, data, offset, srcData.length);
			}
		}
		catch (IOException e)
		{
		}

	}

	/**
	 * 计算crc校验码
	 * 
	 * @param buf
	 * @param offset
	 * @return
	 */
	private int calcCRC(byte[] buf, int offset)
	{
		int crc = 0;
		// If buf holds fewer than offset + 18 bytes, the index error is caught and the partial sum
		// reached so far is returned.
		try
		{
			// Sums 18 bytes as unsigned values, so the result is at most 18 * 255 = 4590. Example:
			// a byte of -1 adds (-1 + 256) % 256 = 255, and 0x10 adds 16.
			for (int i = 0; i < MESSAGE_HEADER_LEN - 2; i++)
			{
				int index = offset + i;
				crc += (buf[index] + 256) % 256;
			}
		}
		catch (Throwable e)
		{

		}

		return crc;
	}

	/**
	 * 反序列化
	 * 
	 * @param data
	 * @param offset
	 * @return
	 */
	public boolean deserialize(byte[] data, int offset)
	{
		boolean ret = false;
		if (data != null)
		{
			// The checksum is taken from the raw bytes before parsing, and because the sum never
			// exceeds 4590 the short cast keeps its value.
			short crc = (short) calcCRC(data, offset);

			ByteArrayInputStream inStream = new ByteArrayInputStream(data);
			inStream.skip(offset);

			// 反序列化普通数据
			mSerialNumber = AssistFunc.readIntFromStream(inStream, 2);
			mSrcSocketHandle = AssistFunc.readIntFromStream(inStream, 4);
			mSrcUserId = AssistFunc.readIntFromStream(inStream, 4);
			mDstSocketHandle = AssistFunc.readIntFromStream(inStream, 4);
			mDstUserId = AssistFunc.readIntFromStream(inStream, 4);
			mExtHeaderCrc = AssistFunc.readIntFromStream(inStream, 2);

			// The fields are filled in even when the check fails, so a false return still leaves
			// the header overwritten with the received values.
			if (crc == mExtHeaderCrc)
			{
				ret = true;
			}
		}
		return ret;
	}

	public int getSerialNum()
	{
		return mSerialNumber;
	}

	public void setSerialNum(int serialNum)
	{
		mSerialNumber = serialNum;
	}

	public int getSourceSocketHandle()
	{
		return mSrcSocketHandle;
	}

	public void setSourceSocketHandle(int sourceSocketHandle)
	{
		mSrcSocketHandle = sourceSocketHandle;
	}

	public int getSourceUserId()
	{
		return mSrcUserId;
	}

	public void setSourceUserId(int sourceUserId)
	{
		mSrcUserId = sourceUserId;
	}

	public int getDestSocketHandle()
	{
		return mDstSocketHandle;
	}

	public void setDestSocketHandle(int destSocketHandle)
	{
		mDstSocketHandle = destSocketHandle;
	}

	public int getDestUserId()
	{
		return mDstUserId;
	}

	public void setDestUserId(int destUserId)
	{
		mDstUserId = destUserId;
	}

	public int getExtHeaderCrc()
	{
		return mExtHeaderCrc;
	}

	public void setExtHeaderCrc(int extHeaderCrc)
	{
		mExtHeaderCrc = extHeaderCrc;
	}

}
