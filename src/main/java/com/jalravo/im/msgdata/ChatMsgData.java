/*
 * Serializable record of one chat message as kept locally: ids of the login user and target, a
 * send/receive marker, text, time strings, group, type code, attachment info, file path and tag,
 * original sender and a numeric date. Instances are built by constructors that each fill a subset
 * of fields, or copied by the copy constructors or clone, then read and updated through getters
 * and setters. judgeMsgType turns the string type code into a small int category, and isValidMsg
 * rejects blank text.
 */
package com.jalravo.im.msgdata;

import java.io.Serializable;

/**
 * 聊天消息
 * 
 */
public class ChatMsgData implements Serializable {

	/**
	 * Fields start with non-null defaults (empty strings, "0" for the type, -1 for the original
	 * sender), so the string comparisons below only meet null if a constructor or setter stores
	 * it.
	 */
	protected int a_id = 0;
	protected int a_loginImId = 0;
	protected String b_targetImId = "";
	protected String c_other = "";
	protected String d_chatMessage = "";
	protected String e_chatTime = "";
	protected int f_groupId = 0;
	protected String g_targetName = "";
	protected String h_isSendOk = "";

	protected String i_msgVersion = "";
	protected String j_msgType = "0";
	protected String k_msgOtherInfo = "";
	protected String l_msgFilePath = "";
	protected String m_msgFileTag = "";
	protected int n_orignalSenderId = -1;
	protected long p_msgDate = 0;
	protected String t_msgTag = "";

	public ChatMsgData() {
	}

	/**
	 * Copies all seventeen fields one by one; strings are shared references, which is harmless
	 * since String is immutable.
	 */
	public ChatMsgData(ChatMsgData chatMsgData) {
		this.a_id = chatMsgData.a_id;
		this.a_loginImId = chatMsgData.a_loginImId;
		this.b_targetImId = chatMsgData.b_targetImId;
		this.c_other = chatMsgData.c_other;
		this.d_chatMessage = chatMsgData.d_chatMessage;
		this.e_chatTime = chatMsgData.e_chatTime;
		this.f_groupId = chatMsgData.f_groupId;
		this.g_targetName = chatMsgData.g_targetName;
		this.h_isSendOk = chatMsgData.h_isSendOk;
		this.i_msgVersion = chatMsgData.i_msgVersion;
		this.j_msgType = chatMsgData.j_msgType;
		this.k_msgOtherInfo = chatMsgData.k_msgOtherInfo;
		this.l_msgFilePath = chatMsgData.l_msgFilePath;
		this.m_msgFileTag = chatMsgData.m_msgFileTag;
		this.n_orignalSenderId = chatMsgData.n_orignalSenderId;
		this.p_msgDate = chatMsgData.p_msgDate;
		this.t_msgTag = chatMsgData.t_msgTag;
	}

    /**
     * Builds a message from a history record by reading the same seventeen fields directly.
     */
    public ChatMsgData(HistoryChatMsgData msgInfo){
        this();
        this.a_id = msgInfo.a_id;
        this.a_loginImId = msgInfo.a_loginImId;
        this.b_targetImId = msgInfo.b_targetImId;
        this.c_other = msgInfo.c_other;
        this.d_chatMessage = msgInfo.d_chatMessage;
        this.e_chatTime = msgInfo.e_chatTime;
        this.f_groupId = msgInfo.f_groupId;
        this.g_targetName = msgInfo.g_targetName;
        this.h_isSendOk = msgInfo.h_isSendOk;
        this.i_msgVersion = msgInfo.i_msgVersion;
        this.j_msgType = msgInfo.j_msgType;
        this.k_msgOtherInfo = msgInfo.k_msgOtherInfo;
        this.l_msgFilePath = msgInfo.l_msgFilePath;
        this.m_msgFileTag = msgInfo.m_msgFileTag;
        this.n_orignalSenderId = msgInfo.n_orignalSenderId;
        this.p_msgDate = msgInfo.p_msgDate;
        this.t_msgTag = msgInfo.t_msgTag;
    }

