package com.jalravo.im.msgdata;

import android.util.Base64;

import com.jalravo.im.util.IMConstant;
import com.jalravo.message.PacketStream;

import java.io.IOException;

/**
 * A voice (content type 9) or picture (1) send, inline or by file-server tag. Same packet as
 * ReqChatMsgData with its chat type (1 unless set); the body is what ReqSubscribeMng.parseStreamData reads:
 * "1.2.1|type|1.0|sequence|size|time|Base64(tag)|Base64(data)&bookId". For voice the size is the
 * data length and the time the given duration; for a picture the size is the given length and
 * the time 0. A null tag or data leaves its field empty.
 */
public class ReqSendMaterialMsgData implements ReqMsgData
{
	private static final String MAIN_VERSION = "1.2.1";
	private static final String SUB_VERSION = "1.0";
	private static final int VOICE_TYPE = 9;
	
	private long mOtherInfo;
	private String mTag;
	private int mSequence;
	private byte[] mData;
	private int mContentType;
	private long mBookId;
	private int mSendId;
	private int mRecvId;
	private int mChatType = 1;
	
	public ReqSendMaterialMsgData(long otherInfo, String tag, int sequence, byte[] data,
			int contentType, long bookId)
	{
		mOtherInfo = otherInfo;
		mTag = tag;
		mSequence = sequence;
		mData = data;
		mContentType = contentType;
		mBookId = bookId;
	}
	
	public void setSendId(int sendId)
	{
		mSendId = sendId;
	}
	
	public void setRecvId(int recvId)
	{
		mRecvId = recvId;
	}
	
	public void setChatType(int chatType)
	{
		mChatType = chatType;
	}
	
	public void setBookId(long bookId)
	{
		mBookId = bookId;
	}
	
	@Override
	public void serialize(PacketStream stream)
	{
		try
		{
			String split = IMConstant.spliteChar;
			long size = mOtherInfo;
			long time = 0;
			if (mContentType == VOICE_TYPE)
			{
				size = mData == null ? 0 : mData.length;
				time = mOtherInfo;
			}
			String body = MAIN_VERSION + split + mContentType + split + SUB_VERSION
					+ split + mSequence + split + size + split + time
					+ split + (mTag == null ? "" : encode(mTag.getBytes("UTF-8")))
					+ split + (mData == null ? "" : encode(mData))
					+ "&" + mBookId;
			ReqChatMsgData.write(stream, mSendId, new int[] { mRecvId }, (byte) mChatType, body);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	private static String encode(byte[] data)
	{
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
