package com.jalravo.im.msgdata;

/**
 * One group's member change for regUpdateGroupMember: the group id, the ids to add and the ids to
 * remove.
 */
public class ReqUpdateMemberData
{
	public int mGroupId;
	public int[] mAddMembers;
	public int[] mRemoveMembers;
}
