package com.jalravo.im.msgdata;

import com.jalravo.message.PacketStream;

import java.io.IOException;

/**
 * One phone contact sent with ReqAddContactData: name, then phone number.
 */
public class PhoneConMsgData
{
	private String mName;
	private String mPhoneNumber;
	
	public PhoneConMsgData(String name, String phoneNumber)
	{
		mName = name;
		mPhoneNumber = phoneNumber;
	}
	
	public void serialize(PacketStream stream) throws IOException
	{
		stream.writeString(mName);
		stream.writeString(mPhoneNumber);
	}
}
