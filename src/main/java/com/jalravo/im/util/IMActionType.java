/*
 * Byte codes for friend requests, group joins, presence and keyword binding events. Values run 0
 * to 9, then 15, 16 and 19 to 21. The unassigned values 10 to 14, 17 and 18 can take new codes
 * without colliding. JOIN_GROUP is the only code with value 0.
 */
package com.jalravo.im.util;

public class IMActionType {
	/**申请加群*/
	public final static byte JOIN_GROUP = 0;
	/**申请加好友通知*/
	public final static byte APPLY_FRIEND_NOTICE = 1;
	/**申请入群通知*/
	public final static byte JOIN_GROUP_NOTICE = 2;
	/**申请入群通知确认-管理*/
	public final static byte JOIN_GROUP_NOTICE_CONFIRM_MANAGER = 3;
	/**申请入群通知确认-申请人*/
	public final static byte JOIN_GROUP_NOTICE_CONFIRM_SENDER = 4;
	/**添加好友通知确认*/
	public final static byte ADD_FRIEND_NOTICE_CONFIRM = 5;
	/**删除好友通知*/
	public final static byte DEL_FRIEND_NOTICE = 6;
	/**增加好友通知*/
	public final static byte ADD_FRIEND_NOTICE = 7;
	/**用户登录*/
	public final static byte USER_LOGIN = 8;
	/**用户离线*/
	public final static byte USER_LOGOUT = 9;
	/**通讯录手机通知*/
	public final static byte CONTACT_FRIEND_NOTICE = 15;
	/**用户不在线*/
	public final static byte USER_OFF_INE = 16;
	/**匿名发送的包*/
	public final static byte ADD_ANONY = 19 ;
	/**绑定关键字*/
	public final static byte BIND = 20;
	/**取消绑定*/
	public final static byte UNBIND = 21;
}
