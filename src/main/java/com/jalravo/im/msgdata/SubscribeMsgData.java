package com.jalravo.im.msgdata;

/**
 * The values of one publish, one field per indicator id (IMSubSetValueAssit lists the ids). Text
 * fields start empty and numbers at 0.
 */
public class SubscribeMsgData
{
	public int messageType;
	public int senderIMUserID;
	public int iMUserID;
	public String sendTime = "";
	public String msgTag = "";
	public boolean needAck;
	public String groupChatInfo = "";
	public int groupID;
	public String targetUserName = "";
	public int groupAction;
	public int groupType;
	public String groupName = "";
	public String userName = "";
	public String company = "";
	public String userNameList = "";
	public String companyNameList = "";
	public int userAction;
	public int approval;
	public int messageID;
	public String userSignature = "";
	public String userMemo1 = "";
	public int userID;
	public int userLoginType;
	public byte userStatus;
	public int retCode;
	public String retMsg = "";
	public String clientCode = "";
	public int userInfoVersion;
}
