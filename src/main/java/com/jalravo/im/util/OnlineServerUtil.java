/*
 * Holds static constants and helpers for the online customer-service account, including a mutable
 * majiaUserId that starts at -1, the same value as NONE.
 */
package com.jalravo.im.util;

public class OnlineServerUtil {

	public static int majiaUserId = -1;
	public static final String NAME = "";

	/**
	 * 用户停留时长("")
	 */
	public static final String STOP_MESSAGE = "";

	/**
	 * 用户新消息("")
	 */
	public static final String CONTINUE_MESSAGE = "";

	public static final int LOCAL_ONLINE_ACCOUNT = -10000001;

	/**
	 * 手机状态 绑定状态（1为绑定 2为未绑定）
	 */
	public static final int STATUS_BIND = 1;

	/**
	 * 手机状态 未绑定状态（1为绑定 2为未绑定）
	 */
	public static final int STATUS_UNBIND = 2;

	/**
	 * 绑定用户成功（0为成功）
	 */
	public static final short RETURN_SUCCESS = 0;
	/**
	 * 绑定用户超时
	 */
	public static final short RETURN_OUTOFTIME = 1;

	/**
	 * 用户离开客服界面天默认消息("")
	 */
	public static final String DEFAULT_MESSAGE = "";

	public static final int NONE = -1;

	/**
	 * 开启在线客服
	 * 
	 * @param activity
	 *            调用在线客服的activity
	 */
	public static void openOnlineCustomerService(Object activity) {
	}

	/**
	 * Returns true only for -10000001, the value of LOCAL_ONLINE_ACCOUNT.
	 */
	public static boolean isOnlineService(int userId) {
		return userId == LOCAL_ONLINE_ACCOUNT;
	}

	/**
	 * Both branches yield DEFAULT_MESSAGE, so the result does not depend on majiaUserId.
	 */
	public static String getDefaultMessage() {
		// 判断有没有设定麻家默认回复消息
		return majiaUserId == -1 ? DEFAULT_MESSAGE : DEFAULT_MESSAGE;
	}

	/**
	 * Matches the 1000 ids from 90000001 to 90001000 inclusive; for example, 90000000 gives false
	 * and 90001000 gives true.
	 */
	public static boolean isOnlineServiceMaJia(int userId) {
		return userId > 90000000 && userId <= 90001000;
	}
}
