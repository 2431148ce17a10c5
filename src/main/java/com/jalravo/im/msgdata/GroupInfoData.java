/*
 * Holds one group's data in public fields: ids of the login user, group and creator, name,
 * description, head portrait id, bulletin, status, member ids and member objects, last message and
 * date, receive setting and name pinyin. Instances are filled by constructors or setters.
 * getExtendInfo reads a counted list of id/value pairs from a PacketStream. Two separate type
 * fields exist: e_grouptype is a byte read by getGroupType, and r_grouptype is an int read by
 * getGroupBigType.
 */
package com.jalravo.im.msgdata;

import com.jalravo.message.PacketStream;
import com.jalravo.message.PacketStreamException;

import java.io.IOException;

public class GroupInfoData {

    public int a_aLoginId;
    public int a_aaaId;
    public int a_CreateUser;
    public String b_CreateTime;
    public int c_groupId;
    public String d_groupName;
    public byte e_grouptype;
    public String f_groupDescription;
    /**
     * Head portrait id and status default to 0, and the long constructor sets them to 0 again.
     */
    public short g_headPotraitId = 0x00;
    public String h_groupBulletin;
    public byte i_GroupStatus = 0x00;
    public int[] j_MemberList;
    public String k_lastMessage;
    public String l_lastMessageDate;
    public int m_groupMark = 0x00;
    public GroupMemberData[] n_groupMembers;
    public int o_isReceiveMessage;
    public String p_pingyinOfGroupName;
    public String q_firstPinYinOfGroupName;
    public int r_grouptype;
    
    public GroupInfoData() 
    {
        
    }
    
    /**
     * Sets only id and name; the other numbers are 0 and the references null.
     */
    public GroupInfoData(int groupId, String groupName)
    {
    	this.c_groupId = groupId;
    	this.d_groupName = groupName;
    }
    
    public GroupMemberData[] getGroupMembers()
    {
        return n_groupMembers;
    }
    
    public int getLoginId()
    {
        return a_aLoginId;
    }
    
    public void setLoginId(int imId)
    {
        this.a_aLoginId = imId;
    }
    
    public byte getGroupType()
    {
        return this.e_grouptype;
    }
    
    public void setCreateId(int createId)
    {
        this.a_CreateUser = createId;
    }
    
    /**
     * 用户imId
     */
    public int getCreateId()
    {
        return a_CreateUser;
    }
    
    public void setCreateTime(String createTime)
    {
        b_CreateTime = createTime;
    }
    
    public void setGroupId(int groupId)
    {
        this.c_groupId = groupId;
    }
    
    public int getGroupId()
    {
        return this.c_groupId;
    }
    
    public String getGroupName()
    {
        return this.d_groupName;
    }
    
    public void setGroupName(String groupName)
    {
        this.d_groupName = groupName;
    }
    
    public void setGroupType(byte grouptype)
    {
    	this.e_grouptype = grouptype;
    }
    
    public void setGroupDescription(String description)
    {
   		this.f_groupDescription = description;
    }
    
    public String getGroupDescription()
    {
    	return this.f_groupDescription;
    }
    
    public void setHeadPotraitId(short headPotraitId)
    {
    	this.g_headPotraitId = headPotraitId;
    }
    
    public short getHeadPotraitId()
    {
    	return this.g_headPotraitId;
    }
    
    /**
     * Returns the same field as getGroupBulletin.
     */
    public String getBulletin()
    {
    	return this.h_groupBulletin;
    }
    
    public void setGroupBulletin(String groupBulletin)
    {
    	this.h_groupBulletin = groupBulletin;
    }
    public String getGroupBulletin()
    {
    	return this.h_groupBulletin;
    }
    
    public void setGroupStatus(byte status)
    {
    	this.i_GroupStatus = status;
    }
    
    public byte getGroupStatus()
    {
    	return this.i_GroupStatus;
    }
    
    /**
     * Stores the caller's array itself, not a copy, so later changes to it show through
     * getMemberIdList.
     */
    public void setMemberIdList(int[] memberId)
    {
    	this.j_MemberList = memberId;
    }
    
    public int[] getMemberIdList()
    {
        return this.j_MemberList;
    }
    
    public void setLastMsg(String lastmsg)
    {
    	this.k_lastMessage = lastmsg;
    }
    
    public void setLastMsgDate(String lastmsgdate)
    {
    	this.l_lastMessageDate = lastmsgdate;
    }
    
    public String getLastMsg()
    {
    	return this.k_lastMessage;
    }
    
    public String getLastMsgDate()
    {
    	return this.l_lastMessageDate;
    }
    
    public int getIsReceiveMsg()
    {
        return this.o_isReceiveMessage;
    }
    
    public void setIsReceiveMsg(int isreceivemsg)
    {
        this.o_isReceiveMessage = isreceivemsg;
    }

    public void setGroupBigType(int groupBigType)
    {
        this.r_grouptype = groupBigType;
    }
    
    public int getGroupBigType()
    {
        return this.r_grouptype;
    }
    /**
     * Fills the identity, text and member-id fields from the arguments and explicitly clears
     * member objects, status and head portrait id. The big type, receive setting and first-letter
     * pinyin are not set here.
     */
    public GroupInfoData(int loginId, int groupId, int createId , 
    		byte grouptype, String groupName, String createTime, String description, 
    		String bulletion, String message, String messageDate, int memberid[],
    		String pingyinOfGroupName)
    {
        a_aLoginId = loginId;
        c_groupId = groupId;
        a_CreateUser  = createId;
        e_grouptype = grouptype;
        d_groupName = groupName;
        b_CreateTime = createTime;
        f_groupDescription = description;
        h_groupBulletin = bulletion;
        k_lastMessage = message;
        l_lastMessageDate = messageDate;
        j_MemberList = memberid;
        this.p_pingyinOfGroupName = pingyinOfGroupName;
        n_groupMembers = null;
        i_GroupStatus = 0x00;
        g_headPotraitId = 0x00;
    }
    
    /**
     * Inner non-static class, so each instance is tied to an enclosing GroupInfoData; it holds one
     * property id and its string value.
     */
    public class ExtendInfo
    {
        public int mPropertyId;
        public String mPropertyValue;
    }
    
    /**
     * Allocates num entries and fills each by reading an int id, then a short passed as the length
     * to readString; for num 2 that is int, short, string, twice. A negative num throws
     * NegativeArraySizeException, and stream errors propagate to the caller.
     */
    private ExtendInfo[] getExtendInfo(PacketStream pStream, short num) throws IOException, PacketStreamException
    {
        ExtendInfo[]  extendInfo = new ExtendInfo[num];
        
        for(int j = 0; j < num; j++)
        {
            extendInfo[j] = new ExtendInfo();
            extendInfo[j].mPropertyId = pStream.readInt();
            extendInfo[j].mPropertyValue = pStream.readString(pStream.readShort());
        }
        
        return extendInfo;
    }
    
    public boolean deserialize(PacketStream pStream) throws Exception
    {
        return false;
    }
}
