/*
 * Gives one entry point for IM requests: each method forwards its arguments unchanged to one of
 * eight operation helpers and returns that helper's result. The helpers are built once in the
 * constructor and kept for the manager's life, and the photo helper is given the user helper, so
 * photo lookups and user requests share one object. Callers normally reach it through getInstance,
 * which creates the shared instance on first use. Most calls take an RFCCallerInfo and an
 * ISkyDataListener. History, message-confirm and login calls take ISkyDataListenerEx instead, and
 * heartbeats take no listener.
 */
package com.jalravo.im.request;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalravo.im.msgdata.ChatMsgData;
import com.jalravo.im.msgdata.ReqAddFriendConfMsgData;
import com.jalravo.im.msgdata.ReqAddFriendSendMsgData;
import com.jalravo.im.msgdata.ReqAnonyUserInfoData;
import com.jalravo.im.msgdata.ReqChatMsgData;
import com.jalravo.im.msgdata.ReqEditFriend;
import com.jalravo.im.msgdata.ReqGroupInfoMsgData;
import com.jalravo.im.msgdata.ReqHistoryMsgData;
import com.jalravo.im.msgdata.ReqLoginMsgData;
import com.jalravo.im.msgdata.ReqUpdateMemberData;
import com.jalravo.im.msgdata.UserInfoData;
import com.jalravo.listener.ISkyDataListener;
import com.jalravo.listener.ISkyDataListenerEx;
import com.jalravo.message.RFCCallerInfo;
import com.jalravo.message.SkyMessage;

import java.util.ArrayList;

/**
 * IM请求函数的统一入口
 */
public class IMRequestManager {
	/**
	 * Shared instance, null until the first getInstance call creates it.
	 */
	private static IMRequestManager mReqManager = null;
	/**
	 * Each helper below is set in the constructor and not reassigned anywhere in this class, so
	 * every delegating method relies on it being non-null.
	 */
	private ReqChatOperation mReqChat = null;
	private ReqContactOperation mReqContact = null;
	private ReqFriendOperation mReqFriend = null;
	private ReqGroupOperation mReqGroup = null;
	private ReqLoginOperation mReqLogin = null;
	private ReqUserOperation mReqUser = null;
	private ReqMessageOperation mReqMsg = null;
	private ReqUserPhoto mReqUserPhoto = null;

	/**
	 * The constructor is public, so a manager built directly gets its own fresh helper objects,
	 * none of them shared with the getInstance instance.
	 */
	public IMRequestManager() {
		mReqChat = new ReqChatOperation();
		mReqContact = new ReqContactOperation();
		mReqFriend = new ReqFriendOperation();
		mReqGroup = new ReqGroupOperation();
		mReqLogin = new ReqLoginOperation();
		mReqUser = new ReqUserOperation();
		mReqMsg = new ReqMessageOperation();
		// Created last because it takes mReqUser; moved above that assignment, it would receive
		// null.
		mReqUserPhoto = new ReqUserPhoto(mReqUser);
	}

	/**
	 * The first call builds the manager and stores it, and later calls return that same object;
	 * there is no locking around the null check.
	 */
	public static IMRequestManager getInstance() {
		if (null == mReqManager) {
			mReqManager = new IMRequestManager();
		}
		return mReqManager;
	}

	/**
	 * Only the login helper receives the address through this manager.
	 */
	public void reqSetAddrPort(String ip, int port) {
		mReqLogin.setAddrPort(ip, port);
	}

	/**
	 * Returns whatever int the chat helper returns; this layer adds no checks on reqChatData or
	 * the listener.
	 */
	public int reqSendChatMsg(ReqChatMsgData reqChatData, RFCCallerInfo callMod, ISkyDataListener recv) {
		return mReqChat.reqSendChatMsg(reqChatData, callMod, recv);
	}
	
	/**
	 * Overload that passes the message fields as separate arguments instead of a ReqChatMsgData.
	 */
	public int reqSendChatMsg(int sendId, int receiverId, long bookId,
			int type, String msg, RFCCallerInfo callMod,
			ISkyDataListener recv) {
		return mReqChat.reqSendChatMsg(sendId, receiverId, bookId, type, msg, callMod, recv);
	}
	
