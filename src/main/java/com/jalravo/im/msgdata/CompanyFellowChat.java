/*
 * Summary of a chat with one colleague: IM id, name, position, last message and its date, plus a
 * name pinyin.
 */
package com.jalravo.im.msgdata;

public class CompanyFellowChat {

	private int mIMId;
	private String mName;
	private String mPosition;
	private String mLastChatMsg;
	private String mLastChatDate;
	private String mNamePinyin;
	
	/**
	 * Sets everything except mNamePinyin, which stays null until setNamePinyin; the name has no
	 * setter, so it is fixed after construction.
	 */
	public CompanyFellowChat(int IMId,String name,String position,String chatMessage,String chatDate){
		
		mIMId = IMId;
		mName = name;
		mPosition = position;
		
		mLastChatMsg = chatMessage;
		
		mLastChatDate = chatDate;
	}
	
	public int getIMId() {
		return mIMId;
	}
	
	public void setIMId(int IMId) {
		mIMId = IMId;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getPosition() {
		return mPosition;
	}

	public void setPosition(String position) {
		mPosition = position;
	}
	
	public String getLastChatMsg() {
		return mLastChatMsg;
	}
	
	public String getLastChatDate() {
		return mLastChatDate;
	}
	
	public void setLastChatMsg(String lastChatMsg) {
		mLastChatMsg = lastChatMsg;
	}
	
	public void setLastChatDate(String lastChatDate) {
		mLastChatDate = lastChatDate;
	}

	public String getNamePinyin() {
		return mNamePinyin;
	}
	
	public void setNamePinyin(String pinyin) {
		mNamePinyin = pinyin;
	}
}
