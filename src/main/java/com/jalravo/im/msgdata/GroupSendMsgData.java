package com.jalravo.im.msgdata;

/**
 * A received group chat message. The group id is kept as the receiver id, which is where the
 * group message conversion reads it.
 */
public class GroupSendMsgData extends SendMessageData
{
	private String mTargetUserName;
	
	public GroupSendMsgData()
	{
	}
	
	public GroupSendMsgData(int groupId, int senderId, String targetUserName, String sendTime,
			String msgTag, boolean needAck)
	{
		initData(senderId, groupId, sendTime, msgTag, needAck);
		mTargetUserName = targetUserName;
	}
	
	public void setGroupId(int groupId)
	{
		mRecevierId = groupId;
	}
}
