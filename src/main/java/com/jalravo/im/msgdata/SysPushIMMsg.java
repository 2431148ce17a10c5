package com.jalravo.im.msgdata;

/**
 * A pushed system message: id, title, content and send time.
 */
public class SysPushIMMsg
{
	public int mMsgId;
	public String mTitle;
	public String mContent;
	public String mSendTime;
}
