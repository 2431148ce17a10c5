/*
 * Base for IM requests: serializes a ReqMsgData behind an IM header into a SkyReqDataObj and posts
 * it through SkyAgentWrapper, returning the serial. The versioned implMessageRequest also adds a
 * ResponseItem to the static responseList with an 8-second budget. A background HandlerThread
 * ticks every second and counts down each item. When an item expires, or when
 * ReponseAllListenerOnError runs, a null message goes to its listener on the main thread.
 * Subclasses keep per-protocol listeners and serials in arrays of MSG_PROTOCOL_COUNT slots, and
 * handle replies by overriding onSkyMessageReceive, which does nothing here.
 */
package com.jalravo.im.request;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.jalravo.client.ISkyMsgDelegate;
import com.jalravo.client.SkyAgentWrapper;
import com.jalravo.im.msgdata.ReqMsgData;
import com.jalravo.im.util.SerializeHelper;
import com.jalravo.listener.ISkyDataListener;
import com.jalravo.message.PacketStream;
import com.jalravo.message.RFCCallerInfo;
import com.jalravo.message.SkyMessage;
import com.jalravo.message.SkyReqDataObj;

import java.io.IOException;
import java.util.ArrayList;

public class Request implements ISkyMsgDelegate {

	// 单聊
	public static final int SENDSINGLECHAT = 0;
	// 群聊
	public static final int SENDGROUPCHAT = 1;
	// 图片
	public static final int SENDPICTURECHAT = 2;
	// 声音
	public static final int SENDVOICECHAT = 3;
	// 离线消息
	public static final int OFFLINEMSG = 4;
	// 离线系统消息
	public static final int OFFLINESYSMSG = 5;
	// 业务消息阅读状态
	public static final int HISTORYMSG = 6;
	// 添加朋友 发送端
	public static final int ADDFIRENDSEND = 8;
	// 系统消息确认命令
	public static final int CONFIRMMSG = 7;
	// 添加朋友 应答端
	public static final int ADDFRIENDCONFIRM = 9;
	// 查找好友
	public static final int FINDFRIEND = 10;
	// 好友编辑
	public static final int EDITFRIEND = 11;
	// 黑名单编辑命令
	public static final int EDITBLACKLIST = 12;
	// 添加联系人确认命令
	public static final int ADDCONTACTCONFIRM = 13;
	// 最近联系人命令
	public static final int RENCENTCONTACTLIST = 14;
	// 用户登陆
	public static final int AUTHLOGIN = 15;
	// 校验密码
	public static final int CHECKPASSWORD = 16;
	// 查询登陆信息命令
	public static final int LOGINQUERY = 17;
	// 心跳命令
	public static final int SENDHEARTBEAT = 18;
	// 获取用户信息
	public static final int GETUSERINFO = 19;
	// 设置用户信息
	public static final int SETUSERINFO = 20;
	// 用户头像获取
	public static final int GETUSERPHOTO = 21;
	// 用户头像设置
	public static final int SETUSERPHOTO = 22;
	// 查找用户
	public static final int FINDUSER = 23;
	// 修改用户状态
	public static final int USERSTATUS = 24;
	// 校验用户是否是社会化用户
	public static final int CHECKUSER = 25;
	// 用户资料保存
	public static final int SAVEUSER = 26;
	// 用户签名
	public static final int USERSIGNATURE = 27;
	// 用户邮箱
	public static final int USERMAIL = 28;
	// 更新匿名用户信息
	public static final int ANONYUSERINFO = 29;
	// 匿名用户列表
	public static final int ANONYUSERLIST = 30;
	// 搜索应答
	public static final int SEARCHREPORT = 31;
	// 名片(名片上传,交换好友，获取名片)
	public static final int BUSSINESSCARD = 32;
	// 通知消息(好友共享文件，共享电子画册，好友签名修改)
	public static final int NOTIFMSG = 33;
	// 常用语命令(增量添加获取，整体获取)
	public static final int COMMONINDEX = 34;
	// 匿名聊天
	public static final int ANONYCHAT = 35;
	// 创建/修改群
	public static final int CREATEGROUP = 36;
	// 申请进入群
	public static final int JOINGROUP = 37;
	public static final int UPDATEGROUP = 38;
	// 退出群
	public static final int QUITGROUP = 39;
	// 获取群信息
	public static final int GROUPINFO = 40;
	// 邀请入群
	public static final int INVITEGROUP = 41;
	// 查找群
	public static final int FINDGROUP = 42;
	// 审核加群请求
	public static final int APPROVEGROUP = 43;
	// 修改群
	public static final int MODIFYGROUP = 44;
	// 查询SKE上的聊天记录
	public static final int QUERYHISTMSG = 45;
	// 提交用户信息（autologin时）
	public static final int SENDUSERINFO = 46;
	// 即时通知命令（刷好友列表）
	public static final int INSTANTNOTIFYCMD = 47;
	// chat模块的消息状态
	public static final int CHATMSGSTATE = 48;
	
