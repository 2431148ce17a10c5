package com.jalravo.im.msgdata;

/**
 * One friend group of the login reply: its id, name and the friend ids, sized at construction.
 */
public class FriendData
{
	private byte mGroupId;
	private String mGroupName;
	private int[] mFriendIdList;
	
	/**
	 * A size of zero or less gives an empty id list.
	 */
	public FriendData(byte groupId, String groupName, short size)
	{
		mGroupId = groupId;
		mGroupName = groupName;
		mFriendIdList = new int[size > 0 ? size : 0];
	}
	
	public int[] getFriendIdList()
	{
		return mFriendIdList;
	}
}
