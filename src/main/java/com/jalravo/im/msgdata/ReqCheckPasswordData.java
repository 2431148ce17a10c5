package com.jalravo.im.msgdata;

import com.jalravo.im.util.SerializeHelper;
import com.jalravo.message.PacketStream;

import java.io.IOException;

/**
 * Checks an IM password: name, password, account type, login type, a zero byte, client info (the
 * layout ReqLoginOperation builds by hand).
 */
public class ReqCheckPasswordData implements ReqMsgData
{
	private String mName;
	private String mPassword;
	private byte mAccountType;
	private byte mUserLoginType;
	private String mClientInfo;
	
	public ReqCheckPasswordData(String name, String password, byte accountType, byte userLoginType,
			String clientInfo)
	{
		mName = name;
		mPassword = password;
		mAccountType = accountType;
		mUserLoginType = userLoginType;
		mClientInfo = clientInfo;
	}
	
	@Override
	public void serialize(PacketStream stream)
	{
		try
		{
			SerializeHelper.serializeString(mName, stream);
			SerializeHelper.serializeString(mPassword, stream);
			stream.writeByte(mAccountType);
			stream.writeByte(mUserLoginType);
			stream.writeByte((byte) 0);
			SerializeHelper.serializeString(mClientInfo, stream);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