	/**
	 * One pending reply under timeout watch. appClass is filled from skyReqData.getCommand(), so
	 * removeResponseItem must be given that same value.
	 */
	public static class ResponseItem{
		int appClass;
		int serialNum;
		ISkyMsgDelegate listener;
		/**
		 * Seconds remaining before the listener is told of a timeout; starts at 8.
		 */
		int timeLeft;
	}
	
	/**
	 * Shared by all instances and guarded by locking the list itself, both on the timer thread and
	 * on posting threads.
	 */
	static ArrayList<ResponseItem> responseList = new ArrayList<ResponseItem>();
	
	private static HandlerThread ht =  new HandlerThread("ResponseTimeThread");
	private static final int MSG_SECOND_TIME = 1;
	static{
		// Must run before handler is built below: static initializers run in text order, and
		// getLooper returns null for a thread not yet started.
		ht.start();
	}
	// Counts down pending responses once a second and reports timed-out ones with a null message
	static Handler handler = new Handler(ht.getLooper()) {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_SECOND_TIME:
				synchronized (responseList) {
					// Walks backwards so removing index i does not skip the next item.
					for (int i = responseList.size() - 1; i >= 0; i--) {
						final ResponseItem item = responseList.get(i);
						// An item posted with 8 reaches 0 on the eighth tick, about 8 seconds
						// after the first tick is scheduled.
						-- item.timeLeft;
						if (item.timeLeft <= 0) {
							responseList.remove(i);
							// The listener is called on the main thread, outside the responseList
							// lock.
							mainHandler.post(new Runnable() {
								
								@Override
								public void run() {
									if (item.listener != null) {
										item.listener.onSkyMessageReceive(null);
									}
								}
							});
						}
				}
					
					// Re-arms only while items remain, so the timer stops when the list empties
					// and implMessageRequest restarts it. hasMessages keeps a second tick chain
					// from starting.
					if (responseList.size() > 0 && !hasMessages(MSG_SECOND_TIME)) {
						sendEmptyMessageDelayed(MSG_SECOND_TIME, 1000);
					}
				}
			default:
				break;
			}
		}

	};
	static Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * msgFlag values for the unversioned implMessageRequest: POSTMSG_TIMEOUT posts without a
	 * timeout and POSTMSG_TIME posts with the command id; any other value posts nothing and
	 * returns -1.
	 */
	protected final int POSTMSG_TIMEOUT = 0;
	protected final int POSTMSG_TIME = 1;

	/**
	 * Removes each pending delegate from the agent and sends it a null message on the main thread,
	 * then empties the list so the timer stops on its next tick.
	 */
	public static void ReponseAllListenerOnError(){
		synchronized (responseList) {
			for (final ResponseItem item: responseList) {
				SkyAgentWrapper.getInstance().getSkyAgent().removeDelegate(item.appClass, item.serialNum);
				mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (item.listener != null) {
							item.listener.onSkyMessageReceive(null);
						}
					}
				});
			}
			responseList.clear();
		}
	}

	/**
	 * Removes every matching entry, duplicates included; no listener is notified.
	 */
	public static void removeResponseItem(int serialNum, int appClass) {
		synchronized (responseList) {
			for (int i = responseList.size() - 1; i >=0; i--) {
				ResponseItem item = responseList.get(i);
				if (item.serialNum == serialNum && item.appClass == appClass) {
					responseList.remove(i);
				}
			}
		}
	}

	protected SkyReqDataObj mSkyReqData = null;
	/**
	 * Slots are indexed 0 to MSG_PROTOCOL_COUNT-1, one per protocol a subclass handles.
	 */
	protected ISkyDataListener[] mListener = null;
	protected int[] mSerialNumber = null;
	protected int mAppClass;
	protected int mCommandId;
	
	/**
	 * When false, assembleCallMod leaves the caller info untouched.
	 */
	protected boolean mMonitorNet = false;
	protected int mNetCheck;
	
	public Request(){
		initListener();
	}
	
	public Request(int appclass, int commandId){
		initListener();
		mAppClass = appclass;
		mCommandId = commandId;
	}
	
	protected void initListener(){
		mListener = new ISkyDataListener[MSG_PROTOCOL_COUNT];
		mSerialNumber = new int[MSG_PROTOCOL_COUNT];
	}
	
	protected void checkConnect(){
	}
	
	protected void reconnectIMServer(SkyReqDataObj skyReqData, int appclass, int commandId){
		
	}
	
	public void attachContext(Context context){
		SkyAgentWrapper.getInstance().attachContext(context);
	}

	public boolean getMonitorNet() {
		return mMonitorNet;
	}

	public void setMonitorNet(boolean monitorNet) {
		this.mMonitorNet = monitorNet;
	}
	
	/**
	 * With keyStr {"a","b"} and objs {"x","y"}, the caller name becomes "|x" and "b"+"y" is
	 * appended to the description. Index 0 of keyStr is skipped, objs must be at least as long as
	 * keyStr, and mSkyReqData must already be set.
	 */
	protected void assembleCallMod(RFCCallerInfo callerMod, String keyStr[], String... objs){
		
		if(mMonitorNet){
			//append callerName
			callerMod.setCallerName("|"+objs[0]);
			
			//append callerDescription
			String description = callerMod.getDescription();
			for(int i=1;i<keyStr.length;i++){
				description += keyStr[i];
				description += objs[i];
			}
			callerMod.setDescription(description);
			
			//append appClass & commandId
			callerMod.setAppClass(mSkyReqData.mAppClass);
			callerMod.setCommandId(mSkyReqData.mCommandId);
			//save to request
			mSkyReqData.mRFCCaller = callerMod;
		}
	}
	
	/**
	 * A null receiver returns null before mCommandId is changed. This overload makes this Request
	 * the reply receiver, while the next one uses recver.
	 */
	protected SkyReqDataObj preCheck(ISkyDataListener recver, RFCCallerInfo caller, int class_, int command){
		if(recver == null){
			return null;
		}
		mCommandId = command;
		return this.assembleRequestData(class_,command, caller);

	}
	
	protected SkyReqDataObj preCheck(RFCCallerInfo caller, int class_, int command, ISkyMsgDelegate recver){
		if(recver == null){
			return null;
		}
		mCommandId = command;
		return this.assembleRequestData(class_, command, caller, recver);

	}
	
	protected boolean checkNetwork(){
		if (!SkyAgentWrapper.getInstance().isNetAvailable()) {
			return true;
		}
		
		return true;
	}
	
	protected SkyReqDataObj assembleRequestData(int ClassId, int CommandId, RFCCallerInfo caller) {
		// Body starts null with size 0; implMessageRequest fills both.
		return new SkyReqDataObj(ClassId, CommandId, null, 0, this, caller);
	}
	
	protected SkyReqDataObj assembleRequestData(int ClassId, int CommandId, RFCCallerInfo caller, ISkyMsgDelegate recver) {
		return new SkyReqDataObj(ClassId, CommandId, null, 0, recver, caller);
	}
	
	/**
	 * Serialization exceptions are printed and swallowed, and whatever bytes the stream holds are
	 * still sent.
	 */
	public <T extends ReqMsgData> int implMessageRequest(T vo, SkyReqDataObj skyReqData, int ClassId, int CommandId, int msgFlag) {
		PacketStream stream = new PacketStream();
		try {
			SerializeHelper.serializeIMHeader(stream,(short) 0);
			vo.serialize(stream);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		skyReqData.mBody = stream.getByte();
		skyReqData.mBodySize = skyReqData.mBody.length;
		if (msgFlag == POSTMSG_TIMEOUT) {
			return SkyAgentWrapper.getInstance().postImMessageWithOutTime(skyReqData);
		} else if (POSTMSG_TIME == msgFlag) {
			return SkyAgentWrapper.getInstance().postImMessage(skyReqData, CommandId);
		}

		return -1;
	}
	
	/**
	 * Posts like the overload above and keeps the serial in mSerialNumber[slot], under the agent's
	 * lock, which also delivers replies, so a fast reply finds its slot set.
	 */
	protected <T extends ReqMsgData> int implMessageRequest(int slot, T vo, SkyReqDataObj skyReqData, int ClassId, int CommandId, int msgFlag) {
		synchronized (SkyAgentWrapper.getInstance().getSkyAgent()) {
			// The assignment's value is returned, so callers get the same serial that was stored
			// in the slot.
			return mSerialNumber[slot] = implMessageRequest(vo, skyReqData, ClassId, CommandId, msgFlag);
		}
	}

	/**
	 * The header version comes from the caller, and the message is always posted with
	 * postImMessage and tracked for a timeout.
	 */
	public <T extends ReqMsgData> int implMessageRequest(T vo, SkyReqDataObj skyReqData, short version, int ClassId, int CommandId, int msgFlag) {
		PacketStream stream = new PacketStream();
		try{
			SerializeHelper.serializeIMHeader(stream, version);
			vo.serialize(stream);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		skyReqData.mBody = stream.getByte();
		skyReqData.mBodySize = skyReqData.mBody.length;
		int serialNum;
		// Under the agent's lock, which also delivers replies, so a fast reply finds its
		// response item listed and the chat delegate's serial set.
		synchronized (SkyAgentWrapper.getInstance().getSkyAgent()) {
			serialNum = SkyAgentWrapper.getInstance().postImMessage(skyReqData, CommandId);
			// A serial of zero or less means the post failed: the receiver gets null at once on
			// this thread, and nothing is tracked.
			if (serialNum <=0) {
				skyReqData.mReceiver.onSkyMessageReceive(null);
			}else {
				ResponseItem responseItem = new ResponseItem();
				responseItem.appClass = skyReqData.getCommand();
				responseItem.listener = skyReqData.mReceiver;
				responseItem.serialNum = serialNum;
				responseItem.timeLeft = 8;
				// The chat delegate receives the same command and serial pair that the
				// ResponseItem holds.
				if (skyReqData.mReceiver instanceof ReqChatOperation.SkyDelegateImpl) {
					ReqChatOperation.SkyDelegateImpl IwindDelegateImpl = (ReqChatOperation.SkyDelegateImpl) skyReqData.mReceiver;
					IwindDelegateImpl.setAppclass(skyReqData.getCommand());
					IwindDelegateImpl.setSerialNum(serialNum);
				}
				synchronized (responseList) {
					responseList.add(responseItem);
					// Schedules the first tick only when the timer is idle.
					if (!handler.hasMessages(MSG_SECOND_TIME)) {
						handler.sendEmptyMessageDelayed(MSG_SECOND_TIME,1000);
					}
				}	
			}
		}
		return serialNum;
	}

	/**
	 * The reply's payload for the Response types that read their return code themselves: past
	 * the message and Sky headers and the 16-byte IM header.
	 */
	protected static PacketStream imBody(SkyMessage sky) {
		// The body starts after SkyMessage's header length plus 16 bytes; the length passed is the
		// message length minus that offset.
		int start = SkyMessage.getHeaderLength() + 16;
		return new PacketStream(sky.getSerializedData(), start, sky.getLength() - start, false);
	}

	@Override
	public void onSkyMessageReceive(SkyMessage sky) {
		
	};
	
	public void onSkyError(int errorCode, int serialNum){
		
	}
	
	/**
	 * Sizes the mListener and mSerialNumber arrays, so every slot index must stay below 50.
	 */
	protected static final int MSG_PROTOCOL_COUNT = 50;// 请注意，协议总数更换时，此值需要相应改变
	protected static final int LOGIN_SUCCESS = 1; // 登陆成功
	protected static final int LOGIN_FAILURE = -1; // 登陆失败
}
