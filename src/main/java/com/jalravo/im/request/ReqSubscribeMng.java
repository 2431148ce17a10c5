/*
 * Manages one process-wide subscription to instant-messaging push data and turns each pushed
 * packet into callbacks on a single ISubscribeMsgListener. Subscribe methods create a topic on the
 * agent's subscriber, attach filter indicators for a user or group id, record the topic in
 * mSubscribeList and a per-id reference count in mIndicatorCntList, then send the subscribe
 * request; unsubscribe methods walk those tables back. Pushed packets arrive in onPublish, are
 * flattened into a SubscribeMsgData by doPublishInfo and dispatched by message type in
 * notifyEvent, which hands chat bodies to notifyMessageInfo for version-specific field parsing.
 * setSkyClient must run before any subscribe call, because every topic is created through the
 * subscriber it registers.
 */
package com.jalravo.im.request;

import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.jalravo.client.ISkyAgent;
import com.jalravo.client.SkyAgentWrapper;
import com.jalravo.im.msgdata.AnonyUserInfo;
import com.jalravo.im.msgdata.AsynSysMsgData;
import com.jalravo.im.msgdata.ByteStreamData;
import com.jalravo.im.msgdata.ChatData;
import com.jalravo.im.msgdata.GroupSendMsgData;
import com.jalravo.im.msgdata.ISubscribeMsgListener;
import com.jalravo.im.msgdata.MessageData;
import com.jalravo.im.msgdata.SendMessageData;
import com.jalravo.im.msgdata.SubscribeMsgData;
import com.jalravo.im.msgdata.SysMsgData;
import com.jalravo.im.msgdata.UtilityData;
import com.jalravo.im.response.ReponseAnonyUserObject;
import com.jalravo.im.util.Enumerate;
import com.jalravo.im.util.FaceStringHelper;
import com.jalravo.im.util.IMSubSetValueAssit;
import com.jalravo.im.util.IMSubcribeIndicatId;
import com.jalravo.im.util.SendImgOrSoundTool;
import com.jalravo.im.util.SkinHelper;
import com.jalravo.im.util.SystemMsgAssist;
import com.jalravo.message.PacketStream;
import com.jalravo.subscribe.IPublishDelegate;
import com.jalravo.subscribe.ISubscriber;
import com.jalravo.subscribe.Publish;
import com.jalravo.util.AssistFunc;
import com.jalravo.util.Threading;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ReqSubscribeMng implements IPublishDelegate {
	// 订阅中用到的几个属性
	private final int IM_SUBSCRIBE_SLEEP = 50;
	/**
	 * Subscriber class handed to newSubscriber in setSkyClient.
	 */
	private final byte SUB_CLASS = 3;

	/**
	 * Maps a topic index from newTopicAndContent to the IMSubcribeIndicatId holding the user or
	 * group id and subscription type that topic filters on; reSubscribeAllItems and
	 * unSubscribeAllItems iterate its keys.
	 */
	private Hashtable mSubscribeList;
	/**
	 * Maps a user or group id to an Integer count of outstanding subscribe calls for it;
	 * canSubscribe raises it, canUnSubscribe lowers it and delIndicaFromList drops it.
	 */
	private Hashtable mIndicatorCntList;

	/**
	 * Index of this manager's subscriber inside the agent, set by setSkyClient and used by
	 * getSubscriber for every topic operation.
	 */
	private int mSubscriberIndex;
	private ISkyAgent mSkyClient;
	private ISubscribeMsgListener mListener;
	/**
	 * Serializes all subscribe and unsubscribe methods so the two tables and the agent's topics
	 * change together; pushes are guarded by mPublishLocker instead, so a push handler can call
	 * subscribeSingleMsg without waiting on a lock it already holds.
	 */
	private Threading mSubscribeLocker = new Threading();
	private Threading mPublishLocker = new Threading();


	/**
	 * Private so the single instance comes from getInstance; both tables start empty.
	 */
	private ReqSubscribeMng() {
		mSubscribeList = new Hashtable();
		mIndicatorCntList = new Hashtable();
	}

	/**
	 * Creates a new subscriber of class SUB_CLASS on the agent and keeps its index; calling it
	 * again switches to a fresh subscriber, and the topics already recorded in mSubscribeList are
	 * not moved over.
	 */
	public void setSkyClient(ISkyAgent skyClient) {
		mSkyClient = skyClient;
		mSubscriberIndex = mSkyClient.newSubscriber(SUB_CLASS);
	}

	public ISkyAgent getSkyClient() {
		return mSkyClient;
	}

	/**
	 * Looks the subscriber up by index on each call; throws NullPointerException if setSkyClient
	 * has not been called.
	 */
	private ISubscriber getSubscriber() {
		return mSkyClient.getSubscriber(mSubscriberIndex);
	}

	private static ReqSubscribeMng instance = null;

	/**
	 * Lazily creates the shared instance; synchronized on the class so concurrent first calls
	 * still get one object.
	 */
	public static synchronized ReqSubscribeMng getInstance() {
		if (instance == null) {
			instance = new ReqSubscribeMng();
		}

		return instance;
	}

	/**
	 * Resets the manager for reuse: clears the wrapper's subscriber only when both the wrapper and
	 * its agent exist, empties both tables and drops the listener, so later pushes reach no
	 * listener-guarded callback until a listener is set again.
	 */
	public void clear() {
		// 清除订阅
		if (SkyAgentWrapper.getInstance() != null
				&& SkyAgentWrapper.getInstance().getSkyAgent() != null) {
			SkyAgentWrapper.getInstance().clearSubscriber();
		}

		if (mSubscribeList != null) {
			mSubscribeList.clear();
		}

		if (mIndicatorCntList != null) {
			mIndicatorCntList.clear();
		}

		mListener = null;

	}

	public void setSubSingleChatMsgListener(ISubscribeMsgListener listener) {
		mListener = listener;
	}

	public ISubscribeMsgListener getSubSigleChatMsgListener() {
		return mListener;
	}


	/**
	 * Allocates a topic-and-content slot on the subscriber and registers this object as that
	 * topic's publish delegate, which is how pushes for the topic reach onPublish.
	 */
	private int getANewTopic() {
		int index = getSubscriber().newTopicAndContent();
		getSubscriber().getSubscribeTopic(index).setPublishDelegate(this);

		return index;
	}

	/**
	 * Records topic index to id and type in mSubscribeList and seeds the id's count with 1 only
	 * when no count exists yet; a repeat id keeps the value canSubscribe already raised, e.g. a
	 * second subscribe for id 7 moves its count from 1 to 2 in canSubscribe and this call leaves
	 * it at 2.
	 */
	private void addIndicatorToList(int index, int aIndicaId, int aSubType) {
		IMSubcribeIndicatId subIndicatorId = new IMSubcribeIndicatId();
		subIndicatorId.setIndicatorId(aIndicaId);
		subIndicatorId.setSubType(aSubType);

		AssistFunc.addKeyAndValue(mSubscribeList, index, subIndicatorId);
		// 更新值的引用计数
		if (AssistFunc.getValueByKey(mIndicatorCntList, aIndicaId) == null) {
			AssistFunc.addKeyAndValue(mIndicatorCntList, aIndicaId, 1);
		}
	}

	/**
	 * Removes the id's reference count entirely, then the topic entry; the topic must be present
	 * in mSubscribeList, because its value is cast and dereferenced before anything is removed.
	 */
	private void delIndicaFromList(int index) {
		AssistFunc.removeByKey(mIndicatorCntList,
				((IMSubcribeIndicatId) AssistFunc.getValueByKey(mSubscribeList,
						index)).getIndicatorId());
		AssistFunc.removeByKey(mSubscribeList, index);
	}

	/**
	 * Deserializes the raw packet into a Publish; a packet that fails to deserialize is dropped,
	 * and any exception thrown while dispatching, such as a NumberFormatException from a malformed
	 * field, is caught and printed here so it does not propagate to the caller of onPublish.
	 */
	@Override
	public void onPublish(PacketStream publishInfo) {
		Publish publish = new Publish();

		try {
			publish.setBuffer(publishInfo);

			if (publish.deserialize()) {
				// Holding mPublishLocker keeps concurrent pushes from interleaving their dispatch
				// to the listener.
				synchronized (mPublishLocker) {
					doPublishInfo(publish);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flattens every indicator item into one SubscribeMsgData: each value string of each indicator
	 * id is passed to IMSubSetValueAssit.setSubValue in packet order, so which value wins for a
	 * repeated id is decided by that helper.
	 */
	private void doPublishInfo(Publish publisher) {
		SubscribeMsgData subValue = new SubscribeMsgData();

		for (int i = 0; i < publisher.getCount(); i++) {
			short id = publisher.getPublishIndicatorItem(i).getIndicatorId();
			Vector indValueList = publisher.getPublishIndicatorItem(i)
					.getIndicatorValueList();
			for (int j = 0; j < indValueList.size(); j++) {
				String strValue = (String) indValueList.elementAt(j);
				IMSubSetValueAssit.setSubValue(subValue, id, strValue);
			}
		}

		notifyEvent(subValue);
	}

	/**
	 * Dispatches on messageType; the branches test distinct type values, so at most one runs per
	 * push, and type 8 additionally needs groupAction in its listed set while type 6 needs
	 * userLoginType 1 with status 1 or 5.
	 */
	private void notifyEvent(final SubscribeMsgData subValue) {
		//接收单人发送的消息
		if (subValue.messageType == 40 || subValue.messageType == 41) {
			if (mListener != null) {
				// Built the same way as the type 1 branch below, but also records the extended
				// message type 40 or 41 on the message.
				SendMessageData msgData = new SendMessageData();
				msgData.initData(subValue.senderIMUserID, subValue.iMUserID,
						subValue.sendTime, subValue.msgTag, subValue.needAck);
				msgData.setExtendMsgType(subValue.messageType);

				// groupChatInfo is split on '&': the first part holds the body fields and the
				// optional second part a numeric bookId, so a value ending in "&123" gives bookId
				// 123, while a missing or blank second part leaves -1; a non-numeric second part
				// throws and the push ends in the catch of onPublish.
				String[] chatInfos = subValue.groupChatInfo.split("&");
				// The separator is wrapped in a regex character class so a separator such as '|'
				// or '.' is taken literally rather than as a regex operator.
				String[] groupChat = chatInfos[0].split("["
						+ msgData.getSpliteChar() + "]");
				long bookId = -1;
				if (chatInfos.length > 1 && chatInfos[1].trim().length() > 0) {
					bookId = Long.parseLong(chatInfos[1]);
				}
				if (groupChat != null) {
					// Fills msgData's message body in place; only those side effects matter here,
					// since the value notifyMessageInfo returns is discarded.
					notifyMessageInfo(msgData.getMessageBody(), groupChat, bookId);
				}
				mListener.onSubSingleChatMsgReceive(msgData);
			}
		}
		//接收单人查询的消息
		if (subValue.messageType == 1) {
			if (mListener != null) {
				SendMessageData msgData = new SendMessageData();
				msgData.initData(subValue.senderIMUserID, subValue.iMUserID,
						subValue.sendTime, subValue.msgTag, subValue.needAck);

				String[] chatInfos = subValue.groupChatInfo.split("&");
				String[] groupChat = chatInfos[0].split("["
						+ msgData.getSpliteChar() + "]");
				long bookId = -1;
				if (chatInfos.length > 1 && chatInfos[1].trim().length() > 0) {
					bookId = Long.parseLong(chatInfos[1]);
				}
				if (groupChat != null) {
					notifyMessageInfo(msgData.getMessageBody(), groupChat, bookId);
				}
				mListener.onSubSingleChatMsgReceive(msgData);
			}
		}
		//接收群组消息
		if (subValue.messageType == 2) {
			if (mListener != null) {
				// Group message keyed by group id, sender and target name; its body fields are
				// parsed the same way as single chat.
				GroupSendMsgData groupMessageInfo = new GroupSendMsgData(
						subValue.groupID, subValue.senderIMUserID,
						subValue.targetUserName, subValue.sendTime,
						subValue.msgTag, subValue.needAck);

				String[] chatInfos = subValue.groupChatInfo.split("&");
				String[] groupChat = chatInfos[0].split("[" + groupMessageInfo.getSpliteChar() + "]");
				long bookId = -1;
				if (chatInfos.length > 1 && chatInfos[1].trim().length() > 0) {
					bookId = Long.parseLong(chatInfos[1]);
				}
				if (groupChat != null) {
					notifyMessageInfo(groupMessageInfo.getMessageBody(),groupChat, bookId);
				}

				mListener.onSubGroupChatMsgReceive(groupMessageInfo);
			}
		}
		// 收到系统消息
		if (subValue.messageType == 8
				&& (subValue.groupAction == 3
						|| subValue.groupAction == 4
						|| subValue.groupAction == 1
						|| subValue.groupAction == 2
						|| subValue.groupAction == 8
						|| subValue.groupAction == 9 )) {
			// Group-related system notice, sent only for the listed groupAction values, carrying
			// the group, the action and the user and company name lists.
			SysMsgData messageInfo = new SysMsgData(subValue.senderIMUserID,
					subValue.iMUserID, subValue.targetUserName, false,
					subValue.groupID, subValue.messageType, subValue.groupAction,
					subValue.groupType, subValue.userName, subValue.company,
					subValue.userNameList, subValue.companyNameList);


			mListener.onSubSystemMsgReceive(messageInfo);
		}
		// 收到个人消息
		if (subValue.messageType == 4) {
			// Per-user notices: userAction picks among an async result (15), an add-friend notice
			// (7), standardized system messages (0 to 5), unstandardized system messages (6, 20,
			// 21), kick-out (8) and anonymous-user arrival (19); any other action produces no
			// callback.
			if (mListener != null) {
				if (subValue.userAction == 15) {
					AsynSysMsgData msgInfo = new AsynSysMsgData(subValue.retCode,subValue.retMsg, subValue.clientCode,subValue.userInfoVersion);
					mListener.onSubAsynSystemMsgReceive(msgInfo);
				}else if (subValue.userAction == 7) {//7 系统发送加好友的时候
					AsynSysMsgData msgInfo = new AsynSysMsgData();
					// Only retMsg is filled, with a fixed marker string; every other field keeps
					// the default from AsynSysMsgData's no-argument constructor.
					msgInfo.retMsg="IMActionType.ADD_FRIEND_NOTICE";
					mListener.onSubAsynSystemMsgReceive(msgInfo);
				}else if (subValue.userAction == 1
						||subValue.userAction == 5
						||subValue.userAction == 0
						||subValue.userAction == 4
						||subValue.userAction == 2
						||subValue.userAction == 3){
					SysMsgData messageInfo = null;
					messageInfo =new SysMsgData();
					messageInfo.mIsRead = false;
					messageInfo.mOperationType = subValue.userAction;
					messageInfo.mApprove=subValue.approval;
					messageInfo.mSenderId = subValue.senderIMUserID;
					messageInfo.mSenderName = subValue.userName;
					messageInfo.mSendTime = subValue.sendTime;
					messageInfo.mGroupId = subValue.groupID;
					messageInfo.mGroupName=subValue.groupName;
					// A missing body becomes an empty string, so mMsgBody is never null for these
					// actions.
					if(subValue.groupChatInfo==null)
						messageInfo.mMsgBody="";
					else
						messageInfo.mMsgBody = subValue.groupChatInfo;
					messageInfo.mMsgType = subValue.messageType;
					messageInfo.mMsgId = subValue.messageID;
					messageInfo.mCompany = subValue.company;
					messageInfo.mSenderStatus = subValue.userSignature;
					// When SystemMsgAssist.standardSysMsg returns null, notifyEvent returns
					// without a callback; no later branch tests type 4, so nothing else is skipped
					// by this early return.
					messageInfo = SystemMsgAssist.standardSysMsg(messageInfo);
					if(messageInfo ==  null){
						return;
					}
					mListener.onSubSystemMsgReceive(messageInfo);

				}else if (subValue.userAction == 6){
					// Action 6 fills the same fields as above but is delivered without passing
					// through standardSysMsg.
					SysMsgData messageInfo = null;
					messageInfo =new SysMsgData();
					messageInfo.mIsRead = false;
					messageInfo.mOperationType = subValue.userAction;
					messageInfo.mApprove=subValue.approval;
					messageInfo.mSenderId = subValue.senderIMUserID;
					messageInfo.mSenderName = subValue.userName;
					messageInfo.mSendTime = subValue.sendTime;
					messageInfo.mGroupId = subValue.groupID;
					messageInfo.mGroupName=subValue.groupName;
					if(subValue.groupChatInfo==null)
						messageInfo.mMsgBody="";
					else
						messageInfo.mMsgBody = subValue.groupChatInfo;
					messageInfo.mMsgType = subValue.messageType;
					messageInfo.mMsgId = subValue.messageID;
					messageInfo.mCompany = subValue.company;
					messageInfo.mSenderStatus = subValue.userSignature;
					mListener.onSubSystemMsgReceive(messageInfo);

				}else  if (subValue.userAction == 8 ) {
					//判断是否被踢下线
					// 判断被踢的用户是否是当前登录用户
					if(subValue.userID==SkyAgentWrapper.getInstance().getUserId()){
						mListener.beKitOut(0);
					}

					// 判断是否被异地登录
					if (subValue.userLoginType == 2) {
						mListener.beKitOut(1);
					}
				}else  if (subValue.userAction == 19 ) {
					// The shared anonymous-user holder in SkinHelper is created on the first such
					// push; both branches then append the user and subscribe to that user's
					// messages with type 4 via subscribeSingleMsg, which takes mSubscribeLocker
					// while mPublishLocker is still held.
					if (SkinHelper.anonyUserInfoEntity == null) {
						SkinHelper.anonyUserInfoEntity = new ReponseAnonyUserObject();
						SkinHelper.anonyUserInfoEntity.mAnonyUserList = new Vector<>();

						AnonyUserInfo entity = new AnonyUserInfo(
								subValue.senderIMUserID,
								subValue.userName,
								subValue.company,
								subValue.userSignature,
								subValue.userMemo1);
						SkinHelper.anonyUserInfoEntity.getAnonyUserList().add(entity);
						
						subscribeSingleMsg(entity
								.getUserId());
					}else{
						AnonyUserInfo entity = new AnonyUserInfo(
								subValue.senderIMUserID,
										subValue.userName,
								subValue.company,
								subValue.userSignature,
								subValue.userMemo1);
						SkinHelper.anonyUserInfoEntity.getAnonyUserList().add(entity);
						subscribeSingleMsg(entity
								.getUserId());
						
					}
				}else  if (subValue.userAction == 20
						||subValue.userAction == 21) {
					// Actions 20 and 21 copy the same fields as the other system messages except
					// the body, which keeps SysMsgData's default.
					SysMsgData messageInfo = null;
					messageInfo =new SysMsgData();
					messageInfo.mIsRead = false;
					messageInfo.mOperationType = subValue.userAction;
					messageInfo.mApprove=subValue.approval;
					messageInfo.mSenderId = subValue.senderIMUserID;
					messageInfo.mSenderName = subValue.userName;
					messageInfo.mSendTime = subValue.sendTime;
					messageInfo.mGroupId = subValue.groupID;
					messageInfo.mGroupName=subValue.groupName;
					messageInfo.mMsgType = subValue.messageType;
					messageInfo.mMsgId = subValue.messageID;
					messageInfo.mCompany = subValue.company;
					messageInfo.mSenderStatus = subValue.userSignature;
					mListener.onSubSystemMsgReceive(messageInfo);
				}
			}
		}

		// 收到异步消息
		if (subValue.messageType == 11) {
			// Async results pass return code, message, client code and user-info version straight
			// through.
			if (mListener != null) {
				AsynSysMsgData msgInfo = new AsynSysMsgData(subValue.retCode,
						subValue.retMsg, subValue.clientCode,
						subValue.userInfoVersion);

				mListener.onSubAsynSystemMsgReceive(msgInfo);
			}
		}





		// 收到添加群组通知
		if (subValue.messageType == 7) {
			// Group add notice: mSenderId comes from iMUserID rather than senderIMUserID, and
			// groupAction is stored as the operation type.
			SysMsgData messageInfo = new SysMsgData();
			messageInfo.mSenderId = subValue.iMUserID;
			messageInfo.mIsRead = false;
			messageInfo.mGroupId = subValue.groupID;
			messageInfo.mMsgType = subValue.messageType;
			messageInfo.mOperationType = subValue.groupAction;
			messageInfo.mGroupType=subValue.groupType;
			messageInfo.mGroupName=subValue.groupName;

			mListener.onSubSystemMsgReceive(messageInfo);
		}



		//另一端用户登录,被踢下线
		if(subValue.messageType == 6){
			// Status changes are forwarded only for login type 1 with status 1 or 5; any other
			// type 6 push is ignored.
			if(subValue.userLoginType == 1
					&&(subValue.userStatus == 1 ||subValue.userStatus == 5 )){
				mListener.onStatusChange(subValue.userStatus);
			}
		}
	}


	/**
	 * Parses a version 1.1 text body where field 0 is the version, so every index is offset by
	 * versionPosition: body type, Base64 text, Base64 font name, size, color, style, then an
	 * optional face count followed by four fields per face. Returns null when getChatMsg is null
	 * after the fresh ChatData is attached.
	 */
	private MessageData parseV1ChatMsg(MessageData msgInfo, String[] groupChat,int versionPosition, long tempId) throws UnsupportedEncodingException{
		msgInfo.setChatData(new ChatData());
		msgInfo.setBodyType(Integer.parseInt(groupChat[versionPosition+0]));
		//文本消息
		String chatMessage = msgInfo.getChatMsg();
		if (chatMessage == null) {
			msgInfo = null;
		} else {
			if (groupChat[versionPosition+1] != null
					&& !groupChat[versionPosition+1].equals("")) {
				if(versionPosition==1){
					// Text is Base64 decoded as UTF-8 when versionPosition is 1 and as GBK
					// otherwise, and afterwards always ends with CRLF; an empty text field yields
					// just CRLF.
					msgInfo.setChatMsg(new String(Base64.decode(
							groupChat[versionPosition+1],0),"UTF-8"));
				}else{
					msgInfo.setChatMsg(new String(Base64.decode(
							groupChat[versionPosition+1],0), "GBK"));
				}
				if (!msgInfo.getChatMsg().endsWith("\r\n")) {
					msgInfo.setChatMsg(msgInfo.getChatMsg()+"\r\n");
				}
			} else {
				msgInfo.setChatMsg("\r\n");
			}
			// 字体
			if (groupChat[versionPosition+2] != null
					&& !groupChat[versionPosition+2].equals("")) {
				msgInfo.getChatData().setFontName(new String(Base64.decode(
						groupChat[versionPosition+2],0)));
			} else {
				// An empty or missing font field falls back to a fixed default font name.
				msgInfo.getChatData().setFontName("宋体");
			}
			// -----------------------------group表情 start-----------------------------------
			msgInfo.getChatData().setFontSize(groupChat[versionPosition+3]);
			msgInfo.getChatData().setFontColor(groupChat[versionPosition+4]);
			msgInfo.getChatData().setFontStyle(groupChat[versionPosition+5]);

			// 设置图片数据存储的bookId
			msgInfo.getChatData().setBookId(tempId);

			//判断是否有表情数据
			if(groupChat.length>versionPosition+6&&(msgInfo.getMsgType() == 4
					|| msgInfo.getMsgType() == 14)){
				//对收到字符串进行处理
				int[][] emotionId = new int[Integer.parseInt(groupChat[versionPosition+6])][4];

				// Face entries are read only for message types 4 and 14 and only when fields
				// remain after the style; each row of emotionId holds position, type, length and
				// face index, with -1 meaning FaceStringHelper did not recognise the face text.
				char[] msgChar = msgInfo.getChatMsg().toCharArray();
				StringBuffer sb = new StringBuffer();

				//读取表情规则编号以及规则编号在字符串的位置
				int len ;
				// Unrecognised face strings are queued in input order and consumed first-in while
				// the text is rebuilt, regardless of where sorting moves their rows.
				List<String> unKonwFaceList=new ArrayList<String>();
				for (int i = 0; i< Integer.parseInt(groupChat[versionPosition+6]); i++) {
					//对接收的表情进行有序排列
					int position = Integer.parseInt(groupChat[versionPosition+7+i*4]);
					int  type =Integer.parseInt(groupChat[versionPosition+7+i*4+1]);
					len = Integer.parseInt(groupChat[versionPosition+7+i*4+2]);
					String faceStr=new String(Base64.decode(groupChat[versionPosition+7+i*4+3],0),"UTF-8");
					int face= FaceStringHelper.getInstance().getEmoString(faceStr);
					if(face==-1){
						unKonwFaceList.add(faceStr);
					}
					// Insertion sort by position: a row earlier than the one before it is swapped
					// backwards until the row before it is not later, e.g. positions 5 then 2 put
					// 5 in row 0, then 2 shifts 5 into row 1 and takes row 0.
					if(i==0){
						emotionId[i][0] = position;
						emotionId[i][1] = type;
						emotionId[i][2] = len;
						emotionId[i][3] = face;
					}else{
						if(emotionId[i-1][0]>position){
							int x=i;

							do{
								emotionId[x][0]=emotionId[x-1][0];
								emotionId[x][1]=emotionId[x-1][1];
								emotionId[x][2]=emotionId[x-1][2];
								emotionId[x][3]=emotionId[x-1][3];
								emotionId[x-1][0]=position;
								emotionId[x-1][1]=type;
								emotionId[x-1][2]=len;
								emotionId[x-1][3]=face;
								x--;
								if(x>=1&&emotionId[x-1][0]<=position){
									break;
								}
							}while(x>=1);
						}else{
							emotionId[i][0] = position;
							emotionId[i][1] = type;
							emotionId[i][2] = len;
							emotionId[i][3] = face;
						}
					}
				}

				//循环特殊字符串
				len = 0;

				//重新拼装接收字符串
				for (int j = 0; j < msgChar.length; j++) {
					// len counts output slots, where each inserted face and each message character
					// takes one slot, and a face whose position equals the current slot is emitted
					// before the character, e.g. text "ab" with face index 3 at position 1 gives
					// 'a' slot 0, the face slot 1 and 'b' slot 2, producing "a§3§b"; a face whose
					// position is never reached is not emitted.
					for (int s=0;s<emotionId.length;s++) {
						if (len == emotionId[s][0]) {
							len++;
							if(emotionId[s][3]==-1){
								if(unKonwFaceList.size()>0){
									sb.append("["+unKonwFaceList.get(0)+"]");
									unKonwFaceList.remove(0);
								}
							}else{
								sb.append("§"+emotionId[s][3]+"§");
							}
						}
					}
					len++;
					if (msgChar[j] == '2') {
						sb.append('~');
						continue;
					}
					sb.append(msgChar[j]);
				}

				msgInfo.setChatMsg(sb.toString());
				// Only on this face path is the trailing CRLF added during decoding stripped
				// again; text without faces keeps it.
				if (msgInfo.getChatMsg().endsWith("\r\n")&& msgInfo.getChatMsg().length() >= 2) {
					msgInfo.setChatMsg(msgInfo.getChatMsg().substring(0,msgInfo.getChatMsg().length() - 2));
				}
				// -----------------------------group表情 end-----------------------------------
			}
		}
		return msgInfo;
	}

	/**
	 * 解析单聊群聊的 消息
	 */
	private MessageData parseV0ChatMsg(MessageData msgInfo, String[] groupChat, int versionPosition, int versionSign, long tempId) throws UnsupportedEncodingException{
		msgInfo.setChatData(new ChatData());
		msgInfo.setBodyType(Integer.parseInt(groupChat[versionPosition+0]));
		//文本消息
		String chatMessage = msgInfo.getChatMsg();
		// Defaults to CRLF so an empty or missing text field still yields a line ending.
		String chatMessage1="\r\n";
		if (chatMessage == null) {
			msgInfo = null;
		} else {
			if (groupChat[versionPosition+1] != null
					&& !groupChat[versionPosition+1].equals("")) {
				if(versionPosition==1){
					chatMessage1=new String(Base64.decode(groupChat[versionPosition+1],0),"UTF-8");
				}else{
					chatMessage1=new String(Base64.decode(groupChat[versionPosition+1],0),"GBK");
				}
				if (!chatMessage1.endsWith("\r\n")) {
					chatMessage1 = chatMessage1+"\r\n";
				}
			} 
			msgInfo.setChatMsg(chatMessage1);
			// 字体
			if (groupChat[versionPosition+2] != null
					&& !groupChat[versionPosition+2].equals("")) {
				new String(Base64.decode(groupChat[versionPosition+2],0));
			} 
			// -----------------------------group表情 start-----------------------------------
			msgInfo.getChatData().setFontSize(groupChat[versionPosition+3]);
			msgInfo.getChatData().setFontColor(groupChat[versionPosition+4]);
			msgInfo.getChatData().setFontStyle(groupChat[versionPosition+5]);
			// 设置图片数据存储的bookId

			msgInfo.getChatData().setBookId(tempId);
			//判断是否有表情数据

			if(groupChat.length>versionPosition+6&&
					(msgInfo.getMsgType() == 4 
					||msgInfo.getMsgType() == 14)){
				//对收到字符串进行处理
				int[][] emotionId = new int[Integer.parseInt(groupChat[versionPosition+6])][4];

				char[] msgChar = msgInfo.getChatMsg().toCharArray();
				StringBuffer sb = new StringBuffer();
				int len ;
				//读取表情规则编号以及规则编号在字符串的位置
				List<String> unKonwFaceList=new ArrayList<String>();
				for (int i = 0; i< Integer.parseInt(groupChat[versionPosition+6]); i++) {

					//对接收的表情进行有序排列
					int position = Integer.parseInt(groupChat[versionPosition+7+i*4]);
					int  type =Integer.parseInt(groupChat[versionPosition+7+i*4+1]);
					len = Integer.parseInt(groupChat[versionPosition+7+i*4+2]);
					int face=Integer.parseInt(groupChat[versionPosition+7+i*4+3]);
					if(1==versionSign){
						String faceStr=new String(Base64.decode(groupChat[versionPosition+7+i*4+3],0),"UTF-8");
						face= FaceStringHelper.getInstance().getEmoString(faceStr);
						if(face==-1){
							unKonwFaceList.add(faceStr);
						}
					}

					if(i==0){
						emotionId[i][0] = position;
						emotionId[i][1] = type;
						emotionId[i][2] = len;
						emotionId[i][3] = face;
					}else{
						if(emotionId[i-1][0]>position){
							int x=i;

							do{
								emotionId[x][0]=emotionId[x-1][0];
								emotionId[x][1]=emotionId[x-1][1];
								emotionId[x][2]=emotionId[x-1][2];
								emotionId[x][3]=emotionId[x-1][3];
								emotionId[x-1][0]=position;
								emotionId[x-1][1]=type;
								emotionId[x-1][2]=len;
								emotionId[x-1][3]=face;
								x--;
								if(x>=1&&emotionId[x-1][0]<=position){
									break;
								}
							}while(x>=1);
						}else{
							emotionId[i][0] = position;
							emotionId[i][1] = type;
							emotionId[i][2] = len;
							emotionId[i][3] = face;
						}
					}
				}

				//循环特殊字符串
				len = 0;
				// With versionSign 0 every face is emitted as §index§; with 1 an unrecognised face
				// (-1) is replaced by its queued text in brackets. Slots are counted as in
				// parseV1ChatMsg.
				if(versionSign==0){
					//重新拼装接收字符串
					for (int j = 0; j < msgChar.length; j++) {
						for (int s=0;s<emotionId.length;s++) {
							if (len == emotionId[s][0]) {
								len++;
								sb.append("§"+emotionId[s][3]+"§");
							}
						}
						len++;
						if (msgChar[j] == '4') {
							sb.append('~');
							continue;
						}
						sb.append(msgChar[j]);
					}
				}else if(1==versionSign){
					//重新拼装接收字符串
					for (int j = 0; j < msgChar.length; j++) {
						for (int s=0;s<emotionId.length;s++) {
							if (len == emotionId[s][0]) {
								len++;
								if(emotionId[s][3]==-1){
									if(unKonwFaceList.size()>0){
										sb.append("["+unKonwFaceList.get(0)+"]");
										unKonwFaceList.remove(0);
									}
								}else{
									sb.append("§"+emotionId[s][3]+"§");
								}
							}
						}
						len++;
						if (msgChar[j] == '2') {
							sb.append('~');
							continue;
						}
						sb.append(msgChar[j]);
					}
				}


				chatMessage1 = sb.toString();

				// As in parseV1ChatMsg, the trailing CRLF is removed only after faces have been
				// merged.
				if (chatMessage1.endsWith("\r\n")&& chatMessage1.length() >= 2) {
					chatMessage1 = chatMessage1.substring(0,
							chatMessage1.length() - 2);
				}

				msgInfo.setChatMsg(chatMessage1);
				// -----------------------------group表情 end-----------------------------------
			}
		}
		return msgInfo;
	}

	/**
	 * Handles version 1.2.1 bodies: after the body type, msgType 9 fills voice data, 1 picture
	 * data and 10 utility data, and any other type keeps only the body type. parseStreamData and
	 * parseUtilInfoData use absolute field indexes, and exceptions are not caught here but
	 * propagate to onPublish.
	 */
	private void parseV2ChatMsg(MessageData msgInfo,String[] groupChat, int versionPosition, long tempId){
		msgInfo.setBodyType(Integer.parseInt(groupChat[versionPosition+0]));
		// 语音消息
		switch (msgInfo.getMsgType()) {
		case 9:
		{
			// 设置语音数据存储的bookId
			msgInfo.initVoiceData();
			parseStreamData(msgInfo.getVoiceData(),groupChat, tempId);
		}
		break;
		// 图片消息
		case 1:
		{
			// 设置图片数据存储的bookId
			msgInfo.initPictureData();
			parseStreamData(msgInfo.getPictureData(),groupChat,tempId);
		}
		break;
		case 10:
		{
			msgInfo.initUtilityData();
			parseUtilInfoData(msgInfo.getUtilityData(), groupChat, tempId);
		}
		break;
		}
	}

	/**
	 * Reads absolute fields 2 to 7: field 2 as a string, 3 as an int, 4 as a long, 5 as a rounded
	 * length, 6 as a Base64 tag and 7 as Base64 payload bytes (null when absent or empty); with
	 * fewer than seven fields the object is returned unchanged and no bookId is set.
	 */
	private ByteStreamData parseStreamData(ByteStreamData streamData,String[] groupChat,	long tempId){
		byte[] msg = null;
		if (groupChat.length >= 7) {
			String tag = "";
			if (groupChat.length > 6 && groupChat[6] != null
					&& !groupChat[6].equals("")) {
				tag = new String(Base64.decode(groupChat[6],0));
			}
			msg = null;
			if (groupChat.length > 7 && groupChat[7] != null
					&& !groupChat[7].equals("")) {
				msg = Base64.decode(groupChat[7],0);
			}
			// Adding 0.5 before truncation rounds half up for non-negative values, e.g. "3.6"
			// becomes (int) 4.1 = 4 and "3.4" becomes 3.
			int voiceLen = (int) ((Double.parseDouble(groupChat[5]) + 0.5));

			streamData.setStreamData(groupChat[2],
					Integer.parseInt(groupChat[3]),
					Long.parseLong(groupChat[4]), voiceLen, tag, msg);
			streamData.setBookId(tempId);
		}
		return streamData;
	}

	/**
	 * Appends "|" and field id to str, or a bare "|" when that field is null or empty, and leaves
	 * str unchanged when id is past the array end; e.g. "0" followed by fields "a" and "" gives
	 * "0|a|".
	 */
	private String notifyStr(String str,String[] groupChat,int id){
		if (groupChat.length > id) {
			if (groupChat[id] != null && !groupChat[id].equals("")) {
				str = str + "|" + groupChat[id];
			} else {
				str = str + "|";
			}
		}
		return str;
	}

	//解析同步数据的内容，其实就是通知的内容
	public UtilityData parseUtilInfoData(UtilityData functionInfo,
			String[] groupChat, long tempId) {

		// subVersion is field 2; a field 3 above 10000000 is taken as an original sender id and
		// shifts later fields by one, so subType is field 4 normally and field 5 with an original
		// sender. The field in between is parsed and discarded, so a non-numeric value there
		// throws.
		functionInfo.subVersion = groupChat[2];
		int i = 2;
		if (Integer.parseInt(groupChat[3]) > 10000000) {
			functionInfo.orignalSenderId = Integer.parseInt(groupChat[3]);
			i++;
		}
		// 消息发送者
		Integer.parseInt(groupChat[++i]);
		i++;
		functionInfo.subType = Integer.parseInt(groupChat[i]);
		// Each branch builds a pipe-joined string that starts with the subType token itself
		// followed by a fixed number of later fields, e.g. subType 6 followed by field "x" gives
		// "6|x".
		if (functionInfo.subType == 0) {// 用户信息

			String userInfoStr = groupChat[i];
			userInfoStr = notifyStr(userInfoStr, groupChat, ++i);
			userInfoStr = notifyStr(userInfoStr, groupChat, ++i);
			userInfoStr = notifyStr(userInfoStr, groupChat, ++i);
			userInfoStr = notifyStr(userInfoStr, groupChat, ++i);
			userInfoStr = notifyStr(userInfoStr, groupChat, ++i);
			functionInfo.userInfoStr = userInfoStr;
		}else if (functionInfo.subType == 3) {
			functionInfo.eventTitleModelStr = groupChat[i];
			functionInfo.eventTitleModelStr=notifyStr(functionInfo.eventTitleModelStr, groupChat, ++i);
			functionInfo.eventTitleModelStr=notifyStr(functionInfo.eventTitleModelStr, groupChat, ++i);
			functionInfo.eventTitleModelStr=notifyStr(functionInfo.eventTitleModelStr, groupChat, ++i);
			functionInfo.eventTitleModelStr=notifyStr(functionInfo.eventTitleModelStr, groupChat, ++i);
		}else if (functionInfo.subType == 4) {//公告
			functionInfo.bulletinTitleModelStr = groupChat[i];
			functionInfo.bulletinTitleModelStr=notifyStr(functionInfo.bulletinTitleModelStr, groupChat, ++i);
			functionInfo.bulletinTitleModelStr=notifyStr(functionInfo.bulletinTitleModelStr, groupChat, ++i);
			functionInfo.bulletinTitleModelStr=notifyStr(functionInfo.bulletinTitleModelStr, groupChat, ++i);
			functionInfo.bulletinTitleModelStr=notifyStr(functionInfo.bulletinTitleModelStr, groupChat, ++i);
			functionInfo.bulletinTitleModelStr=notifyStr(functionInfo.bulletinTitleModelStr, groupChat, ++i);
		}else if (functionInfo.subType == 1) {//快讯
			functionInfo.newsTitleModelStr = groupChat[i];
			functionInfo.newsTitleModelStr=notifyStr(functionInfo.newsTitleModelStr, groupChat, ++i);
			functionInfo.newsTitleModelStr=notifyStr(functionInfo.newsTitleModelStr, groupChat, ++i);
			functionInfo.newsTitleModelStr=notifyStr(functionInfo.newsTitleModelStr, groupChat, ++i);
			functionInfo.newsTitleModelStr=notifyStr(functionInfo.newsTitleModelStr, groupChat, ++i);
			functionInfo.newsTitleModelStr=notifyStr(functionInfo.newsTitleModelStr, groupChat, ++i);
		}else if (functionInfo.subType == 2) {//股票信息
			functionInfo.stockInfoModelStr = groupChat[i];
			functionInfo.stockInfoModelStr=notifyStr(functionInfo.stockInfoModelStr, groupChat, ++i);
			functionInfo.stockInfoModelStr=notifyStr(functionInfo.stockInfoModelStr, groupChat, ++i);

			// An optional Base64 image field after the two stock fields is saved under Wind/Image
			// on mounted external storage, named from the first field after subType plus the
			// current milliseconds and ".jpg", and its path is appended to the string.
			if (groupChat.length > i + 1) {
				byte[] stockBitmap =Base64.decode(groupChat[++i],0);
				if (stockBitmap != null&& Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String baseDir = Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/Wind/Image/";

					File path = new File(baseDir);
					if (!path.exists()) {
						path.mkdirs();
					}
					StringBuilder fileName = new StringBuilder(baseDir)
							.append(groupChat[i - 2])
							.append(System.currentTimeMillis()).append(".jpg");
					// The file name comes from pushed data, so the file is written and its path
					// appended only when the canonical path still lies under the base directory.
					if (isInsideDir(path, new File(fileName.toString()))) {
						functionInfo.stockInfoModelStr +="|"+fileName.toString();
						// 存储图片
						SendImgOrSoundTool.getInstance().saveBitmapToLocal(
								fileName.toString(),

								stockBitmap);
					}
				}
			}
		}else if (functionInfo.subType == 5) {
			// Subtype 5, like subtypes 8 to 13 below, reuses stockInfoModelStr with one following
			// field.
			functionInfo.stockInfoModelStr = groupChat[i];
			functionInfo.stockInfoModelStr=notifyStr(functionInfo.stockInfoModelStr, groupChat, ++i);
		}else if (functionInfo.subType == 6) {//会议信息
			functionInfo.meetingInfoModelStr = groupChat[i];
			functionInfo.meetingInfoModelStr=notifyStr(functionInfo.meetingInfoModelStr, groupChat, ++i);
		}else if (functionInfo.subType == 7) {
			functionInfo.reportInfoModelStr = groupChat[i];
			functionInfo.reportInfoModelStr=notifyStr(functionInfo.reportInfoModelStr, groupChat, ++i);
			functionInfo.reportInfoModelStr=notifyStr(functionInfo.reportInfoModelStr, groupChat, ++i);
			functionInfo.reportInfoModelStr=notifyStr(functionInfo.reportInfoModelStr, groupChat, ++i);
			functionInfo.reportInfoModelStr=notifyStr(functionInfo.reportInfoModelStr, groupChat, ++i);
			functionInfo.reportInfoModelStr=notifyStr(functionInfo.reportInfoModelStr, groupChat, ++i);
		}else if (functionInfo.subType == 9
				||functionInfo.subType == 8
				||functionInfo.subType == 12
				||functionInfo.subType == 11
				||functionInfo.subType == 13
				||functionInfo.subType == 10) {
			functionInfo.stockInfoModelStr = groupChat[i];
			functionInfo.stockInfoModelStr=notifyStr(functionInfo.stockInfoModelStr, groupChat, ++i);
		} 
		// An unlisted subType returns with only the header fields set and every model string
		// untouched.
		return functionInfo;
	}

	/**
	 * Compares canonical paths, which resolve ".." segments and symbolic links, and appends a
	 * separator so a sibling such as Image2 does not count as inside Image; any IOException
	 * answers false.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Chooses a parser from the field array: more than five fields with a dotted first field is
	 * versioned (1.1 text, 1.2.1 stream or utility data, any other version returns null), more
	 * than five without a dot is the unversioned text layout, exactly one field is plain text with
	 * body type 0, and zero or two to five fields return null. Text parse failures return null,
	 * while fields set on msgInfo before the failure stay set.
	 */
	public MessageData notifyMessageInfo(MessageData msgInfo, String[] groupChat, long tempId) {
		int versionSign = 0;
		if(groupChat.length>5){
			if(groupChat[0].contains(".")){
				// versionSign doubles as the field offset passed to the parsers: 1 skips the
				// version token at index 0.
				versionSign=1;
				msgInfo.setVersion(groupChat[0]);
				if(msgInfo.getVersion().equals("1.1")){
					try {
						msgInfo = parseV1ChatMsg(msgInfo, groupChat, versionSign, tempId);
					} catch (Exception e) {
						e.printStackTrace();
						msgInfo=null;
					}
				}else if(msgInfo.getVersion().equals("1.2.1")){
					parseV2ChatMsg(msgInfo,groupChat,versionSign,tempId);
				}else{
					return null;
				}
			}else{
				try {
					msgInfo = parseV0ChatMsg(msgInfo, groupChat, versionSign,0, tempId);
				} catch (Exception e) {
					e.printStackTrace();
					msgInfo=null;
				}
			}
		}else if(groupChat.length==1){
			msgInfo.setChatData(new ChatData());
			msgInfo.setBodyType(0);
			msgInfo.setChatMsg(groupChat[0]);
		}else{
			return null;
		}
		return msgInfo;

	}

	/**
	 * Lists the indicator fields the topic should deliver: types 4, 1 and 3 each have their own
	 * fixed set and any other type adds none. The content list is fetched from the subscriber for
	 * each add, all on the same topic index.
	 */
	private void addIndicaAndTopic(int index, int aType) {
		if (aType == 4) {
			getSubscriber().getSubscribeContent(index).add((short) 3003);
			getSubscriber().getSubscribeContent(index).add((short) 3023);
			getSubscriber().getSubscribeContent(index).add((short) 3021);
			getSubscriber().getSubscribeContent(index).add((short) 3018);
			getSubscriber().getSubscribeContent(index).add((short) 3017);
			getSubscriber().getSubscribeContent(index).add((short) 3024);
			getSubscriber().getSubscribeContent(index).add((short) 3015);
			getSubscriber().getSubscribeContent(index).add((short) 3007);
			getSubscriber().getSubscribeContent(index).add((short) 3026);
			getSubscriber().getSubscribeContent(index).add((short) 3025);
			getSubscriber().getSubscribeContent(index).add((short) 3022);
			getSubscriber().getSubscribeContent(index).add((short) 3068);
			getSubscriber().getSubscribeContent(index).add((short) 3050);
			getSubscriber().getSubscribeContent(index).add((short) 3005);
			getSubscriber().getSubscribeContent(index).add((short) 3049);
			getSubscriber().getSubscribeContent(index).add((short) 3056);
			getSubscriber().getSubscribeContent(index).add((short) 3069);
			getSubscriber().getSubscribeContent(index).add((short) 3070);
			getSubscriber().getSubscribeContent(index).add((short) 3071);
			getSubscriber().getSubscribeContent(index).add((short) 3072);
			getSubscriber().getSubscribeContent(index).add((short) 3001);
			getSubscriber().getSubscribeContent(index).add((short) 3013);
			getSubscriber().getSubscribeContent(index).add((short) 3004);
			getSubscriber().getSubscribeContent(index).add((short) 3006);
			getSubscriber().getSubscribeContent(index).add((short) 3053);

		} else if (aType == 1) {
			getSubscriber().getSubscribeContent(index).add((short) 3015);
			getSubscriber().getSubscribeContent(index).add((short) 3006);
			getSubscriber().getSubscribeContent(index).add((short) 3005);
			getSubscriber().getSubscribeContent(index).add((short) 3026);
			getSubscriber().getSubscribeContent(index).add((short) 3025);
			getSubscriber().getSubscribeContent(index).add((short) 3023);
			getSubscriber().getSubscribeContent(index).add((short) 3024);
			getSubscriber().getSubscribeContent(index).add((short) 3007);
			getSubscriber().getSubscribeContent(index).add((short) 3057);
			getSubscriber().getSubscribeContent(index).add((short) 3021);
			getSubscriber().getSubscribeContent(index).add((short) 3013);
			getSubscriber().getSubscribeContent(index).add((short) 3004);
			getSubscriber().getSubscribeContent(index).add((short) 3053);
			getSubscriber().getSubscribeContent(index).add((short) 3049);

		} else if (aType == 3) {
			getSubscriber().getSubscribeContent(index).add((short) 3026);
			getSubscriber().getSubscribeContent(index).add((short) 3023);
			getSubscriber().getSubscribeContent(index).add((short) 3024);
			getSubscriber().getSubscribeContent(index).add((short) 3007);
			getSubscriber().getSubscribeContent(index).add((short) 3025);
			getSubscriber().getSubscribeContent(index).add((short) 3022);
		}
	}

	// 用这个函数来管理订阅的引用计数
	private int canSubscribe(int aUserGrpID) {
		Object obj;
		if (mIndicatorCntList == null) {
			return -1;
		} else {
			obj = AssistFunc.getValueByKey(mIndicatorCntList, aUserGrpID);
			// 有这个元素的话要引用加1
			if (obj != null) {
				AssistFunc.addKeyAndValue(mIndicatorCntList, aUserGrpID,
						((Integer) obj).intValue() + 1);

				// 清除所有的订阅
				getSubscriber().cancelAllSubscribe();
			}
		}
		// 不管有没有都需要一个新的订阅号
		return getANewTopic();
	}

	// 用这个函数来管理订阅的引用计数
	private int canUnSubscribe(IMSubcribeIndicatId subIndicatorId) {
		int intReturn = -1;
		int intRef = 0;

		// 删除订阅的引用计数，返回主题的ID
		if (mSubscribeList.containsValue(subIndicatorId)) {
			if (mIndicatorCntList == null) {
				return -1;
			} else {
				intRef = ((Integer) AssistFunc.getValueByKey(mIndicatorCntList,
						subIndicatorId.getIndicatorId())).intValue();
				// 就一个值，这个值没引用，就要取消订阅
				if (intRef <= 1) {
					// 获取订阅号
					Enumerate enumeration = new Enumerate(mSubscribeList
							.keys());
					intReturn = -1;
					while (enumeration.hasMoreElements()) {
						intReturn = (Integer) enumeration.nextElement();

						if (((IMSubcribeIndicatId) AssistFunc.getValueByKey(
								mSubscribeList, intReturn)).getIndicatorId() == subIndicatorId
								.getIndicatorId()) {
							// 这一个是最后一个，就得取消订阅了
							break;
						}
					}
				} else {
					// 有引用，引用减 1
					AssistFunc.addKeyAndValue(mIndicatorCntList,
							subIndicatorId.getIndicatorId(), intRef - 1);
				}
			}
		}

		return intReturn;
	}

	// 所有的订阅都加上这个项目
	private void addSubcribeItem(int topicIndex, int userId, int type) {
		addIndicaAndTopic(topicIndex, type);
		short indicatorId=0;
		// 聊天信息
		if (type == 4) {
			indicatorId = (short) 3021;
		} else if (type == 1) {
			indicatorId = (short) 3005;
			Vector<String> v = new Vector<>();
			v.add("2");
			v.add("7");
			v.add("8");

			getSubscriber().getSubscribeTopic(topicIndex).add(
					(short) 3026, v);
		} else if (type == 3) {
			indicatorId = (short) 3021;
			getSubscriber().getSubscribeTopic(topicIndex).add(
					(short) 3026, "1");
		}

		String indicatorValue = Integer.toString(userId);

		// 添加这个关心项目
		getSubscriber().getSubscribeTopic(topicIndex).add(indicatorId,
				indicatorValue);
	}

	/**
	 * Same filters as addSubcribeItem, except the main filter matches any id in the vector within
	 * one topic.
	 */
	private void addAItemSubByValues(int topicIndex, Vector ids, int type) {
		addIndicaAndTopic(topicIndex, type);
		short indicatorId=0;
		// 聊天信息
		if (type == 4) {
			indicatorId = (short) 3021;
		} else if (type == 1) {
			indicatorId = (short) 3005;
			Vector<String> v = new Vector<>();
			v.add("2");
			v.add("7");
			v.add("8");
			
			getSubscriber().getSubscribeTopic(topicIndex).add(
					(short) 3026, v);
		} else if (type == 3) {
			indicatorId = (short) 3021;
			getSubscriber().getSubscribeTopic(topicIndex).add(
					(short) 3026, "1");
		}
		// 添加这个关心项目
		getSubscriber().getSubscribeTopic(topicIndex).add(
				indicatorId, ids);

	}

	/**
	 * Re-issues the subscribe request for every recorded topic without touching the counts; an
	 * interrupted pause is logged and the loop moves on to the next key, and the result is true in
	 * every case.
	 */
	public boolean reSubscribeAllItems() {
		synchronized (mSubscribeLocker) {
			Enumerate enumeration = new Enumerate(mSubscribeList.keys());
			while (enumeration.hasMoreElements()) {
				int key = (Integer) enumeration.nextElement();
				try {
					Log.d("Subscribe","reSubscribeAllItems:");
					getSubscriber().subscribe(key);
					AssistFunc.sleep(IM_SUBSCRIBE_SLEEP);
				} catch (InterruptedException e) {
					Log.d("Subscribe","reSubscribeAllItems:"+e.getMessage());
					e.printStackTrace();
				}
			}

			return true;
		}
	}

	/**
	 * Subscribes each id with the given type as its own topic; filters are attached and the topic
	 * recorded before subscribe sends it. Ids whose canSubscribe result is -1 are skipped, an
	 * interrupted pause is printed and the loop continues, and the result is true in every case,
	 * including an empty array.
	 */
	public boolean subscribeItems(int[] subItems, int type) {
		synchronized (mSubscribeLocker) {
			if (subItems.length == 0) {
				return true;
			}

			for (int i = 0; i < subItems.length; i++) {
				try {
					int topicIndex = canSubscribe(subItems[i]);
					if (-1 == topicIndex) {
						continue;
					}

					addSubcribeItem(topicIndex, subItems[i], type);
					addIndicatorToList(topicIndex, subItems[i], type);
					
					getSubscriber().subscribe(topicIndex);
					AssistFunc.sleep(IM_SUBSCRIBE_SLEEP);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

			return true;
		}
	}

	/**
	 * Subscribes one id with type 3; returns false when no topic index is available or any
	 * exception occurs, true otherwise.
	 */
	public boolean subscribeSingleChat(int imId) {
		Log.d("Subscribe","ReqSubscribeMng::subscribeSingleChat:");
		synchronized (mSubscribeLocker) {
			try {
				int topicIndex = canSubscribe(imId);
				if (-1 == topicIndex) {
					return false;
				}

				addSubcribeItem(topicIndex, imId, 3);
				addIndicatorToList(topicIndex, imId, 3);
				
				getSubscriber().subscribe(topicIndex);
				AssistFunc.sleep(IM_SUBSCRIBE_SLEEP);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}
	}

	/**
	 * Same flow with type 4; also reached from notifyEvent when an anonymous user arrives.
	 */
	public boolean subscribeSingleMsg(int imId) {
		synchronized (mSubscribeLocker) {
			try {
				int topicIndex = canSubscribe(imId);
				if (-1 == topicIndex) {
					return false;
				}

				addSubcribeItem(topicIndex, imId,
						4);
				addIndicatorToList(topicIndex, imId,
						4);
				
				getSubscriber().subscribe(topicIndex);
				AssistFunc.sleep(IM_SUBSCRIBE_SLEEP);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}
	}

	/**
	 * Same flow with type 1 for a single group id.
	 */
	public boolean subscribeGroupChat(int imGrpId) {
		synchronized (mSubscribeLocker) {
			try {
				int topicIndex = canSubscribe(imGrpId);
				if (-1 == topicIndex) {
					return false;
				}

				addSubcribeItem(topicIndex, imGrpId,
						1);
				addIndicatorToList(topicIndex, imGrpId,
						1);
				
				getSubscriber().subscribe(topicIndex);
				AssistFunc.sleep(IM_SUBSCRIBE_SLEEP);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}
	}

	/**
	 * Subscribes groups in array order; the first -1 or exception returns false, leaving groups
	 * processed before it subscribed and counted.
	 */
	public boolean subscribeGroupChat(int[] imGrpId) {
		synchronized (mSubscribeLocker) {
			try {
				for (int i = 0; i < imGrpId.length; i++) {
					int topicIndex = canSubscribe(imGrpId[i]);
					if (-1 == topicIndex) {
						return false;
					}

					addSubcribeItem(topicIndex, imGrpId[i],
							1);
					addIndicatorToList(topicIndex, imGrpId[i],
							1);
					
					getSubscriber().subscribe(topicIndex);
					AssistFunc.sleep(IM_SUBSCRIBE_SLEEP);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}
	}

	/**
	 * Null or empty input returns true. One IMSubcribeIndicatId is reused for every lookup, since
	 * canUnSubscribe only compares it and does not store it; ids still counted more than once just
	 * lose one count.
	 */
	public boolean unSubscribeGroupChat(int[] groupId) {
		synchronized (mSubscribeLocker) {
			if (groupId == null) {
				return true;
			}

			if (groupId.length == 0) {
				return true;
			}

			IMSubcribeIndicatId tmpSubIndicatorId = new IMSubcribeIndicatId();

			for (int i = 0; i < groupId.length; i++) {
				tmpSubIndicatorId.setIndicatorId(groupId[i]);
				tmpSubIndicatorId.setSubType(1);

				int topicIndex = canUnSubscribe(tmpSubIndicatorId);
				if (-1 == topicIndex) {
					continue;
				}

				// The topic is dropped from the tables even when the pause is interrupted, because
				// the unsubscribe request was already sent.
				try {
					getSubscriber().unSubscribe(topicIndex);
					AssistFunc.sleep(IM_SUBSCRIBE_SLEEP);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				delIndicaFromList(topicIndex);
			}

			return true;
		}
	}

	/**
	 * Single-id form of the array overload, with the same results.
	 */
	public boolean unSubscribeGroupChat(int imGrpId) {
		return unSubscribeGroupChat(new int[] { imGrpId });
	}

	/**
	 * Unsubscribes every recorded topic, then empties both tables, so all counts reset regardless
	 * of how many subscribe calls each id had.
	 */
	public void unSubscribeAllItems() {
		synchronized (mSubscribeLocker) {
			if (mSubscribeList == null)
				return;

			Enumerate enumeration = new Enumerate(mSubscribeList.keys());
			while (enumeration.hasMoreElements()) {
				int key = (Integer) enumeration.nextElement();

				try {
					getSubscriber().unSubscribe(key);
					AssistFunc.sleep(IM_SUBSCRIBE_SLEEP);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			mSubscribeList.clear();
			mIndicatorCntList.clear();
		}
	}

	/**
	 * Forgets the local bookkeeping only; no unsubscribe request is sent to the subscriber for the
	 * recorded topics.
	 */
	public void clearAllSubscriber() {
		mSubscribeList.clear();
		mIndicatorCntList.clear();
	}

	/**
	 * Vector form of unsubscribe for any type: elements must be Integer ids and are matched
	 * together with the given type; the result is true for an empty vector and for every completed
	 * run.
	 */
	public boolean unSubscribeItems(Vector subItems, int type) {
		synchronized (mSubscribeLocker) {
			if (subItems.size() == 0) {
				return true;
			}

			IMSubcribeIndicatId tmpSubIndicatorId = new IMSubcribeIndicatId();

			for (int i = 0; i < subItems.size(); i++) {
				int subId = (Integer) subItems.elementAt(i);
				tmpSubIndicatorId.setIndicatorId(subId);
				tmpSubIndicatorId.setSubType(type);

				int topicIndex = canUnSubscribe(tmpSubIndicatorId);
				if (-1 == topicIndex) {
					continue;
				}

				try {
					getSubscriber().unSubscribe(topicIndex);
					AssistFunc.sleep(IM_SUBSCRIBE_SLEEP);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				delIndicaFromList(topicIndex);
			}

			return true;
		}

	}
}