	public int reqSendVoiceMsg(int senderId, int receiverId, long bookId,
			int type, int orignalId, long voiceLenth, long voiceMin,
			String tag, byte[] data, RFCCallerInfo callMod,
			ISkyDataListener recv) {
		// The voice bytes, length, tag and original sender id go through untouched; this method
		// does not compare data.length with voiceLenth.
		return mReqChat.reqSendVoiceMsg(senderId, receiverId, bookId, type, 
				orignalId, voiceLenth, voiceMin, tag, data, callMod, recv);
	}
	
	public int reqSendPictureMsg(int sendId, int recvId, long bookId,
			int type, int orignalId, long smallPicSize,
			long LargePicSize, String picTag, byte[] picData,
			RFCCallerInfo callMod, ISkyDataListener recv) {
		// Both picture sizes are passed as given; nothing here checks them against picData.
		return mReqChat.reqSendPictureMsg(sendId, recvId, bookId, type, 
				orignalId, smallPicSize, LargePicSize, picTag, picData, callMod, recv); 
	}
	
	/**
	 * 发送通知消息
	 * @param sendId
	 * @param recvId
	 * @param type
	 * @param notifyType
	 * @param orignalId
	 * @param notifCode
	 * @param notifName
	 * @param picData
	 * @param callMod
	 * @param recv
	 * @return
	 */
	public int reqSendNotifMsg(int sendId, int recvId, int type,
			int notifyType, int orignalId, String notifCode,
			String notifName, byte[] picData, RFCCallerInfo callMod,
			ISkyDataListener recv) {
		// Unlike the other chat sends here, this one carries no bookId and adds a notification
		// code, name and picture.
		return mReqChat.reqSendNotifMsg(sendId, recvId, type, notifyType, orignalId, 
				notifCode, notifName, picData, callMod, recv); 
	}

	/** 添加联系人确认 */
	public int reqAddContactConfirm(int userId, int clientId,
			ArrayList<Object> contactList, RFCCallerInfo callMod, ISkyDataListener recv) {
		// contactList is an untyped ArrayList<Object> handed straight to the contact helper.
		return mReqContact.reqAddContactConfirm(userId, clientId, contactList,
				callMod, recv);
	}

	/** 最近联系人列表 */
	public int reqRecentContactList(int userId, RFCCallerInfo callMod,
			ISkyDataListener recv) {
		return mReqContact.reqRecentContactList(userId, callMod, recv);
	}

	/** 添加好友确认 */
	public int reqAddFriendConfirm(ReqAddFriendConfMsgData reqData,
			RFCCallerInfo callMod, ISkyDataListener recv) {
		return mReqFriend.reqAddFriendConfirm(reqData, callMod, recv);
	}

	/** 请求添加好友 */
	public int reqAddFriendSender(ReqAddFriendSendMsgData reqData,
			RFCCallerInfo callMod, ISkyDataListener recv) {
		return mReqFriend.reqAddFriendSender(reqData, callMod, recv);
	}

	/** 查找好友 */
	public int reqFindFriend(int userId, int[] propertyList, RFCCallerInfo callMod,
			ISkyDataListener recv) {
		// propertyList is an int array here, while reqUserInfo takes a byte array; neither is
		// checked for null or empty at this layer.
		return mReqFriend.reqFindFriend(userId, propertyList, callMod, recv);
	}

	/** 编辑好友 */
	public int reqEditFriend(ReqEditFriend reqData, RFCCallerInfo callMod,
			ISkyDataListener recv) {
		return mReqFriend.reqEditFriend(reqData, callMod, recv);
	}

	/** 编辑指定好友 */
	public int reqEditFriend(int userId, int targetId, RFCCallerInfo callerMod,
			ISkyDataListener recv) {
		// Overload that names the friend by userId and targetId instead of a ReqEditFriend object.
		return mReqFriend.reqEditFriend(userId, targetId, callerMod, recv);
	}

