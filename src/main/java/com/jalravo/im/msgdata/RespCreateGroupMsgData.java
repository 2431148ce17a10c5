package com.jalravo.im.msgdata;

/**
 * The create-group reply: return code and text, then the new group's id, creation time, member
 * limit and name.
 */
public class RespCreateGroupMsgData
{
	public short mReturnCode;
	public String mReturnMsg;
	public int mGroupId;
	public String mCreateTime;
	public int mMemberLimit;
	public String mGroupName;
	
	public void setReturnCode(short returnCode)
	{
		mReturnCode = returnCode;
	}
	
	public void setReturnMsg(String returnMsg)
	{
		mReturnMsg = returnMsg;
	}
	
	public void setGroupId(int groupId)
	{
		mGroupId = groupId;
	}
	
	public void setCreateTime(String createTime)
	{
		mCreateTime = createTime;
	}
	
	public void setMemberLimit(int memberLimit)
	{
		mMemberLimit = memberLimit;
	}
	
	public void setGroupName(String groupName)
	{
		mGroupName = groupName;
	}
}
