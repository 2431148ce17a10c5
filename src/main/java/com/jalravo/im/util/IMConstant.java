/*
 * Shared constants for the chat client: marker characters embedded in message text, Chinese
 * user-facing labels and prompts, special sender ids, paging and recording limits, and protocol
 * version and font defaults. Some public static fields are not final, so reassigning one changes
 * it for every caller. The non-static fields at the end belong to each IMConstant object rather
 * than to the class.
 */
package com.jalravo.im.util;

public class IMConstant {

	/**组聊天提示*/
    public static final char GROUP_SIGN = '®';
    
    /**
     * The same character as a String and as a char. FaceStringHelper wraps emoticon codes in it,
     * and its getSpeFaceName deletes every occurrence, even a lone one not followed by a code.
     */
    public static final String SIGN = "§";
    public static final char SIGN_CHAR = '§';
    /**
     * Each start/end pair uses two different characters, so the opening and closing of a span can
     * be told apart.
     */
    public static final char SIGN_LINK_START = '©';
    public static final char SIGN_LINK_END = '™';
    public static final char SIGN_PHONE_START = '□';
    public static final char SIGN_PHONE_END = '■';
    
    public static final String SEP_NEWS = "⋮";
    
    public static final String PREVIEW = "预览";
    public static final String OFFLINE_LABEL = "离线";
    public static final String ONLINE_LABEL = "在线";
    public static final String HIDEEN_LABEL = "隐身";
    
    public static final String FRIEND_MSG = "与你分享了好友";
    public static final String BULLETIN_MSG = "与你分享了公告"; 
    public static final String EVENT_MSG = "与你分享了大事";
    public static final String MEETING_MSG = "与你分享了3C会议";
    public static final String NEWS_MSG = "与你分享了新闻";
    public static final String STOCK_MSG = "与你分享了股票";
    public static final String REPORT_MSG = "与你分享了研究报告"; 
    public static final String GROUP_SHARE_FRIEND = "向你推荐好友";
    public static final String GROUP_SHARE_BULLETIN = "最新分享了一条公告"; 
    public static final String GROUP_SHARE_EVENT = "最新分享了一条大事";
    public static final String GROUP_SHARE_MEETING = "最新分享了3C会议";
    public static final String GROUP_SHARE_NEWS = "最新分享了一条新闻";
    public static final String GROUP_SHARE_STOCK = "最新分享";
    public static final String GROUP_SHARE_REPORT = "最新分享了研究报告";
    /**
     * Holds a space followed by a newline, not a name.
     */
    public static final String GROUP_CHAT_NAME = " \n";
    public static final String SHARE_FRIEND = "你分享了好友";
    public static final String SHARE_BULLETIN_MSG = "你分享了公告"; 
    public static final String SHARE_EVENT_MSG = "你分享了大事";
    public static final String SHARE_MEETING_MSG = "你分享了3C会议";
    public static final String SHARE_NEWS_MSG = "你分享了新闻";
    public static final String SHARE_STOCK_MSG = "你分享了股票";
    public static final String SHARE_REPORT = "你分享了研究报告"; 
    public static final String SHARE_COMMON = "你分享了"; 
    
    public static final String QUIT_GROUP = "已被请出了群聊";
    public static final String QUIT_GROUP_LASTING = "已被请出本群";
    public static final String QUIT_GROUP_BOWOUT_MULTICHAT = "退出了群聊";
    public static final String QUIT_GROUP_BOWOUT = "退出了本群";
    public static final String JOIN_GROUP = "加入了群聊";
    public static final String JOIN_GROUP_LASTING = "加入了群";
    /**
     * These use square brackets like emoticon names. Since "图片" and "语音" are not in
     * FaceStringHelper's table, replaceEmoticonMyStr leaves them untouched.
     */
    public static final String IMAGE_MSG = "[图片]";
    public static final String AUDIO_MSG = "[语音]";
    
    
    public static final String ADDRESS_BOOK_FRIEND = "通讯录推荐好友";
    public static final String ADDRESS_BOOK_USEING = "使用通讯录找朋友";
    public static final String ADDRESS_BOOK_RUNNING_TEXT = "已启用了通讯录推荐好友功能，你可以在 iWind 中找到通讯录好友了";
    public static final String ADDRESS_BOOK_STOP = "停用";
    public static final String ADDRESS_BOOK_TEXT = "使用通讯录推荐好友，你会惊喜的发现通讯录中的TA也在使用iWind，通常你会在“我的好友”组中找到TA";
    public static final String IWIND_SORT = "分组设置";
    public static final String SOUND_VIBRATE = "声音与振动";
    public static final String AUTO_MSG_SETTING = "接收自动回复消息";
    public static final String OTHER_USER = "YOU";
    public static final String YOURSELFT = "ME";
    public static final String BE_ADDED_GROUP_SUCCESS = "我接受邀请，现在我们可以开始聊天啦！";
    public static final String ADD_FRIEND_SUCCESS = "我已经成为你的好友，现在我们可以开始聊天啦！";
    public static final String IMG_UNABLE_USE = "存储卡已拔出，图片功能暂不可用!";
    public static final String AUDIO_UNABLE_USE = "存储卡已拔出，语音功能暂不可用!";
    public static final String MEDIA_UNABLE_USE = "存储卡已拔出，语音和图片功能暂不可用!";
    public static final String ClearHistoryStr = "清除搜索记录";
    public static final String DISCUSS_GROUP = "欢迎大家进入多人会话群，现在我们可以开始聊天啦！";
    public static final String ADD_GROUP_SUCCESS = "你已经成功加入群，现在我们可以开始聊天啦！";
    public static final String TODAY = "今天";
    public static final String YESTERDAY = "昨天";
    public static final String DAY = "日";
    public static final String MONTH = "月";
    public static final String SDCARD_NOT_EXIST = "存储卡已拔出，该功能暂不可用!";
    public static final String SDCARD_NO_ENOUGH_SPACE = "存储卡空间不足，该功能暂不可用!";
    
