package com.jalravo.im.util;

//订阅信息类型
public class UtilitySubcribeType {
	
	//消息类型
    public static  final int USERINFOMATION_TYPE = 0;//用户信息
    /**
     * Message type codes for subscriptions. The values run from 0 to 7 and must stay distinct.
     */
    public static  final int NEWS_TYPE = 1;//新闻
    public static  final int STOCK_TYPE = 2;//行情
    public static  final int EVENT_TYPE = 3;//事件
    public static  final int BULLETIN_TYPE = 4;//公告
    public static final int STOCK_TYPEEX = 5;  //行情扩展
    public static  final int MEETING_TYPE = 6;//会议
    public static  final int REPORT_TYPE = 7;//研报
    
}
