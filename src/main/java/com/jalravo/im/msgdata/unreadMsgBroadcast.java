/*
 * Callback contract for pushing an unread message count and system push messages.
 */
package com.jalravo.im.msgdata;

public interface unreadMsgBroadcast {
	void implUnreadMsgBroadcast(int unreadCount);
	void implSystemMsgBroadcast(SysPushIMMsg pushMsg);
}
