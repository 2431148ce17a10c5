package com.jalravo.im.msgdata;

import android.util.Base64;

import com.jalravo.im.util.IMConstant;
import com.jalravo.im.util.SerializeHelper;
import com.jalravo.message.PacketStream;
import com.jalravo.util.GlobalStaticData;

import java.io.IOException;

/**
 * A text chat send (1111/1800). After the IM header: sender id, receiver ids (short count), chat
 * type byte (1 single, 2 group), byte 1, the body string, byte 1, byte 2, device id, as the other
 * chat senders in ReqChatOperation write. The body is what the receiver's push carries and
 * ReqSubscribeMng.notifyMessageInfo parses: "1.1|0|Base64(UTF-8 text)|Base64(font name)|font
 * size|font colour|font style&bookId".
 */
public class ReqChatMsgData implements ReqMsgData
{
	private static final String CHAT_VERSION = "1.1";
	private static final int TEXT_BODY_TYPE = 0;
	private static final String FONT_NAME = "宋体";
	private static final String FONT_SIZE = "12";
	private static final String FONT_COLOR = "0";
	private static final String FONT_STYLE = "0";
	
	private int mSenderId;
	private int[] mRecvIds;
	private byte mChatType;
	private String mMsg;
	private long mBookId;
	
	public ReqChatMsgData(int senderId, int[] recvIds, byte chatType, String msg, long bookId)
	{
		mSenderId = senderId;
		mRecvIds = recvIds;
		mChatType = chatType;
		mMsg = msg;
		mBookId = bookId;
	}
	
	public int getSenderId()
	{
		return mSenderId;
	}
	
	@Override
	public void serialize(PacketStream stream)
	{
		try
		{
			String split = IMConstant.spliteChar;
			String body = CHAT_VERSION + split + TEXT_BODY_TYPE
					+ split + encode(mMsg == null ? "" : mMsg)
					+ split + encode(FONT_NAME)
					+ split + FONT_SIZE + split + FONT_COLOR + split + FONT_STYLE
					+ "&" + mBookId;
			write(stream, mSenderId, mRecvIds, mChatType, body);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the chat send packet around its body (ReqSendMaterialMsgData sends the same packet).
	 */
	static void write(PacketStream stream, int senderId, int[] recvIds, byte chatType, String body)
			throws IOException
	{
		stream.writeInt(senderId);
		SerializeHelper.serializeIntBuffer(recvIds, stream);
		stream.writeByte(chatType);
		stream.writeByte((byte) 1);
		stream.writeString(body);
		stream.writeByte((byte) 1);
		stream.writeByte((byte) 2);
		SerializeHelper.serializeString(GlobalStaticData.deviceID, stream);
	}
	
	private static String encode(String text) throws IOException
	{
		return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
	}
}
