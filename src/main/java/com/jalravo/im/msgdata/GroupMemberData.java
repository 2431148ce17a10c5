package com.jalravo.im.msgdata;

/**
 * One group member: the member's profile fields plus the member class in the group.
 */
public class GroupMemberData extends UserInfoData
{
	public byte bu_memberClass;
}
