/*
 * Int codes 0 to 3 naming which kind of unread message is cached: single chat, group, system push,
 * or group creation.
 */
package com.jalravo.im.msgdata;

public class CacheMessageType
{
    /**
     * 缓存单聊未读消息
     */
    public static final int CACHESINGLE_MSGTYPE = 0;
    /**
     * 缓存群未读消息
     */
    public static final int CACHEGROUP_MSGTYPE = 1;
    /**
     * 缓存系统推送未读消息,也包含好友添加
     */
    public static final int CACHESYS_MSGTYPE = 2;

    /**
     * 缓存创建群未读消息
     */
    public static final int CACHECREATEGROUP_MSGTYPE = 3;
}