    public static final String SELECT_FRIEND = "选择好友";
    public static final String SELECT_FRIEND_OR_GROUP = "选择好友/群";
    public static final String SEARCH = "搜索";
    public static final String FINISH = "完成";
    
    /**用于判断接收的iwind推送消息*/
    public static final int PUSH_ID = -2;
    /**
     * Both special ids are negative and distinct: -1 for system messages and -2 for push messages.
     */
    public static final int SYSTEM_ID = -1;
    /**接收推送系统消息*/
    public static final String SYSTEM_MESSAGE = "SYSTEM";
    
    /**聊天对话框每次最多请求20条*/
    public static final int REQCOUNT = 20;
    
    /**录音计时上限(ms)*/
    public static final int SOUND_TIMER = 61000;
    
    /**
     * Private and not final, so these version strings can be read or changed only inside
     * IMConstant.
     */
    private static String chatVersion="1.1"; 
    private static String voiceMainVersion="1.2.1";
    private static String voiceSubVersion="1.0";
    private static String functionMainVersion="1.2.1";
    private static String functionSubVersion="1.0";
    private static String picMainVersion="1.2.1";
    private static String picSubVersion="1.0";
    /**
     * Font settings are stored as strings even where the value is numeric, such as size "12" and
     * colour "0".
     */
    private static String fontSize = "12";
    private static String fontColor = "0";
    private static String fontStyle = "0";
    private static String fontName = "宋体" ;
    /**
     * Computed once during class initialisation from fontName, so a later change to fontName does
     * not update it. getBytes() uses the platform default charset, and Base64.DEFAULT appends a
     * line break to the output.
     */
    private static String fontNameBase64 = new String(android.util.Base64.encode(fontName.getBytes(), android.util.Base64.DEFAULT)); //宋体的base64值
    
    /**
     * Public and not final, so any caller can change the separator for everyone. If passed to
     * String.split, "|" acts as regex alternation and must be escaped.
     */
    public static String spliteChar= "|"; 
    
    public static final int DI_SHORTNAMECHS = 131;
    
    /**
     * Unlike the final labels above, these prompts can be reassigned by any code, and the new text
     * is then seen by every later reader.
     */
    public static String delItemFromDialog = "从对话组中删除";
    public static String resetAllUnread = "所有对话置为已读";
    public static String phoneContactGroupName = "通讯录好友";
    public static String reConnect ="网络重连中...";
    /**
     * The limit of 50 appears only in this message text; nothing in this class enforces it.
     */
    public static String countOutStr = "每日只能查询50次，请您明日再尝试";
    
    /**
     * An instance field, so each IMConstant object gets its own copy, and it cannot be reached
     * through the class name the way the static constants can.
     */
    private final String GROUP_FORBID_TALKING ="本群已被禁言，大家暂时不能发言";
    
    //联系人消息
    private final int FORBID_TALKING = 0;
    /**
     * Together with FORBID_TALKING these form codes 0 to 12 with no gaps, so a new code stays
     * distinct by taking 13.
     */
    private final int SCROLL_TO = 1;
    private final int REMOVE_PROGRESS = 2;
    private final int ANALYZE_RECEIVE_DATA = 3;
    private final int HIDE_TOP_VIEW = 4;
    private final int HIDE_BOTTOM_VIEW = 5;
    private final int DOWNLOAD_PERCENT = 6;
    private final int DOWNLOAD_START = 7;
    
    private final int DOWNLOAD_END = 8;
    private final int DOWNLOAD_ERROR = 9;
    private final int SET_TITLE = 10;
    private final int NOTICE_ONLINE_SERVICE = 11;
    private final int SENN_MESSAGE = 12;
}