	/**
	 * Sets only login, target, marker, text and time; every other field keeps its default, so the
	 * type stays "0".
	 */
	public ChatMsgData(int login_id, String target_id, String other,
			String chat_message, String chat_time) {
		this();
		this.a_loginImId = login_id;
		this.b_targetImId = target_id;
		this.c_other = other;
		this.d_chatMessage = chat_message;
		this.e_chatTime = chat_time;
	}

	/**
	 * Adds type code, attachment text, file path and file tag to the five basic fields; group and
	 * target name keep their defaults.
	 */
	public ChatMsgData(int login_id, String target_id, String other,
			String chat_message, String chat_time, String msg_type,
			String extend_msg, String msg_filepath, String msgFileTag) {
		this();
		this.a_loginImId = login_id;
		this.b_targetImId = target_id;
		this.c_other = other;
		this.d_chatMessage = chat_message;
		this.e_chatTime = chat_time;
		this.j_msgType = msg_type;
		this.k_msgOtherInfo = extend_msg;
		this.l_msgFilePath = msg_filepath;
		this.m_msgFileTag = msgFileTag;
	}

	public ChatMsgData(int login_id, String target_id, String other,
			String chat_message, String chat_time, int group_id,
			String group_name) {
		this();
		this.a_loginImId = login_id;
		this.b_targetImId = target_id;
		this.c_other = other;
		this.d_chatMessage = chat_message;
		this.e_chatTime = chat_time;
		this.f_groupId = group_id;
		this.g_targetName = group_name;
	}

	/**
	 * Here the senderId argument is stored in c_other, the field the other constructors fill with
	 * the marker, and b_targetImId stays empty.
	 */
	public ChatMsgData(int loginIMId, int groupId, String senderId,
			String msgTime, String msgType, int originSenderId,
			long lastMessageDate) {
		this();
		this.a_loginImId = loginIMId;
		this.f_groupId = groupId;
		this.c_other = senderId;
		this.j_msgType = msgType;
		this.e_chatTime = msgTime;
		this.n_orignalSenderId = originSenderId;
		this.p_msgDate = lastMessageDate;
	}

	/**
	 * 获取该条记录主键Id,Id为数据库中主键，通过取得该Id
	 * ，可以方便的对该条记录在数据库中的操作，便于将来修改数据库数据
	 * */
	public int getKeyId() {
		return this.a_id;
	}

	public void setKeyId(int id) {
		this.a_id = id;
	}

	/**
	 * 设置消息发送者Id
	 * */
	public void setOriginalSendId(int originSenderId) {
		this.n_orignalSenderId = originSenderId;
	}

	public int getOriginalSendId() {
		return this.n_orignalSenderId;
	}
	
	/**
	 * 设置登录用户Id
	 * */
	public void setLoginId(int login_id) {
		this.a_loginImId = login_id;
	}

	public void setSendOK(String sendOK) {
		this.h_isSendOk = sendOK;
	}

	/**
	 * 判断该条消息的发送和接收
	 * */
	public boolean isNeedSendMsg(String recv) {
		// True only when c_other equals recv exactly; a null c_other throws NullPointerException,
		// and a null recv gives false.
		return this.c_other.equals(recv);
	}
	
	public String getMsgFileTag() {
		return this.m_msgFileTag;
	}

	/**
	 * Maps the type code to a category: "1" gives 0, "9" gives 1, "3" gives 2, "0" gives 3,
	 * anything else -1. For example, a freshly built message with type "0" yields 3, and a null
	 * type throws NullPointerException.
	 */
	public int judgeMsgType() {
		//文件类信息
		if (this.j_msgType.equals("1")) {
			return 0;
		}
		//申请入群
		if (this.j_msgType.equals("9")) {
			return 1;
		}
		//创建群
		if (this.j_msgType.equals("3")) {
			return 2;
		}
		//普通信息
		if (this.j_msgType.equals("0")) {
			return 3;
		}
		return -1;
	}
	
	public int getLoginId() {
		return a_loginImId;
	}

	public int getGroupId(){
		return this.f_groupId;
	}
	
	public String getMsgType(){
		return this.j_msgType;
	}

