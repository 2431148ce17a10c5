/*
 * Reads length-prefixed binary records from a PacketStream into friend groups, group details, a
 * property-id list and user profiles. Each list starts with a count, and each string is read as a
 * short length followed by that many units through readString. The byte array returned by
 * unSerializePropIdList has the same shape as the propIdList that the two user-info parsers take:
 * each entry picks one profile field to read, in array order. Every parser returns null when its
 * leading count is zero or negative. The two user-info parsers also read the static
 * SkinHelper.myselfUserId, and the map version writes it.
 */
package com.jalravo.im.util;

import com.jalravo.im.msgdata.FriendData;
import com.jalravo.im.msgdata.GroupInfoData;
import com.jalravo.im.msgdata.UserInfoData;
import com.jalravo.message.PacketStream;

//解析用户信息列表操作

public class UserInfoSerializeUtil {    
    
    static private int longinId ;
  
    /**
     * Guards a declared byte length against what the stream's getBais() reports as still
     * available, so an oversized length fails with EOFException before any array is allocated. For
     * example, a count of 500 with 20 bytes left throws instead of allocating 500 bytes.
     */
    private static void checkAvailable(PacketStream p, int count) throws Exception {
        if (count > p.getBais().available()) {
            throw new java.io.EOFException("length " + count + " exceeds remaining data");
        }
    }

    /**
     * 解析好友列表
     * @param p
     * @return
     */
    static public FriendData[] unSerializeFriendsList(PacketStream p) throws Exception {

        // The count is a signed short, so only 1 to 32767 produce an array; zero or a negative
        // value returns null, not an empty array.
        short friendInfoSize = p.readShort();
        if(friendInfoSize > 0)
        {
            // Every slot is filled inside the loop, so a non-null result never holds null entries.
            FriendData[] friendInfoList = new FriendData[friendInfoSize];
            for(int i = 0; i < friendInfoSize; i++)
            {
                // Each group header is read in a fixed order: id byte, name, then member count.
                // Changing this order misaligns every read that follows.
                byte groupId = p.readByte();
                // The inner readShort runs first and supplies the name's length to readString.
                String groupName = p.readString(p.readShort());
                short groupSize = p.readShort();
                friendInfoList[i] = new FriendData(groupId, groupName,groupSize);
                if(groupSize > 0)
                {
                    // The id array comes from the FriendData just built from groupSize, and the
                    // null and length checks below protect against it being missing or shorter.
                    int[] groupIdList = friendInfoList[i].getFriendIdList();
                    for(int j = 0; j < groupSize; j++)
                    {
                        // The id is read even when it cannot be stored, so the stream still
                        // advances past every member and the next group header starts at the right
                        // position.
                        int friendId = p.readInt();
                        if(groupIdList != null && j < groupIdList.length)
                        {
                            groupIdList[j] = friendId;
                        }
                    }
                }
            }
            // Groups keep their stream order.
            return friendInfoList;
        }
        else
        {
            // A zero or negative group count consumes only the two count bytes.
            return null;
        }
    }
    
