/*
 * Mutable holder for one chat text and its font size, colour, style and name, all kept as strings
 * that start empty, plus a book id.
 */
package com.jalravo.im.msgdata;

public class ChatData {

	private String mFontSize = "";
	private String mFontColor = "";
	private String mFontStyle = "";
	private String mFontName = "";
	private String mChatMsg = "";
	private long bookId;


	public ChatData(){
			
	}
	
	/**
	 * Only the message is set; the font fields stay empty strings.
	 */
	public ChatData(String ChatMsg){
		this.mChatMsg = ChatMsg;
	}

	public ChatData(String fontSize, String fontColor, String fontStyle,
			String fontName, String chatMsg) {
		this.mFontSize = fontSize;
		this.mFontColor = fontColor;
		this.mFontStyle = fontStyle;
		this.mFontName = fontName;
		this.mChatMsg = chatMsg;
	}

	public String getChatMsg() {
		return mChatMsg;
	}

	public void setChatMsg(String mChatMsg) {
		this.mChatMsg = mChatMsg;
	}

	public void setFontName(String fontName) {
		this.mFontName = fontName;
	}

	public void setFontSize(String fontSize) {
		this.mFontSize = fontSize;
	}
	
	public void setFontColor(String fontColor) {
		this.mFontColor = fontColor;
	}
	
	public void setFontStyle(String fontStyle) {
		this.mFontStyle = fontStyle;
	}
	
	/**
	 * Overwrites all five text fields at once, including the message, so passing null for any of
	 * them stores null.
	 */
	public void setFontData(String fontSize, String fontColor,
			String fontStyle, String fontName, String chatMsg) {
		this.mFontSize = fontSize;
		this.mFontColor = fontColor;
		this.mFontStyle = fontStyle;
		this.mFontName = fontName;
		this.mChatMsg = chatMsg;
	}
	
	public void deserialize(String[] chatMsgData, int msgDataNum) {
		
	}

	public long getBookId() {
		return bookId;
	}

	public void setBookId(long bookId) {
		this.bookId = bookId;
	}
}
