package com.jalravo.im.msgdata;

/**
 * Message type codes; stock has two codes, 2 and 5.
 */
public class UtilityMsgType{
	/** 获取用户信息 */
	public final static int USERINFOMATION_TYPE = 0;
	
	/** type : 1  新闻公告 */
	public final static int NEWS_TYPE = 1;
	
	/** type : 2 / 5 股票信息*/
	public final static int STOCK_TYPE = 2;
	public final static int STOCK_TYPEEX = 5;
	
	/** type : 3  宏观事件*/
	public final static int EVENT_TYPE = 3;
	
	/** type : 4 公告*/
	public final static int BULLETIN_TYPE = 4;
	
	/** type : 6 会议*/
	public final static int MEETING_TYPE = 6;
	
	/** type : 7 报告*/
	public final static int REPORT_TYPE = 7;
}