    /**
     * 解析群列表
     * @param p
     * @return
     */
    static public java.util.List<GroupInfoData>  unSerializeGroupList(PacketStream p) throws Exception {

        // Same short count rule as the friend list: zero or negative gives null.
        short groupListSize = p.readShort();
        if(groupListSize > 0)
        {
        	java.util.List<GroupInfoData> groupList = new java.util.ArrayList<GroupInfoData>();
            for(int i = 0; i < groupListSize; i++)
            {
            	// The nine fixed fields below are read in wire order, and each string is prefixed
            	// by its short length.
            	GroupInfoData gid = new GroupInfoData();
            	gid.setCreateId(p.readInt());
            	gid.setCreateTime(p.readString(p.readShort()));
            	gid.setGroupId(p.readInt());
            	gid.setGroupName(p.readString(p.readShort()));
            	gid.setGroupType(p.readByte());
            	gid.setGroupDescription(p.readString(p.readShort()));
            	// Unlike the user-info parsers, which receive the head portrait id as text, this
            	// format reads it as a raw short.
            	gid.setHeadPotraitId(p.readShort());
            	gid.setGroupBulletin(p.readString(p.readShort()));
            	gid.setGroupStatus(p.readByte());
            	
            	// The member count is widened to int here, and only a count of exactly zero skips
            	// the array.
            	int memberIdSize = p.readShort();
            	if(memberIdSize != 0)
                {
                	int[] memberList = new int[memberIdSize];
                    for(int j = 0; j < memberIdSize; j++)
                    {
                    	memberList[j] = p.readInt();
                    }
                    // When there are no members, setMemberIdList is never called, so the group
                    // keeps whatever default GroupInfoData gives it.
                    gid.setMemberIdList(memberList);
                }
            	// Each group is appended only after all of its fields and members are read.
            	groupList.add(gid);
            }
            return groupList;
        }
        else
        {
            // A non-positive count yields null, so callers must tell "no groups" apart from an
            // empty list themselves.
            return null;
        }
    }
    
