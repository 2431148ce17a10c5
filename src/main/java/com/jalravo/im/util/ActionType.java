/*
 * Byte codes for the kinds of IM action a message can carry: group invites and join requests with
 * their confirmations, friend add and delete notices, login, logout, offline, anonymous users,
 * bind and unbind. The codes are not contiguous, since 0x0A to 0x0E and 0x11 to 0x12 have no
 * constant here.
 */
package com.jalravo.im.util;

public class ActionType {
    public static final byte JOIN_GROUP = 0x00;// 邀请人员加入群
    public static final byte APPLY_FRIEND_NOTICE = 0x01;// 请求加好友通知
    public static final byte JOIN_GROUP_NOTICE = 0x02;// 加群申请通知
    public static final byte JOIN_GROUP_NOTICE_CONFIRM_MANAGER = 0x03;// 加群申请确认通知给群管理员
    public static final byte JOIN_GROUP_NOTICE_CONFIRM_SENDER = 0x04;// 加群申请确认通知给群申请人
    public static final byte ADD_FRIEND_NOTICE_CONFIRM = 0x05;// 添加好友通知对方确认
    public static final byte DEL_FRIEND_NOTICE = 0x06;// 删除好友通知对方
    public static final byte ADD_FRIEND_NOTICE = 0x07;// 添加好友通知双方
    public static final byte USER_LOGIN = 0x08;// 用户登录
    public static final byte USER_LOGOUT = 0x09;// 用户登出
    public static final byte CONTACT_FRIEND_NOTICE = 0x0F;// 实时通讯录有匹配联系人
    public static final byte USER_OFF_INE =0x10;//用户离线通知
    public static final byte ADD_ANONY = 0x13;//添加匿名用户
    public static final byte BIND = 0x14;//绑定
    public static final byte UNBIND = 0x15;//解除绑定
}
