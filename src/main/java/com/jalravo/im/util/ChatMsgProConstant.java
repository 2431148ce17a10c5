package com.jalravo.im.util;

/**
 * Version fields and separator of the chat body prefix (function messages). The separator is
 * IMConstant's.
 */
public class ChatMsgProConstant {
	public static final String functionMainVersion = "1.2.1";
	public static final String functionSubVersion = "1.0";
	public static final String spliteChar = IMConstant.spliteChar;
}