    /**
     * 解析用户属性Id列表
     * @param p
     * @return
     */
    static public byte[] unSerializePropIdList(PacketStream p) throws Exception {

        // This count is an int, unlike the short counts used elsewhere in this class.
        int propIdListSize = p.readInt();
        if(propIdListSize > 0)
        {
        	// Checking before allocation makes a length larger than the remaining bytes fail at
        	// once. One example is 1000 with 40 bytes left.
        	checkAvailable(p, propIdListSize);
        	// Each byte is one property id. The user-info parsers switch on these values, so their
        	// order here decides the field read order there.
        	byte[] byteArray = new byte[propIdListSize];
            for(int i = 0; i < propIdListSize; i++)
            {
            	byteArray[i] = p.readByte();
            }
            return byteArray;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * 解析用户信息列表
     * @param p
     * @return
     */
    static public java.util.List<UserInfoData>  unSerializeUserInfomationList(PacketStream p,byte[] propIdList) throws Exception {

        // Each user record is the int user id, the short aa_bPropId, and then one value for each
        // entry of propIdList.
        short userInformationListSize = p.readShort();
        if(userInformationListSize > 0)
        {
        	// `size` is shared across iterations but recomputed from propIdList for every record.
        	java.util.List<UserInfoData> userInformationList = new java.util.ArrayList<UserInfoData>();
        	int size;
            for(int i = 0; i < userInformationListSize; i++)
            {
            	// The record is added before its fields are read, and the rest of the loop reaches
            	// it through get(i). If a read throws, the whole list is lost with the exception.
            	UserInfoData userInfo = new UserInfoData();
            	userInformationList.add(userInfo);
            	
            	//获取用户Id（即好友ID）
            	userInformationList.get(i).aa_aImUserId = p.readInt();
            	
            	// While no own id is known, each record's login id is copied from the first
            	// record's user id, and the shared value is left unset. For example, ids 1001 then
            	// 1002 both get aa_aaLoginId 1001.
            	if(SkinHelper.myselfUserId == 0) {
            		userInformationList.get(i).aa_aaLoginId = userInformationList.get(0).aa_aImUserId;
            	}
            	else {
            		// Once SkinHelper.myselfUserId is non-zero, every record takes it as its login
            		// id.
            		userInformationList.get(i).aa_aaLoginId = SkinHelper.myselfUserId;
            	}
            	//获取保存的用户属性Id
            	userInformationList.get(i).aa_bPropId = p.readShort();
            	// A null propIdList counts as empty, so each record then holds only the user id
            	// and aa_bPropId.
            	if(propIdList==null){
            	    size = 0;
            	}else{
            		size = propIdList.length;
            	}
            	
            	// The same propIdList applies to every record, so all records in one packet carry
            	// the same field set in the same order.
            	if(size  > 0)
            	{
            	    String tempUserInfoData ;
                	for(int j = 0; j < size; j++)
                    {
                		// Values come from a byte array, so ids above 127 cannot appear. Ids 47 to
                		// 50, 0 and negatives fall to the default case.
                		switch(propIdList[j])
                		{
						case 1:
								// Plain text fields are stored exactly as readString returns them,
								// with no check of the content.
								userInformationList.get(i).aa_iMPassword = p.readString(p.readShort());
								break;
						case 2:
								userInformationList.get(i).ab_signature = p.readString(p.readShort());
								break;
						case 3:
								// The head portrait id arrives as text. Null or empty text leaves
								// the field unchanged, and non-numeric or out-of-range text makes
								// parseShort throw out of the method.
								tempUserInfoData = p.readString(p.readShort());
								if(tempUserInfoData!=null && (!tempUserInfoData.equals("")))
									userInformationList.get(i).ac_headPotraitId = Short.parseShort(tempUserInfoData);
								break;
						case 4:
							// The image bytes are read only while the record's head portrait id is
							// 0. If id 3 precedes id 4 in propIdList and parsed as 12, this case
							// reads nothing. If it parsed as 0, a 4-byte-int length and that many
							// bytes follow.
							if(userInformationList.get(i).ac_headPotraitId == 0) {
			                	int headPortraitSize = p.readInt();
			                	// A zero or negative length leaves ad_headPortrait unset and
			                	// consumes only the length.
			                	if(headPortraitSize > 0)
			                	{
			                		// The length is checked against the remaining bytes before the
			                		// array is sized.
			                		checkAvailable(p, headPortraitSize);
			                		userInformationList.get(i).ad_headPortrait = new byte[headPortraitSize];
			                        for(int k = 0; k < headPortraitSize; k++)
			                        {
			                        	userInformationList.get(i).ad_headPortrait[k] = p.readByte();
			                        }
			                    }
							}
							break;
				
						case 5:
	                		// Only "0", "1" or "2" is stored as sex. Other text is still consumed
	                		// from the stream but leaves the field untouched, so the stream stays
	                		// aligned.
	                		tempUserInfoData = p.readString(p.readShort());
	                		if(tempUserInfoData!=null && (!tempUserInfoData.equals("")))
	                			if(tempUserInfoData.equals("0")||tempUserInfoData.equals("1")||tempUserInfoData.equals("2"))
	                		userInformationList.get(i).ae_sex = Integer.parseInt(tempUserInfoData);
	                		break;
						case 6:
	                		// Age has no range filter: any numeric text is stored, and non-numeric
	                		// text throws NumberFormatException.
	                		tempUserInfoData = p.readString(p.readShort());
	                		if(tempUserInfoData!=null && (!tempUserInfoData.equals("")))
	                		userInformationList.get(i).af_age = Integer.parseInt(tempUserInfoData);
	                		break;
	                	case 7:
	                		userInformationList.get(i).ag_country = p.readString(p.readShort());
	                		break;
						case 8:
	                		userInformationList.get(i).ah_province = p.readString(p.readShort());
	                		break;
						case 9:
	                		userInformationList.get(i).ai_education = p.readString(p.readShort());
	                		break;
						case 10:
	                		userInformationList.get(i).aj_scholl = p.readString(p.readShort());
	                		break;
						case 11:
	                		userInformationList.get(i).ak_profession = p.readString(p.readShort());
	                		break;
						case 12:
	                		userInformationList.get(i).al_interest = p.readString(p.readShort());
	                		break;
						case 13:
	                		userInformationList.get(i).am_companyId = p.readString(p.readShort());
	                		break;
						case 14:
	                		userInformationList.get(i).an_company = p.readString(p.readShort());
	                		break;
						case 15:
	                		userInformationList.get(i).ao_department = p.readString(p.readShort());
	                		break;
						case 16:
	                		userInformationList.get(i).ap_position = p.readString(p.readShort());
	                		break;
						case 17:
	                		userInformationList.get(i).aq_telephone = p.readString(p.readShort());
	                		break;
						case 18:
	                		userInformationList.get(i).ar_msn = p.readString(p.readShort());
	                		break;
						case 19:
	                		userInformationList.get(i).as_workRegion = p.readString(p.readShort());
	                		break;
						case 20:
	                		userInformationList.get(i).at_workProvince = p.readString(p.readShort());
	                		break;
						case 21:
	                		// Only "1" or "2" is accepted as user level. "0", "3" or other text is
	                		// consumed and ignored.
	                		tempUserInfoData = p.readString(p.readShort());
	                		if(tempUserInfoData!=null && (!tempUserInfoData.equals("")))
	                			if(tempUserInfoData.equals("1")||tempUserInfoData.equals("2"))
	                		userInformationList.get(i).au_userLevel = Byte.parseByte(tempUserInfoData);
	                		break;
						case 22:
	                		userInformationList.get(i).av_userType = p.readString(p.readShort());
	                		break;
						case 23:
	                		userInformationList.get(i).aw_mobile = p.readString(p.readShort());
	                		break;
						case 24:
	                		// Only "0", "1" or "2" is accepted as rank, parsed to a byte.
	                		tempUserInfoData = p.readString(p.readShort());
	                		if(tempUserInfoData!=null && (!tempUserInfoData.equals("")))
	                			if(tempUserInfoData.equals("0")||tempUserInfoData.equals("1")||tempUserInfoData.equals("2"))
	                		userInformationList.get(i).ax_userRank = Byte.parseByte(tempUserInfoData);
	                		break;
						case 25:
	                		userInformationList.get(i).ay_lastLogInTime = p.readString(p.readShort());
	                		break;
						case 26:
	                		userInformationList.get(i).az_lastLogOutTime = p.readString(p.readShort());
	                		break;
						case 27:
	                		userInformationList.get(i).ba_registDate = p.readString(p.readShort());
	                		break;
						case 28:
	                		userInformationList.get(i).bb_lastUpdateTime = p.readString(p.readShort());
	                		break;
						case 29:
	                		// Ids 29 to 33 share one pattern: null or empty text is skipped, and
	                		// anything else must parse as an int or the method throws.
	                		tempUserInfoData = p.readString(p.readShort());
	                		if(tempUserInfoData!=null && (!tempUserInfoData.equals("")))
	                		userInformationList.get(i).bc_iMUserInfoRevisionId = Integer.parseInt(tempUserInfoData);
	                		break;
						case 30:
	                		tempUserInfoData = p.readString(p.readShort());
	                		if(tempUserInfoData!=null && (!tempUserInfoData.equals("")))
	                		userInformationList.get(i).bd_iMFriendGroupRevisionId = Integer.parseInt(tempUserInfoData);
	                		break;
						case 31:
	                		tempUserInfoData = p.readString(p.readShort());
	                		if(tempUserInfoData!=null && (!tempUserInfoData.equals("")))
	                		userInformationList.get(i).be_iMContactGroupRevisionId = Integer.parseInt(tempUserInfoData);
	                		break;
						case 32:
	                		tempUserInfoData = p.readString(p.readShort());
	                		if(tempUserInfoData!=null && (!tempUserInfoData.equals("")))
	                		userInformationList.get(i).bf_iMUserBlackRevisionId = Integer.parseInt(tempUserInfoData);
	                		break;
						case 33:
	                		tempUserInfoData = p.readString(p.readShort());
	                		if(tempUserInfoData!=null && (!tempUserInfoData.equals("")))
	                		userInformationList.get(i).bg_iMGroupRevisionId = Integer.parseInt(tempUserInfoData);
	                		break;
						case 34:
	                		userInformationList.get(i).bh_iMUserId = p.readString(p.readShort());
	                		break;
						case 35:
	                		userInformationList.get(i).bi_iMUserMailAlias = p.readString(p.readShort());
	                		break;
						case 36:
	                		// Only "0" or "1" is accepted for this flag.
	                		tempUserInfoData = p.readString(p.readShort());
	                		if(tempUserInfoData!=null && (!tempUserInfoData.equals("")))
	                			if(tempUserInfoData.equals("0")||tempUserInfoData.equals("1"))
	                		userInformationList.get(i).bj_inUse = Byte.parseByte(tempUserInfoData);
	                		break;
						case 37:
	                		userInformationList.get(i).bk_cRMUserId = p.readString(p.readShort());
	                		break;
						case 38:
	                		userInformationList.get(i).bl_name = p.readString(p.readShort());
	                		break;
						case 39:
	                		// Only the digits "0" through "6" are stored as status. "7" and above
	                		// are consumed and ignored.
	                		tempUserInfoData = p.readString(p.readShort());
	                		if(tempUserInfoData!=null && (!tempUserInfoData.equals("")))
	                			if(tempUserInfoData.equals("0")||tempUserInfoData.equals("1")|| tempUserInfoData.equals("2")
	                					|| tempUserInfoData.equals("3") || tempUserInfoData.equals("4") || tempUserInfoData.equals("5") || tempUserInfoData.equals("6"))
	                		userInformationList.get(i).bm_userStatus = Byte.parseByte(tempUserInfoData);
	                		break;
						case 40:
	                		userInformationList.get(i).bn_companyType = p.readString(p.readShort());
	                		break;
						case 41:
	                		userInformationList.get(i).bo_userIDCard = p.readString(p.readShort());
	                		break;
						case 42:
	                		userInformationList.get(i).bp_iMAccount = p.readString(p.readShort());
	                		break;
						case 43:
	                		userInformationList.get(i).bq_personId = p.readString(p.readShort());
	                		break;
						case 44:
	                		userInformationList.get(i).br_iMUserMail = p.readString(p.readShort());
	                		break;
						case 45:
	                		userInformationList.get(i).bs_iMUserPrtclVer = p.readString(p.readShort());
	                		break;
						case 46:
							// This field is read only while the stream reports bytes available. At
							// the end of the data nothing is consumed and the field keeps its
							// default, so a trailing id 46 does not throw.
							if(p.getBais().available()!=0)
	                		userInformationList.get(i).bt_iMUserHeadPotrit = p.readString(p.readShort());
	                		break;
						case 51:
	                		// The else binds to the inner if. "7" is stored as 1, "0", "1" and "3"
	                		// to "6" are stored as their own value, and "2" or any other text
	                		// leaves the field unchanged. For example, "5" gives 5 and "7" gives
	                		// 1.
	                		tempUserInfoData = p.readString(p.readShort());
	                		if(tempUserInfoData!=null && (!tempUserInfoData.equals("")))
	                			if(tempUserInfoData.equals("0")||tempUserInfoData.equals("1")|| tempUserInfoData.equals("3")
	                					|| tempUserInfoData.equals("4") || tempUserInfoData.equals("5") 
	                					|| tempUserInfoData.equals("6")
	                					|| tempUserInfoData.equals("7"))
	                				if(tempUserInfoData.equals("7"))
	                		    userInformationList.get(i).ca_imUserPhoneStatus = 1;
	                			else 
	                				userInformationList.get(i).ca_imUserPhoneStatus = Byte.parseByte(tempUserInfoData);
	                		break;
	                	// Ids without a case consume no bytes, so the next id's value is read from
	                	// where this one would have started.
	                	default:
	                	        break;
						}
                		
                    }
                }
            	
            }
            // The list keeps stream order, with each entry's user id in aa_aImUserId.
            return userInformationList;
        }
        else
        {
            // A non-positive count gives null, and nothing past the count is read.
            return null;
        }
    }
    
    /**
     * 解析用户信息列表
     * @param p
     * @return
     */
    static public java.util.HashMap<Integer, UserInfoData>  unSerializeUserInfoMap(PacketStream p, byte[] propIdList) throws Exception {

        // The wire layout matches unSerializeUserInfomationList record for record. Only the
        // login-id handling and the result container differ.
        short userInformationListSize = p.readShort();
        if(userInformationListSize > 0) {
        	// The map is keyed by user id, so iteration order is not stream order.
        	java.util.HashMap<Integer, UserInfoData> userInfomationHM = new java.util.HashMap<Integer, UserInfoData>();
        	int size;
            for(int i = 0; i < userInformationListSize; i++) {
            	UserInfoData userInfo = new UserInfoData();
            	
            	//获取用户ID（即好友ID）
            	userInfo.aa_aImUserId = p.readInt();
            	
            	// 本人ID
                if(i == 0 && SkinHelper.myselfUserId == 0) {
                	// Unlike the list parser, this stores the first record's id into the shared
                	// static when it is still 0. Later calls and the list parser then see it as
                	// non-zero.
                	SkinHelper.myselfUserId = userInfo.aa_aImUserId;
                }
            	
            	// After the step above, each record gets the shared id as its login id. For
            	// example, with the static at 0 and ids 1001 then 1002, both records get 1001, and
            	// the static becomes 1001.
            	userInfo.aa_aaLoginId = SkinHelper.myselfUserId;
            	//获取保存的用户属性Id
            	userInfo.aa_bPropId = p.readShort();
            	if(propIdList==null) {
            	    size = 0;
            	}
            	else {
            		size = propIdList.length;
            	}
            	
            	if(size  > 0) {
            	    String tempUserInfoData ;
                	for(int j = 0; j < size; j++) {
                		// The same field dispatch as the list parser, applied to the local
                		// userInfo. Any change to the field ids or value rules has to be made in
                		// both methods to keep them in step.
                		switch(propIdList[j]) {
						case 1:
								userInfo.aa_iMPassword = p.readString(p.readShort());
								break;
						case 2:
								userInfo.ab_signature = p.readString(p.readShort());
								break;
						case 3:
								tempUserInfoData = p.readString(p.readShort());
								if(tempUserInfoData!=null && (!tempUserInfoData.equals("")))
									userInfo.ac_headPotraitId = Short.parseShort(tempUserInfoData);
								break;
						case 4:
							// As in the list parser, image bytes follow only while the head
							// portrait id is 0, so the position of id 3 in propIdList affects
							// whether this case reads anything.
							if(userInfo.ac_headPotraitId == 0) {
			                	int headPortraitSize = p.readInt();
			                	if(headPortraitSize > 0) {
			                		// The same remaining-bytes check runs before allocation.
			                		checkAvailable(p, headPortraitSize);
			                		userInfo.ad_headPortrait = new byte[headPortraitSize];
			                        for(int k = 0; k < headPortraitSize; k++) {
			                        	userInfo.ad_headPortrait[k] = p.readByte();
			                        }
			                    }
							}
							break;
				
						case 5:
	                		tempUserInfoData = p.readString(p.readShort());
	                		// The same sex filter applies: text other than "0", "1" or "2" is
	                		// consumed and ignored.
	                		if(tempUserInfoData!=null && (!tempUserInfoData.equals("")))
	                			if(tempUserInfoData.equals("0")||tempUserInfoData.equals("1")||tempUserInfoData.equals("2"))
	                		userInfo.ae_sex = Integer.parseInt(tempUserInfoData);
	                		break;
						case 6:
	                		tempUserInfoData = p.readString(p.readShort());
	                		if(tempUserInfoData!=null && (!tempUserInfoData.equals("")))
	                		userInfo.af_age = Integer.parseInt(tempUserInfoData);
	                		break;
	                	case 7:
	                		userInfo.ag_country = p.readString(p.readShort());
	                		break;
						case 8:
	                		userInfo.ah_province = p.readString(p.readShort());
	                		break;
						case 9:
	                		userInfo.ai_education = p.readString(p.readShort());
	                		break;
						case 10:
	                		userInfo.aj_scholl = p.readString(p.readShort());
	                		break;
						case 11:
	                		userInfo.ak_profession = p.readString(p.readShort());
	                		break;
						case 12:
	                		userInfo.al_interest = p.readString(p.readShort());
	                		break;
						case 13:
	                		userInfo.am_companyId = p.readString(p.readShort());
	                		break;
						case 14:
	                		userInfo.an_company = p.readString(p.readShort());
	                		break;
						case 15:
	                		userInfo.ao_department = p.readString(p.readShort());
	                		break;
						case 16:
	                		userInfo.ap_position = p.readString(p.readShort());
	                		break;
						case 17:
	                		userInfo.aq_telephone = p.readString(p.readShort());
	                		break;
						case 18:
	                		userInfo.ar_msn = p.readString(p.readShort());
	                		break;
						case 19:
	                		userInfo.as_workRegion = p.readString(p.readShort());
	                		break;
						case 20:
	                		userInfo.at_workProvince = p.readString(p.readShort());
	                		break;
						case 21:
	                		tempUserInfoData = p.readString(p.readShort());
	                		if(tempUserInfoData!=null && (!tempUserInfoData.equals("")))
	                			if(tempUserInfoData.equals("1")||tempUserInfoData.equals("2"))
	                		userInfo.au_userLevel = Byte.parseByte(tempUserInfoData);
	                		break;
						case 22:
	                		userInfo.av_userType = p.readString(p.readShort());
	                		break;
						case 23:
	                		userInfo.aw_mobile = p.readString(p.readShort());
	                		break;
						case 24:
	                		tempUserInfoData = p.readString(p.readShort());
	                		if(tempUserInfoData!=null && (!tempUserInfoData.equals("")))
	                			if(tempUserInfoData.equals("0")||tempUserInfoData.equals("1")||tempUserInfoData.equals("2"))
	                		userInfo.ax_userRank = Byte.parseByte(tempUserInfoData);
	                		break;
						case 25:
	                		userInfo.ay_lastLogInTime = p.readString(p.readShort());
	                		break;
						case 26:
	                		userInfo.az_lastLogOutTime = p.readString(p.readShort());
	                		break;
						case 27:
	                		userInfo.ba_registDate = p.readString(p.readShort());
	                		break;
						case 28:
	                		userInfo.bb_lastUpdateTime = p.readString(p.readShort());
	                		break;
						case 29:
	                		tempUserInfoData = p.readString(p.readShort());
	                		if(tempUserInfoData!=null && (!tempUserInfoData.equals("")))
	                			userInfo.bc_iMUserInfoRevisionId = Integer.parseInt(tempUserInfoData);
	                		break;
						case 30:
	                		tempUserInfoData = p.readString(p.readShort());
	                		if(tempUserInfoData!=null && (!tempUserInfoData.equals("")))
	                			userInfo.bd_iMFriendGroupRevisionId = Integer.parseInt(tempUserInfoData);
	                		break;
						case 31:
	                		tempUserInfoData = p.readString(p.readShort());
	                		if(tempUserInfoData!=null && (!tempUserInfoData.equals("")))
	                			userInfo.be_iMContactGroupRevisionId = Integer.parseInt(tempUserInfoData);
	                		break;
						case 32:
	                		tempUserInfoData = p.readString(p.readShort());
	                		if(tempUserInfoData!=null && (!tempUserInfoData.equals("")))
	                			userInfo.bf_iMUserBlackRevisionId = Integer.parseInt(tempUserInfoData);
	                		break;
						case 33:
	                		tempUserInfoData = p.readString(p.readShort());
	                		if(tempUserInfoData!=null && (!tempUserInfoData.equals("")))
	                			userInfo.bg_iMGroupRevisionId = Integer.parseInt(tempUserInfoData);
	                		break;
						case 34:
	                		userInfo.bh_iMUserId = p.readString(p.readShort());
	                		break;
						case 35:
	                		userInfo.bi_iMUserMailAlias = p.readString(p.readShort());
	                		break;
						case 36:
	                		tempUserInfoData = p.readString(p.readShort());
	                		if(tempUserInfoData!=null && (!tempUserInfoData.equals("")))
	                			if(tempUserInfoData.equals("0")||tempUserInfoData.equals("1"))
	                				userInfo.bj_inUse = Byte.parseByte(tempUserInfoData);
	                		break;
						case 37:
	                		userInfo.bk_cRMUserId = p.readString(p.readShort());
	                		break;
						case 38:
	                		userInfo.bl_name = p.readString(p.readShort());
	                		break;
						case 39:
	                		tempUserInfoData = p.readString(p.readShort());
	                		if(tempUserInfoData!=null && (!tempUserInfoData.equals("")))
	                			if(tempUserInfoData.equals("0")||tempUserInfoData.equals("1")|| tempUserInfoData.equals("2")
	                					|| tempUserInfoData.equals("3") || tempUserInfoData.equals("4") || tempUserInfoData.equals("5") || tempUserInfoData.equals("6"))
	                				userInfo.bm_userStatus = Byte.parseByte(tempUserInfoData);
	                		break;
						case 40:
	                		userInfo.bn_companyType = p.readString(p.readShort());
	                		break;
						case 41:
	                		userInfo.bo_userIDCard = p.readString(p.readShort());
	                		break;
						case 42:
	                		userInfo.bp_iMAccount = p.readString(p.readShort());
	                		break;
						case 43:
	                		userInfo.bq_personId = p.readString(p.readShort());
	                		break;
						case 44:
	                		userInfo.br_iMUserMail = p.readString(p.readShort());
	                		break;
						case 45:
	                		userInfo.bs_iMUserPrtclVer = p.readString(p.readShort());
	                		break;
						case 46:
							// The same end-of-stream guard applies: nothing is read once no bytes
							// remain.
							if(p.getBais().available()!=0) userInfo.bt_iMUserHeadPotrit =  p.readString(p.readShort());
	                		break;
						case 51:
	                		tempUserInfoData = p.readString(p.readShort());
	                		// The braces only group the checks. The outcome is the same as the
	                		// list parser: "7" gives 1, "2" leaves the field unchanged.
	                		if(tempUserInfoData!=null && (!tempUserInfoData.equals(""))) {
	                			if(tempUserInfoData.equals("0")||tempUserInfoData.equals("1")|| tempUserInfoData.equals("3")
	                					|| tempUserInfoData.equals("4") || tempUserInfoData.equals("5") 
	                					|| tempUserInfoData.equals("6")|| tempUserInfoData.equals("7"))
		                				if(tempUserInfoData.equals("7"))
		                		    userInfo.ca_imUserPhoneStatus = 1;
		                			else 
		                				userInfo.ca_imUserPhoneStatus = Byte.parseByte(tempUserInfoData);
	                		}
	                		break;
	                	// Unlisted ids read nothing.
	                	default:
	                	        break;
						}
                    }
                }
            	
            	// The record is stored only after all of its fields are read. A duplicate user id
            	// replaces the earlier entry, so the last one in the stream wins.
            	userInfomationHM.put(userInfo.aa_aImUserId, userInfo);
            }
            // The map can hold fewer entries than the count when ids repeat.
            return userInfomationHM;
        }
        else {
            // A zero or negative count returns null without touching SkinHelper.myselfUserId.
            return null;
        }
    }
    

}
