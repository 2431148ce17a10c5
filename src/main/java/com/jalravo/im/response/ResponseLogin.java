/*
 * Parses a login reply from the stream it is given: a short return code and text, then on code 0
 * the user version, friend list, group list, property id list and a user info map read against
 * those ids.
 */
package com.jalravo.im.response;

import com.jalravo.im.msgdata.FriendData;
import com.jalravo.im.msgdata.GroupInfoData;
import com.jalravo.im.msgdata.UserInfoData;
import com.jalravo.im.util.UserInfoSerializeUtil;
import com.jalravo.message.PacketStream;
import com.jalravo.message.PacketStreamException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class ResponseLogin extends Response
{
	/**
	 * Stays -1 unless a code-0 reply is parsed.
	 */
	private int						mUserVersion	= -1;
	private FriendData[]			mFriendList		= null;
	private List<GroupInfoData>		mGroupList		= null;
	private byte[]					mPropertyList	= null;
	private HashMap<Integer, UserInfoData>	mUserInfoMap;

	@Override
	public boolean deserialize(PacketStream ps)
	{
		try
		{
			// return code
			mRetCode = ps.readShort();
			mRetMsg = ps.readString(ps.readShort());
			
			if(mRetCode == 0)
			{
				mUserVersion = ps.readInt();
				mFriendList = UserInfoSerializeUtil.unSerializeFriendsList(ps);
				mGroupList = UserInfoSerializeUtil.unSerializeGroupList(ps);
				mPropertyList = UserInfoSerializeUtil.unSerializePropIdList(ps);
				// Uses mPropertyList from the line above, so the order of these reads is fixed.
				mUserInfoMap = UserInfoSerializeUtil.unSerializeUserInfoMap(ps, mPropertyList);
			}
			return true;
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		catch(PacketStreamException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
}
