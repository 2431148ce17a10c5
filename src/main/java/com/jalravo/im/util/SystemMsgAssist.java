package com.jalravo.im.util;

import com.jalravo.im.msgdata.SysMsgData;

/**
 * Normalises a system notice before it is shown.
 */
public class SystemMsgAssist {

	/**
	 * Returns null for a notice that names neither a sender nor a group. Otherwise null texts
	 * become empty and a missing sender name becomes the sender id.
	 */
	public static SysMsgData standardSysMsg(SysMsgData msg) {
		if (msg == null || (msg.mSenderId <= 0 && msg.mGroupId <= 0)) {
			return null;
		}
		if (msg.mSenderName == null || msg.mSenderName.length() == 0) {
			msg.mSenderName = String.valueOf(msg.mSenderId);
		}
		msg.mSendTime = msg.mSendTime == null ? "" : msg.mSendTime;
		msg.mGroupName = msg.mGroupName == null ? "" : msg.mGroupName;
		msg.mMsgBody = msg.mMsgBody == null ? "" : msg.mMsgBody;
		msg.mCompany = msg.mCompany == null ? "" : msg.mCompany;
		msg.mSenderStatus = msg.mSenderStatus == null ? "" : msg.mSenderStatus;
		return msg;
	}
}
