/*
 * Integer codes for subscription and notification kinds, numbered 0 through 13 with no gaps. Stock
 * subscription and stock push are separate codes, 2 and 5. As compile-time constants their values
 * are inlined into callers, so changing one means recompiling every class that uses it.
 */
package com.jalravo.im.util;

public class FunctionInfoSubsribeType {
	/** 个人信息订阅 */
	public static final int USERINFOMATION_TYPE = 0;
	/** 新闻订阅 */
	public static final int NEWS_TYPE = 1;
	/** 股票订阅 */
	public static final int STOCK_TYPE = 2;
	/** 大事订阅 */
	public static final int EVENT_TYPE = 3;
	/** 公告订阅 */
	public static final int BULLETIN_TYPE = 4;
	/** 股票推送 */
	public static final int STOCK_TYPEEX = 5;
	/** 会议提醒 */
	public static final int MEETING_TYPE = 6;
	/** 研究报告 */
	public static final int REPORT_TYPE = 7;
	/** 约见提醒 */
	public static final int INTERVIEWNOTIFY_TYPE = 8;
	/** 健康提醒 */
	public static final int HEALTHNOTIFY_TYPE = 9;
	/** 入场提醒 */
	public static final int ENTRYNOTIFY_TYPE = 10;
	/** 简历邀请 */
	public static final int SHARERESUME_TYPE = 11;
	/** 职权邀请 */
	public static final int POSITIONNOTIF_TYPE = 12;
	/** 公司邀请 */
	public static final int COMPANYNOTIF_TYPE = 13;
}
