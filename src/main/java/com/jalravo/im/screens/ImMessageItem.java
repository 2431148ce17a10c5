package com.jalravo.im.screens;

import com.jalravo.im.MessageManager;
import com.jalravo.im.cache.GroupMessageTable.GroupMessage;
import com.jalravo.im.cache.SingleMessageTable.SingleMessage;

/**
 * One row of a chat screen: a stored single or group message, or a time header (content type
 * 20). For a group message the group id is the receiver.
 */
public class ImMessageItem {
	private long fromId;
	private long toId;
	private long msgId;
	private long time;
	private long bookId;
	/**
	 * The message type of the tables: 0 or 4 text, 9 voice, 20 time header, 100-102 cards.
	 */
	private int msgContentType;
	/**
	 * MessageManager.MSG_SINGLE_CHAT or MSG_GROUP_CHAT.
	 */
	private int msgType;
	/**
	 * One of MessageManager's MSG_STATUS_* values.
	 */
	private int status;
	private String text;
	/**
	 * For voice, the length in seconds.
	 */
	private String data1;

	public static ImMessageItem toImMessage(SingleMessage message) {
		ImMessageItem item = new ImMessageItem();
		item.fromId = message.getFromId();
		item.toId = message.getToId();
		item.msgId = message.getMsgId();
		item.time = message.getTime();
		item.bookId = message.getBookId();
		item.msgContentType = message.getType();
		item.msgType = MessageManager.MSG_SINGLE_CHAT;
		item.status = message.getStatus();
		item.text = message.getText();
		item.data1 = message.getData1();
		return item;
	}

	public static ImMessageItem toImMessage(GroupMessage message) {
		ImMessageItem item = new ImMessageItem();
		item.fromId = message.getFromId();
		item.toId = message.getGroupId();
		item.msgId = message.getMsgId();
		item.time = message.getTime();
		item.bookId = message.getBookId();
		item.msgContentType = message.getType();
		item.msgType = MessageManager.MSG_GROUP_CHAT;
		item.status = message.getStatus();
		item.text = message.getText();
		item.data1 = message.getData1();
		return item;
	}

	public long getFromId() {
		return fromId;
	}

	public void setFromId(long fromId) {
		this.fromId = fromId;
	}

	public long getToId() {
		return toId;
	}

	public void setToId(long toId) {
		this.toId = toId;
	}

	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getBookId() {
		return bookId;
	}

	public int getMsgContentType() {
		return msgContentType;
	}

	public void setMsgContentType(int msgContentType) {
		this.msgContentType = msgContentType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getData1() {
		return data1;
	}

	public void setData1(String data1) {
		this.data1 = data1;
	}
}
