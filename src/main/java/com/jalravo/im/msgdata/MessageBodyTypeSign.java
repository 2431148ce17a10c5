/*
 * Shared constants: marker characters and strings, and int codes for message body types, from 0
 * for text through 12 for JSON extensions, plus 20 for custom messages.
 */
package com.jalravo.im.msgdata;

public class MessageBodyTypeSign
{
    public static final String SIGN="2";
    public static final char SIGN_CHAR='2';
    public static final char GROUP_SIGN='2';
    
    /**
     * Each start and end marker uses the same character as SIGN_CHAR and GROUP_SIGN, so code
     * scanning text cannot tell them apart by character alone.
     */
    public static final char SIGN_LINK_START='2';
    public static final char SIGN_LINK_END='2';
    
    public static final char SIGN_PHONE_START='2';
    public static final char SIGN_PHONE_END='2';
    
    public static final String SEP_NEWS = "233323";
	public static final int TEXT_MSG = 0;
	public static final int PICTURE_MSG = 1;
	public static final int FILE_MSG = 2;
	public static final int EMOTION_MSG = 3;
	public static final int COMEMOTION_MSG = 4;//自定义表情
	public static final int SYSTEM_MSG = 5; // 系统北京文件消息
	public static final int NOTIFY_MSG = 6; // 视窗通知消息
	public static final int SVR_SYSTEM_MSG = 7; // 从服务器返回的系统消息
	public static final int AUTORESPONSE_MSG = 8; // 自动回复消息
	public static final int VOICE_MSG = 9; // 语音消息
	public static final int UTILITY_MSG = 10; // 工具消息
	public static final int UNJSON_EXTMSG = 11; // 扩展消息
	public static final int JSON_EXTMSG = 12; // JSON扩展消息
	
	public static final int EXTEND_MSG = 20; // 自定义消息
}
