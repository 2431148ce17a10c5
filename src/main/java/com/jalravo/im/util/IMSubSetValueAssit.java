package com.jalravo.im.util;

import com.jalravo.im.msgdata.SubscribeMsgData;

/**
 * Stores one publish indicator value into its SubscribeMsgData field. Indicator ids:
 * 3001 userID, 3002 userInfoVersion, 3003 userAction, 3004 userName, 3005 groupID,
 * 3006 groupAction, 3007 groupChatInfo (the chat body), 3013 groupName, 3015 targetUserName,
 * 3017 approval, 3018 messageID, 3021 iMUserID (receiver), 3022 senderIMUserID, 3023 sendTime,
 * 3024 msgTag, 3025 needAck ("1" or "true"), 3026 messageType, 3049 userNameList,
 * 3050 userSignature, 3053 company, 3054 companyNameList, 3056 userMemo1, 3057 groupType,
 * 3068 userLoginType, 3069 userStatus, 3070 retCode, 3071 retMsg, 3072 clientCode. Other ids and
 * numbers that do not parse are ignored.
 */
public class IMSubSetValueAssit {

	public static void setSubValue(SubscribeMsgData data, short indicatorId, String value) {
		if (data == null || value == null) {
			return;
		}
		try {
			switch (indicatorId) {
			case 3001: data.userID = Integer.parseInt(value.trim()); break;
			case 3002: data.userInfoVersion = Integer.parseInt(value.trim()); break;
			case 3003: data.userAction = Integer.parseInt(value.trim()); break;
			case 3004: data.userName = value; break;
			case 3005: data.groupID = Integer.parseInt(value.trim()); break;
			case 3006: data.groupAction = Integer.parseInt(value.trim()); break;
			case 3007: data.groupChatInfo = value; break;
			case 3013: data.groupName = value; break;
			case 3015: data.targetUserName = value; break;
			case 3017: data.approval = Integer.parseInt(value.trim()); break;
			case 3018: data.messageID = Integer.parseInt(value.trim()); break;
			case 3021: data.iMUserID = Integer.parseInt(value.trim()); break;
			case 3022: data.senderIMUserID = Integer.parseInt(value.trim()); break;
			case 3023: data.sendTime = value; break;
			case 3024: data.msgTag = value; break;
			case 3025: data.needAck = "1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim());
				break;
			case 3026: data.messageType = Integer.parseInt(value.trim()); break;
			case 3049: data.userNameList = value; break;
			case 3050: data.userSignature = value; break;
			case 3053: data.company = value; break;
			case 3054: data.companyNameList = value; break;
			case 3056: data.userMemo1 = value; break;
			case 3057: data.groupType = Integer.parseInt(value.trim()); break;
			case 3068: data.userLoginType = Integer.parseInt(value.trim()); break;
			case 3069: data.userStatus = Byte.parseByte(value.trim()); break;
			case 3070: data.retCode = Integer.parseInt(value.trim()); break;
			case 3071: data.retMsg = value; break;
			case 3072: data.clientCode = value; break;
			default: break;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
}