	/**
	 * Package-private, like reqFindUser and the receive-info calls below, so only classes in
	 * com.jalravo.im.request can call it.
	 */
	int reqEditBlacklist(int userId, int[] blacklist, byte operationType, RFCCallerInfo callMod, ISkyDataListener recv) {
		// Array form: several blacklisted ids share one operationType.
		return mReqFriend.reqEditBlacklist(userId, blacklist, operationType, callMod, recv);
	}
	
	/**
	 * Single-id overload of the blacklist edit above.
	 */
	int reqEditBlacklist(int userId, int blackId, byte operationType, RFCCallerInfo callMod, ISkyDataListener recv) {
		return mReqFriend.reqEditBlacklist(userId, blackId, operationType, callMod, recv);
	}
	
	/** 请求加入群组 */
	public int reqJoinGroup(int userId, int groupId, String msg,
			RFCCallerInfo callMod, ISkyDataListener recv) {
		return mReqGroup.reqJoinGroup(userId, groupId, msg, callMod,
				recv);
	}

	/** 创建群组 */
	public int reqCreateGroup(int userId, int[] memberId, int groupId,
			String groupName, RFCCallerInfo callMod, ISkyDataListener recv) {
		// Forwards to the helper's regCreateGroup, spelled that way there; the caller supplies
		// groupId along with the member ids.
		return mReqGroup.regCreateGroup(userId, memberId, groupId, groupName,
				callMod, recv);
	}

	/** 按群ID查找群 */
	public int reqFindGroup(int userId, int groupId, RFCCallerInfo callMod,
			ISkyDataListener recv) {
		// Lookup by numeric group id; the overload below searches by name.
		return mReqGroup.reqFindGroup(userId, groupId, callMod, recv);
	}

	/** 按群名称查找群 */
	public int reqFindGroup(int userId, String groupName,
			RFCCallerInfo callMod, ISkyDataListener recv) {
		return mReqGroup.reqFindGroup(userId, groupName, callMod, recv);
	}

	/** 退出群组的请求 */
	public int reqQuitGroup(int userId, int groupId, int groupType,
			RFCCallerInfo callMod, ISkyDataListener recv) {
		// groupType is passed through with the group id, so the caller must give the group's type.
		return mReqGroup.reqQuitGroup(userId, groupId, groupType, callMod,
				recv);
	}

	/** 修改群信息请求--只修改群名称 */
	public int reqModifyGroupName(int userId, int groupId, String groupName,
			int groupType, RFCCallerInfo callMod, ISkyDataListener recv) {
		// Sends only the new name; reqModifyGroup below passes a whole ReqGroupInfoMsgData.
		return mReqGroup.reqModifyGroupName(userId, groupId, groupName,
				groupType, callMod, recv);
	}

	/** 修改群信息请求 */
	public int reqModifyGroup(int userId, ReqGroupInfoMsgData reqData,
			int groupType, RFCCallerInfo callMod, ISkyDataListener recv) {
		return mReqGroup.reqModifyGroup(userId, reqData, groupType, callMod,
				recv);
	}

	/** 群信息请求 */
	public int reqGroupInfo(ReqGroupInfoMsgData reqData,
			RFCCallerInfo callMod, ISkyDataListener recv) {
		return mReqGroup.reqGroupInfo(reqData, callMod, recv);
	}

	/** 更新群成员 */
	public int reqUpdateGroupMember(int userId, ReqUpdateMemberData[] groupMember,
			RFCCallerInfo callMod, ISkyDataListener recv) {
		// Goes to the helper's regUpdateGroupMember with the member array unchanged.
		return mReqGroup.regUpdateGroupMember(userId, groupMember, callMod, recv);
	}

	/** 获取用户头像 */
	public int reqGetUserPhoto(int userId, RFCCallerInfo callMod,
			ISkyDataListener recv) {
		return mReqUser.reqGetUserPhoto(userId, callMod, recv);
	}

	public int reqGetUserPhoto(ReqAddFriendConfMsgData reqData,
			RFCCallerInfo callMod, ISkyDataListener recv) {
		// Overload that takes its ids from a ReqAddFriendConfMsgData instead of a bare userId.
		return mReqUser.reqGetUserPhoto(reqData, callMod, recv);
	}

