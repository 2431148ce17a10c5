/*
 * Public-field holder for one offline message: ids, app ids, content, expiry, status, edit date.
 */
package com.jalravo.im.msgdata;

public class OfflineMsgData 
{
	public int mUserID;	// 离线的IM账号
	public long mMessageID; // 消息ID
	public short mMainAppId;
	public short mSubAppId;
	public IndicatorIdValue[] mMsgContent;
	public boolean mIsExpire;
	public MessageStatus mStatus;
	public String mEditDateString;
}
