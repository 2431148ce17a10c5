/*
 * Stores one join decision and writes it unchanged: three ints, then the single approve byte.
 */
package com.jalravo.im.msgdata;

import com.jalravo.message.PacketStream;

import java.io.IOException;

/**
 * Approves or refuses a group join: user id, group id, applicant id, approve byte.
 */
public class ReqApproveGroupMsgData implements ReqMsgData
{
	private int mUserId;
	private int mGroupId;
	private int mApplicantId;
	private byte mApprove;
	
	public ReqApproveGroupMsgData(int userId, int groupId, int applicantId, byte approve)
	{
		mUserId = userId;
		mGroupId = groupId;
		mApplicantId = applicantId;
		mApprove = approve;
	}
	
	/**
	 * The body has no field names, only positions, so swapping the group and applicant writes
	 * would put each id in the other's slot.
	 */
	@Override
	public void serialize(PacketStream stream)
	{
		try
		{
			stream.writeInt(mUserId);
			stream.writeInt(mGroupId);
			stream.writeInt(mApplicantId);
			stream.writeByte(mApprove);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