	/** 设置用户头像 */
	public int reqSetUserPhoto(ReqAddFriendConfMsgData reqData,
			RFCCallerInfo callMod, ISkyDataListener recv) {
		return mReqUser.reqSetUserPhoto(reqData, callMod, recv);
	}

	/** 用户状态信息 */
	public int reqUserStatus(int userId, Byte status, RFCCallerInfo callMod,
			ISkyDataListener recv) {
		// status is a boxed Byte, so a null can reach the user helper from here.
		return mReqUser.reqUserStatus(userId, status, callMod, recv);
	}

	/** 获取用户信息 */
	public int reqUserInfo(int userId, byte[] propertyList, RFCCallerInfo callMod,
			ISkyDataListener recv) {
		return mReqUser.reqUserInfo(userId, propertyList, callMod, recv);
	}

	public int reqUserInfo(ReqAnonyUserInfoData reqData,
			RFCCallerInfo callMod, ISkyDataListener recv) {
		// Overload driven by a ReqAnonyUserInfoData object instead of a user id and property list.
		return mReqUser.reqUserInfo(reqData, callMod, recv);
	}
	
	public int reqSendIMUserInfo(int sendId, int recvId, int type,
			int originalSendId, ChatMsgData item, UserInfoData userInfo,
			RFCCallerInfo callMod, ISkyDataListener recv) {
		// Passes the chat item, the user info and originalSendId together to the user helper.
		return mReqUser.reqSendIMUserInfo(sendId, recvId, type, originalSendId, item, userInfo
				, callMod, recv);
	}
	
	/** 查询用户信息 */
	int reqFindUser(ReqEditFriend reqData, RFCCallerInfo callMod,
			ISkyDataListener recv) {
		// Package-private, like the two receive-info calls below.
		return mReqUser.reqFindUser(reqData, callMod, recv);
	}
	
	/** 获取我的接收信息 */
	int reqCheckUserRecvInfo(int userId, RFCCallerInfo callMod, ISkyDataListener recv) {
		return mReqUser.reqCheckUserRecvInfo(userId, callMod, recv);
	}
	
	/** 设置我的接收信息 */
	int reqSaveCheckUserRecvInfo(ReqEditFriend reqData, RFCCallerInfo callMod, ISkyDataListener recv) {
		return mReqUser.reqSaveCheckUserRecvInfo(reqData, callMod, recv);
	}

	/** 修改个性签名 */
	public int reqUserSignature(int userId, String signature,
			RFCCallerInfo callMod, ISkyDataListener recv) {
		return mReqUser.reqUserSignature(userId, signature, callMod, recv);
	}

	/** 获取匿名用户信息 */
	public int reqAnonyUserInfo(int userId, int version, byte[] propIdList,
			int[] userIdList, byte userIdType, byte infoType, RFCCallerInfo callMod,
			ISkyDataListener recv) {
		// All id lists, the version and both type bytes go to the user helper unchanged.
		return mReqUser.reqAnonyUserInfo(userId, version, propIdList, userIdList,
				userIdType, infoType, callMod, recv);
	}

	/** 获取匿名用户列表 */
	public int reqAnonyUserList(int userId, RFCCallerInfo callMod,
			ISkyDataListener recv) {
		return mReqUser.reqAnonyUserList(userId, callMod, recv);
	}

	/** 获取用户mail信息 */
	public int reqUserMailInfo(int userCrmId, RFCCallerInfo callMod,
			ISkyDataListener recv) {
		return mReqUser.reqUserMailInfo(userCrmId, callMod, recv);
	}

	/** 离线消息读取完成 */
	public int reqOfflineMsgRead(int userId, RFCCallerInfo callMod,
			ISkyDataListener recv) {
		return mReqMsg.reqOfflineMsgRead(userId, callMod, recv);
	}

	public int reqOfflineSysMsgRead(int userId, String startTime,
			RFCCallerInfo callMod, ISkyDataListener recv) {
		// System-message form of the offline read call, which also passes a startTime string in
		// whatever format the message helper expects.
		return mReqMsg.reqOfflineSysMsgRead(userId, startTime, callMod, recv);
	}
	
