/*
 * Abstract serializable base for the summary of a chat's last record: a message type, the last
 * date text and a login id. Int constants mark single (0), group (-0x33) and system (-0x32)
 * records.
 */
package com.jalravo.im.msgdata;

import java.io.Serializable;

/**
 * 用于记录每条聊天的最后一条数据的记录。
 */
public abstract class AbstractChatRecord implements Serializable
{
	private static final long serialVersionUID = -5425016857859808166L;
	public int mMsgType;

    /**
     *  公司的聊天记录
     */
    public static final int CHAT_RECARD_SINGLE = 0;
    /**
     * 群或讨论组聊天记录
     */
    public static final int CHAT_RECARD_GROUP = -0x33;
    /**
     * 系统推送的聊天记录
     */
    public static final int CHAT_RECARD_SYS = -0x32;

    /**
     * 最后一条聊天记录
     */
    public String mLastDate;

    /**
     * 通过imId来标识一个聊天记录
     */
    public int mLoginId;
}
