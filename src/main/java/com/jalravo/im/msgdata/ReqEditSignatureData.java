/*
 * Wraps a signature change for serialize: user id, one operation byte, then the text through
 * SerializeHelper.
 */
package com.jalravo.im.msgdata;

import com.jalravo.im.util.SerializeHelper;
import com.jalravo.message.PacketStream;

import java.io.IOException;

/**
 * Sets the user's signature: user id, operation byte, signature text.
 */
public class ReqEditSignatureData implements ReqMsgData
{
	private int mUserId;
	private byte mOperation;
	private String mSignature;
	
	public ReqEditSignatureData(int userId, byte operation, String signature)
	{
		mUserId = userId;
		mOperation = operation;
		mSignature = signature;
	}
	
	@Override
	public void serialize(PacketStream stream)
	{
		try
		{
			stream.writeInt(mUserId);
			// Here the operation byte comes before the variable-length text, unlike ReqBlackList,
			// where it follows its list.
			stream.writeByte(mOperation);
			SerializeHelper.serializeString(mSignature, stream);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