	/** 获取历史消息 */
	public int reqGetHistoryMsg(ReqHistoryMsgData reqData,
			RFCCallerInfo callMod, ISkyDataListenerEx recv) {
		// History calls use the ISkyDataListenerEx listener type rather than ISkyDataListener.
		return mReqMsg.reqGetHistoryMsg(reqData, callMod, recv);
	}

	/** 聊天消息历史查询  */
	public int reqQueryHistoryChatMsg(ReqHistoryMsgData reqData,
			RFCCallerInfo callMod, ISkyDataListenerEx recv) {
		return mReqMsg.reqQueryHistoryChatMsg(reqData, callMod, recv);
	}
	
	public int reqMsgConfirm(int userId, int msgId, RFCCallerInfo callMod,
			ISkyDataListenerEx recv) {
		// Confirms one message by msgId for userId, also reporting through ISkyDataListenerEx.
		return mReqMsg.reqMsgConfirm(userId, msgId, callMod, recv);
	}

	public int reqLogin(ReqLoginMsgData reqLoginData, RFCCallerInfo callMod,
			ISkyDataListenerEx recv) {
		return mReqLogin.reqLogin(reqLoginData, callMod, recv);
	}

	public int reqCheckPassword(String name, String password, byte accountType,
			byte userLoginType, String clientIdInfo, RFCCallerInfo callMod, ISkyDataListenerEx recv) {
		// Full form, carrying account type, login type and client id info.
		return mReqLogin.reqCheckPassword(name, password, accountType, userLoginType,
				clientIdInfo, callMod, recv);
	}

	public int reqCheckPassword(String name, String password, String clientIdInfo,
			RFCCallerInfo callMod, ISkyDataListenerEx recv) {
		// Shorter form without the account and login type bytes.
		return mReqLogin.reqCheckPassword(name, password, clientIdInfo, callMod, recv);
	}
	
	public SkyMessage reqCheckPassword(String name, String password, String clientIdInfo) {
		// Form with no caller or listener that returns a SkyMessage instead of an int.
		return mReqLogin.reqCheckPassword(name, password, clientIdInfo);
	}

	public int reqLoginQuery(int userId, int version, byte[] propertyList,
			byte groupType, byte respDataType, RFCCallerInfo callMod,
			ISkyDataListenerEx recv) {
		// The version, property list, group type and response data type all go through unchanged.
		return mReqLogin.reqLoginQuery(userId, version, propertyList, groupType,
				respDataType, callMod, recv);
	}

	public int reqHeartBeat(int receiverId, String msgTag, RFCCallerInfo callMod) {
		// Heartbeats take no listener argument; this overload adds a msgTag.
		return mReqLogin.reqHeartBeat(receiverId, msgTag, callMod);
	}

	public int reqHeartBeat(int receriverId, RFCCallerInfo callMod) {
		return mReqLogin.reqHeartBeat(receriverId, callMod);
	}
	
	public Bitmap reqUserPhoto(int userId, String photoMark,
			Context context) {
		// Photo lookup by user and photoMark through the photo helper built around mReqUser.
		return mReqUserPhoto.getImUserPhoto(userId, photoMark, context);
	}

	public Bitmap reqUserPhoto(int userId, Context context,
			ReqUserPhoto.IMUserPhotoListener listener) {
		// Variant that takes an IMUserPhotoListener and no photoMark.
		return mReqUserPhoto.getImUserPhoto(userId, context, listener);
	}
	
	 /**
     * 从本地获取IM头像
     * @param userId
     * @return
     */
    public Bitmap reqIMUserPhotoFromLocal(int userId) {
    	// Local IM photo; the method below reads the separate local user photo.
    	return mReqUserPhoto.getImUserPhotoFromLocal(userId);
    }
    
    /**
     * 从本地获取用户头像
     * @param userId
     * @return
     */
    public Bitmap reqUserPhotoFromLocal(int userId) {
    	return mReqUserPhoto.getUserPhotoFromLocal(userId);
    }
}
