package com.jalravo.im.msgdata;

import com.jalravo.message.PacketStream;

import java.io.IOException;
import java.util.ArrayList;

public class ReqAddContactData implements ReqMsgData
{
	private int mUserId;
	private byte mConstant;
	private int mClientId;
	private PhoneConMsgData[] mPhoneInfoList;
	
	public ReqAddContactData()
	{
		mUserId = 0;
		mConstant = 0;
		mClientId = 0;
		mPhoneInfoList = null;
	}
	
	/**
	 * Every element of phoneList must be a PhoneConMsgData, or the cast throws ClassCastException.
	 */
	public ReqAddContactData(int userId,byte constant,int clientId,ArrayList<Object> phoneList)
	{
		mUserId = userId;
		mConstant = constant;
		mClientId = clientId;
		int mSize = phoneList.size();
		mPhoneInfoList = new PhoneConMsgData[mSize];
		for(int i=0;i<mSize;i++)
			mPhoneInfoList[i] = (PhoneConMsgData) phoneList.get(i);
	}
	
	// 序列化手机联系人信息
	@Override
	public void serialize(PacketStream stream)
	{
		try 
		{
			stream.writeInt(mUserId);
			stream.writeByte(mConstant);
			stream.writeInt(mClientId);
			// The count is written as a short before the entries. With the default constructor the
			// list is null, so a count of zero is written and no entries follow.
			int count = (mPhoneInfoList == null) ? 0 : mPhoneInfoList.length;
			stream.writeShort((short) count);
			for(int i=0;i<count;i++)
			{
				mPhoneInfoList[i].serialize(stream);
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