	public String getTargetId() {
		return b_targetImId;
	}

	public String getChatTime() {
		return e_chatTime;
	}

	public String getTargetName() {
		return g_targetName;
	}
	
	public String getSendOrRecv() {
		return c_other;
	}

	public boolean isValidMsg() 
	{
	    // Null, empty or whitespace-only text is invalid: for "  ", trim gives length 0, so the
	    // result is false.
	    if((d_chatMessage == null) || (d_chatMessage.trim().length() <= 0))
	    {
	        return false;
	    }
	    
		return true;
	}

	/**
	 * Same effect as setLoginId.
	 */
	public void setLoginIMId(int loginId){
		this.a_loginImId = loginId;
	}
	
	public void setChatTime(String chatTime) {
		e_chatTime = chatTime;
	}

	public void setMsgType(String msgType) {
		j_msgType = msgType;
	}

	public void setTargetId(String targetId) {
		b_targetImId = targetId;
	}

	public void setTargetName(String targetName) {
		g_targetName = targetName;
	}
	
	public void setChatMessage(String chatMessage) {
		d_chatMessage = chatMessage;
	}

	public void setMsgFilePath(String path) {
		this.l_msgFilePath = path;
	}
	
	public void setMsgFileTag(String path) {
		m_msgFileTag = path;
	}
	
	public String getChatMessage() {
		return this.d_chatMessage;
	}

	/**
	 * 设置消息是发送还是接收
	 * */
	public void setSendOrRecv(String sendOrRecv) {
		c_other = sendOrRecv;
	}

	/**
	 * 设置消息所在组Id
	 * */
	public void setGroupId(int groupId) {
		f_groupId = groupId;
	}

	/**
	 * 设置消息时间
	 * */
	public void setMsgDate(long msgDate) {
		p_msgDate = msgDate;
	}

	public long getMsgDate() {
		return p_msgDate;
	}
	
	/**
	 * Returns the same field as getMsgType.
	 */
	public String msgType() {
		return j_msgType;
	}
	
	public String getMsgSendOK()
	{
		return this.h_isSendOk;
	}
	
	public String getVersion(){
		return i_msgVersion;
	}
	
	public void setVersion(String version){
		i_msgVersion = version;
	}

	/**
	 * Builds a new instance and copies every field by hand rather than calling Object.clone, so
	 * the class need not implement Cloneable.
	 */
	@Override
	public ChatMsgData clone() {
		ChatMsgData chatMsgData = new ChatMsgData();

		chatMsgData.a_id = a_id;
		chatMsgData.a_loginImId = a_loginImId;
		chatMsgData.b_targetImId = b_targetImId;
		chatMsgData.c_other = c_other;
		chatMsgData.d_chatMessage = d_chatMessage;
		chatMsgData.e_chatTime = e_chatTime;
		chatMsgData.f_groupId = f_groupId;
		chatMsgData.g_targetName = g_targetName;
		chatMsgData.h_isSendOk = h_isSendOk;
		chatMsgData.i_msgVersion = i_msgVersion;
		chatMsgData.j_msgType = j_msgType;
		chatMsgData.k_msgOtherInfo = k_msgOtherInfo;
		chatMsgData.l_msgFilePath = l_msgFilePath;
		chatMsgData.m_msgFileTag = m_msgFileTag;
		chatMsgData.n_orignalSenderId = n_orignalSenderId;
		chatMsgData.p_msgDate = p_msgDate;
		chatMsgData.t_msgTag = t_msgTag;

		return chatMsgData;
	}

	/**
	 * The attach message is the same field that the nine-argument constructor fills from
	 * extend_msg.
	 */
	public String getAttachMsg()
	{
		return this.k_msgOtherInfo;
	}
	
	public void setAttachMsg(String attachMsg)
	{
		this.k_msgOtherInfo = attachMsg;
	}
	
	public String getMsgFilePath() {
		return this.l_msgFilePath;
	}
	
	public void setMsgTag(String msgTag)
	{
		this.t_msgTag = msgTag;
	}
	
	public String getMsgTag()
	{
		return this.t_msgTag;
	}
}
