/*
 * Parses the detail reply for an anonymous user into one AnonyUserInfoResp: after the 16-byte
 * header come a short return code and text, and only on code 0 a user-id-type byte, a property id
 * list and a user info map read against that list.
 */
package com.jalravo.im.response;

import com.jalravo.im.msgdata.AnonyUserInfoResp;
import com.jalravo.im.util.UserInfoSerializeUtil;
import com.jalravo.message.PacketStream;
import com.jalravo.message.PacketStreamException;
import com.jalravo.message.SkyMessage;

import java.io.IOException;

/**
 * 匿名用户详细信息响应结果类
 */
public class ResponseAnonyUserInfo extends SkyMessage
{
	public AnonyUserInfoResp	mAnonyUserInfo;
	
	@Override
	public boolean deserializeBody(byte[] buf, int pos, int len)
	{
		//是否返回成功的标志
		boolean flag = false;
		PacketStream ps = new PacketStream(buf, pos+16, len-16, false);
		// Allocated before parsing, so getResult is non-null after any call, holding whatever was
		// read before a failure.
		mAnonyUserInfo = new AnonyUserInfoResp();
		
		try
		{
			mAnonyUserInfo.mRetCode = ps.readShort();
			mAnonyUserInfo.mRetMsg = ps.readString(ps.readShort());
			
			if(mAnonyUserInfo.mRetCode == 0)
			{
				mAnonyUserInfo.mUserIdType = ps.readByte();
				mAnonyUserInfo.mPropIdList = UserInfoSerializeUtil.unSerializePropIdList(ps);
				// Takes the id list read on the line above, so these two reads must stay in this
				// order.
				mAnonyUserInfo.mUserInfoMap = UserInfoSerializeUtil.unSerializeUserInfoMap(ps, mAnonyUserInfo.mPropIdList);
			}
			
			ps.close();
			flag = true;
		}
		catch(PacketStreamException pse)
		{
			pse.printStackTrace();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			ps.close();
		}
		
		return flag;
	}
	
	public AnonyUserInfoResp getResult()
	{
		return mAnonyUserInfo;
	}
}
