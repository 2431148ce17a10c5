package com.jalravo.im.msgdata;

/**
 * A utility (type 10) body: sub version, original sender, sub type and the text of the one model
 * that sub type fills.
 */
public class UtilityData
{
	public String subVersion;
	public int orignalSenderId;
	public int subType;
	public String userInfoStr;
	public String eventTitleModelStr;
	public String bulletinTitleModelStr;
	public String newsTitleModelStr;
	public String stockInfoModelStr;
	public String meetingInfoModelStr;
	public String reportInfoModelStr;
}
