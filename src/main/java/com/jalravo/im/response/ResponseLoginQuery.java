/*
 * Parses the login query reply that carries the client's friends and their details: return code
 * and text, then on code 0 a version int, friend list, group list, property id list and a user
 * info map read against those property ids. deserializeBody reads the whole reply from the raw
 * buffer; deserialize reads only the payload and relies on mRetCode already being set.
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

/**
 * 获取客户端好友个人信息 (登录result)
 */
public class ResponseLoginQuery extends Response
{
	private int						mVersion;
	/**
	 * Hides the inherited mBuffer; only deserializeBody here sets it, and the overridden getBuffer
	 * returns it.
	 */
	private byte[]					mBuffer			= null;
	private FriendData[]			mFriendsList	= null;
	private List<GroupInfoData>		mGroupList		= null;
	private byte[]					mPropertyIdList	= null;
	private HashMap<Integer, UserInfoData>	mUserInfoTable;
	
	public FriendData[] getFriendList()
	{
		return mFriendsList;
	}
	
	public int getVersion()
	{
		return mVersion;
	}
	
	public List<GroupInfoData> getGroupList()
	{
		return mGroupList;
	}
	
	public byte[] getPropertyList()
	{
		return mPropertyIdList;
	}
	
	@Override
	public byte[] getBuffer()
	{
		return mBuffer;
	}
	
	public HashMap<Integer, UserInfoData> getUserInfoMap()
	{
		return mUserInfoTable;
	}
	
	@Override
	public boolean deserializeBody(byte[] buf, int pos, int len)
	{
		boolean flag = false;
		PacketStream ps = new PacketStream(buf, pos + 16, len - 16, false);
		
		try
		{
			// Keeps the whole buffer passed in, header bytes included, as the same array
			// reference.
			mBuffer = buf;
			mRetCode = ps.readShort();
			mRetMsg = ps.readString(ps.readShort());
			
			if(mRetCode == 0)
			{
				mVersion = ps.readInt();
				mFriendsList = UserInfoSerializeUtil.unSerializeFriendsList(ps);
				mGroupList = UserInfoSerializeUtil.unSerializeGroupList(ps);
				mPropertyIdList = UserInfoSerializeUtil.unSerializePropIdList(ps);
				mUserInfoTable = UserInfoSerializeUtil.unSerializeUserInfoMap(ps, mPropertyIdList);
				// Unlike the base class, a non-zero code makes this method return false.
				flag = true;
			}
			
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
		finally
		{
			ps.close();
		}
		
		return flag;
	}
	
	@Override
	public boolean deserialize(PacketStream ps)
	{
		try
		{
			// The finally block closes the stream on every path, including this early return.
			if(mRetCode != 0)
			{
				return false;
			}
			
			mVersion = ps.readInt();
			mFriendsList = UserInfoSerializeUtil.unSerializeFriendsList(ps);
			mGroupList = UserInfoSerializeUtil.unSerializeGroupList(ps);
			mPropertyIdList = UserInfoSerializeUtil.unSerializePropIdList(ps);
			mUserInfoTable = UserInfoSerializeUtil.unSerializeUserInfoMap(ps, mPropertyIdList);
			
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
		finally
		{
			ps.close();
		}
		
		return false;
	}
}
