/*
 * Builds user-related IM requests and routes their replies back to callers. The requests cover
 * photo get and set, status, user info, search, receive checks, signature, anonymous users and
 * mail. Each request method stores the caller's listener in a fixed slot of the inherited
 * mListener array and runs preCheck. It then either hands a message-data object and the same slot
 * number to implMessageRequest, or serializes the body itself and posts it through
 * SkyAgentWrapper, storing the serial in mSerialNumber at that slot. onSkyMessageReceive compares
 * a reply's serial number with those mSerialNumber entries to pick the response parser and the
 * listener. A new request on a slot replaces the listener that earlier requests on that slot were
 * waiting on.
 */
package com.jalravo.im.request;

import android.util.Base64;

import com.jalravo.client.SkyAgentWrapper;
import com.jalravo.im.msgdata.ChatMsgData;
import com.jalravo.im.msgdata.ReqAddFriendConfMsgData;
import com.jalravo.im.msgdata.ReqAnonyUserInfoData;
import com.jalravo.im.msgdata.ReqCommByteMsgData;
import com.jalravo.im.msgdata.ReqCommIntStrMsgData;
import com.jalravo.im.msgdata.ReqEditFriend;
import com.jalravo.im.msgdata.ReqEditSignatureData;
import com.jalravo.im.msgdata.ReqUserMailData;
import com.jalravo.im.msgdata.UserInfoData;
import com.jalravo.im.response.ReponseAnonyUserObject;
import com.jalravo.im.response.Response;
import com.jalravo.im.response.ResponseAnonyUserInfo;
import com.jalravo.im.response.ResponseUserInfo;
import com.jalravo.im.response.ResponseUserPhoto;
import com.jalravo.im.response.ResponseUserStatus;
import com.jalravo.im.util.SerializeHelper;
import com.jalravo.im.util.SkinHelper;
import com.jalravo.listener.ISkyDataListener;
import com.jalravo.message.PacketStream;
import com.jalravo.message.RFCCallerInfo;
import com.jalravo.message.SkyCallbackData;
import com.jalravo.message.SkyMessage;
import com.jalravo.message.SkyReqDataObj;
import com.jalravo.util.GlobalStaticData;

import java.io.IOException;

/**
 * 用户信息操作
 */
public class ReqUserOperation extends Request{
	
	/**
	 * reqGetUserPhoto, reqSetUserPhoto and reqUserStatus declare local variables with these names
	 * that shadow the fields. The local in reqUserStatus is 0x060e, not 0x063a, so only
	 * GETUSER_COMMAND is actually read from this group.
	 */
	private static final int GETUSER_COMMAND = 0x0639;				//获取用户信息
	private static final int SEARCH_USER_COMMAND = 0x062f;          //查找用户
	private static final int USERSTATUS_COMMAND = 0x063a;           //用户状态信息
	private static final int SETUSER_PHOTO_COMMAND = 0x0645;         //修改用户头像
	private static final int GETUSER_PHOTO_COMMAND = 0x0646;         //获取用户头像
	
	/**
	 * Both anonymous-user requests send these ids with application class 1110, whereas most other
	 * requests here use 1108.
	 */
	private static final int ANONY_USERLIST_COMMAND = 0x06d7;       //获取匿名用户列表
	private static final int ANONY_USERINFO_COMMAND = 0x06d8;       //获取匿名用户信息
	
	private static final int GROUP_APPROVEINVITE_COMMAND = 1520;
	private static final int GROUP_APPROVE_COMMAND = 1520;
	private static final int GROUP_INFO_COMMAND = 1509;
	private static final int MODIFY_GROUP_COMMAND = 1597;
	
	/**
	 * functionMainVersion and functionSubVersion open the text attachment built in
	 * reqSendIMUserInfo.
	 */
	private static String voiceMainVersion = "1.2.1";
	private static String voiceSubVersion = "1.0";
	private static String functionMainVersion = "1.2.1";
	private static String functionSubVersion = "1.0";
	private static String picMainVersion = "1.2.1";
	private static String picSubVersion = "1.0";
	
    public ReqUserOperation() {}
	
	public ReqUserOperation(int appclass, int commandId) 
	{
		super(appclass, commandId);
		
	}
	/**
	 * 获取用户头像
	 */
	public int reqGetUserPhoto(int userId, RFCCallerInfo callMod, ISkyDataListener recv)
	{
        // The body is the int pair {own id from SkinHelper.myselfUserId, userId}. The reply is
        // parsed as ResponseUserPhoto and delivered to slot 21.
        int YC_CLASS = 1108;
		int GETUSER_PHOTO_COMMAND = 0x0646; 
		
		int serial = 0;
		// The listener is stored before preCheck runs, so a refused request still replaces
		// whatever listener slot 21 held.
		mListener[21] = recv;

		SkyReqDataObj req = preCheck(recv, callMod, YC_CLASS, GETUSER_PHOTO_COMMAND);
		// A return of 0 means preCheck refused and nothing was posted.
		if (req == null)
			return serial;

		serial = implMessageRequest(21, new ReqCommIntStrMsgData(new int[]{SkinHelper.myselfUserId,userId}), req, YC_CLASS, GETUSER_PHOTO_COMMAND, 1);

		return serial;
	}
	/**
	 * 获取用户头像
	 */
	public int reqGetUserPhoto(ReqAddFriendConfMsgData reqData,RFCCallerInfo callMod,ISkyDataListener recv){
		// Shares slot 21 and the command with the int overload. A reply to either request goes to
		// whichever listener was stored last.
		int YC_CLASS = 1108;
		int GETUSER_PHOTO_COMMAND = 0x0646; 
		
		int serial = 0;
		mListener[21] = recv;

		SkyReqDataObj req = preCheck(recv, callMod, YC_CLASS, GETUSER_PHOTO_COMMAND);
		if (req == null)
			return serial;

		serial = implMessageRequest(21, reqData, req, YC_CLASS, GETUSER_PHOTO_COMMAND, 1);
		return serial;
	}
	/**
	 * 设置用户头像
	 */
	public int reqSetUserPhoto(ReqAddFriendConfMsgData reqData,RFCCallerInfo callMod,ISkyDataListener recv){
		// Slot 22 replies are parsed as a plain Response, together with slots 27, 28 and 46.
		int YC_CLASS = 1108;
		int SETUSER_PHOTO_COMMAND = 0x0645; 
		
		int serial = 0;
		mListener[22] = recv;

		SkyReqDataObj req = preCheck(recv, callMod, YC_CLASS, SETUSER_PHOTO_COMMAND);
		if (req == null)
			return serial;

		serial = implMessageRequest(22, reqData, req, YC_CLASS, SETUSER_PHOTO_COMMAND, 1);
		return serial;
	}
	/**
	 * 发送用户状态
	 * @param userId 用户id
	 * @param status 状态信息
	 */
	public int reqUserStatus( int userId,  Byte status,RFCCallerInfo callMod,ISkyDataListener recv){
		// Unlike most methods here, this one serializes the body itself and posts it directly
		// instead of calling implMessageRequest.
		int YC_CLASS = 1108;
		int USERSTATUS_COMMAND = 0x060e;
		
		int serial = 0;
		mListener[24] = recv;

		SkyReqDataObj req = preCheck(recv, callMod, YC_CLASS, USERSTATUS_COMMAND);
		if (req == null)
			return serial;
		PacketStream stream = new PacketStream();
		try {
			// Body layout in order: IM header tagged 0x03, userId, a null string, the device id,
			// the status byte, a constant 0x02, then the device id again.
			SerializeHelper.serializeIMHeader(stream, (short)0x03);
			stream.writeInt(userId);
			SerializeHelper.serializeString(null, stream);
			SerializeHelper.serializeString(GlobalStaticData.deviceID, stream);
			// status is a boxed Byte, so a null status throws NullPointerException on unboxing.
			// That exception is caught below, and whatever was written before it is still posted.
			stream.writeByte(status);
			stream.writeByte((byte)0x02);
			SerializeHelper.serializeString(GlobalStaticData.deviceID, stream);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The body is taken after the try block, so a partially written stream is sent as is.
		req.mBody = stream.getByte();
		req.mBodySize = req.mBody.length;
		
		// The post is synchronized on the agent object. The serial is kept in mSerialNumber[24],
		// where onSkyMessageReceive looks for the ResponseUserStatus reply.
		synchronized (SkyAgentWrapper.getInstance().getSkyAgent()) {
			return mSerialNumber[24] = SkyAgentWrapper.getInstance().postImMessage(req,USERSTATUS_COMMAND);
		}
	
	}
	/**
	 * 获取用户信息
	 */
	public int reqUserInfo(int userId, byte[] propertyList, RFCCallerInfo callMod, ISkyDataListener recv)
	{
		int YC_CLASS = 1108;
		// The overload taking ReqAnonyUserInfoData sends the same id but uses slot 19 instead of
		// 20.
		
		int serial = 0;
		mListener[20] = recv;

		SkyReqDataObj req = preCheck(recv, callMod, YC_CLASS, GETUSER_COMMAND);
		if (req == null)
			return serial;

		// The reply is parsed as ResponseUserInfo, the same parser used for slots 19 and 23.
		serial = implMessageRequest(20, new ReqCommByteMsgData(userId, propertyList), req, YC_CLASS, GETUSER_COMMAND, 1);

		return serial;
	}
	/**
	 * 发送用户信息
	 * @param sendId 发送者id
	 * @param recvId 接收者id
	 * @param type  发送的service Id类
	 * @param originalSendId 原始发送者id
	 * @param item 会话
	 * @param userInfo 用户信息
	 */
	public int reqSendIMUserInfo(int sendId,int recvId, int type,int originalSendId,ChatMsgData item, UserInfoData userInfo,RFCCallerInfo callMod, ISkyDataListener recv){
		// Posts a user-info card as an IM message with class 0x0457 and command 0x0708. The
		// listener and serial live in slot 46.
		int YC_CLASS = 0x0457;
		int USERINFO_COMMAND = 0x0708;
		int serial = 0;
		mListener[46] = recv;
		SkyReqDataObj req = preCheck(recv, callMod, YC_CLASS, USERINFO_COMMAND);
		if (req == null)
			return serial;
		
		PacketStream stream = new PacketStream();
		try {
			final String spliteChar = "|";
			SerializeHelper.serializeIMHeader(stream, (short)0x03);
			stream.writeInt(sendId);
			SerializeHelper.serializeIntBuffer(new int[]{recvId}, stream);
			stream.writeByte((byte) type);
			stream.writeByte((byte)0x01);

			// 0x0a is concatenated as the int 10. For originalSendId 5 the header becomes
			// "1.2.1|10|1.0|5|".
			String topMsg = functionMainVersion + spliteChar + 0x0a + spliteChar + functionSubVersion + spliteChar+ originalSendId + spliteChar;
			//用户信息对象封装
			//1.版本号，2.userId,3.用户名,4.邮件别名,5.头像,6.公司信息
			String manageMsg = "0"+spliteChar+userInfo.getUserId()+spliteChar+
			(userInfo.getName()==null?"":new String(Base64.encode(userInfo.getName().toString().getBytes("UTF-8"), Base64.DEFAULT))) +spliteChar+
			(userInfo.getMailAlias()==null?"":new String(Base64.encode(userInfo.getMailAlias().toString().getBytes("UTF-8"), Base64.DEFAULT) ))+spliteChar+
			(userInfo.getPotraitData()==null?"":new String(Base64.encode(userInfo.getPotraitData().toString().getBytes("UTF-8"), Base64.DEFAULT)))+spliteChar+
			(userInfo.getCompanyInfo()==null?"":new String(Base64.encode(userInfo.getCompanyInfo().toString().getBytes("UTF-8"), Base64.DEFAULT)));
			// manageMsg is "0", the user id, then the name, mail alias, portrait (via toString)
			// and company info, each UTF-8 then Base64 or empty when null. Base64 output never
			// contains "|", so the separator stays unambiguous. Base64.DEFAULT does add line
			// breaks, including a trailing one. Only manageMsg, without the version header, is
			// stored on the chat item.
			item.setAttachMsg(manageMsg);
			// The length prefix counts chars. For user 7 with every optional field null, manageMsg
			// is "0|7||||" (7 chars), so bottomMsg is "7|0|7||||". Everything here is ASCII, so
			// the char count also equals the byte count.
			String bottomMsg = manageMsg.length()+spliteChar+manageMsg;
			String attachMsg = topMsg+bottomMsg;
			stream.writeString(attachMsg);
			// The attachment is followed by the bytes 0x01 and 0x02 and the device id, mirroring
			// the status request's tail.
			stream.writeByte((byte)0x01);
			stream.writeByte((byte)0x02);
			SerializeHelper.serializeString(GlobalStaticData.deviceID, stream);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		req.mBody = stream.getByte();
		req.mBodySize = req.mBody.length;
		synchronized (SkyAgentWrapper.getInstance().getSkyAgent()) {
			// The serial goes into slot 46 so the reply can be matched and parsed as a plain
			// Response.
			return mSerialNumber[46] = SkyAgentWrapper.getInstance().postImMessage(req,USERINFO_COMMAND);
		}
	}
	/**
	 * 获取用户信息
	 */
	public int reqUserInfo(ReqAnonyUserInfoData reqData, RFCCallerInfo callMod, ISkyDataListener recv)
	{
		// The reply is parsed as ResponseUserInfo, like slot 20, but is delivered to the slot 19
		// listener.
		int YC_CLASS = 1108;
		
		int serial = 0;
		mListener[19] = recv;

		SkyReqDataObj req = preCheck(recv, callMod, YC_CLASS, GETUSER_COMMAND);
		if (req == null)
			return serial;

		serial = implMessageRequest(19, reqData, req, YC_CLASS, GETUSER_COMMAND, 1);

		return serial;
	}
	
	/**
	 * 查找一个用户
	 */
	int reqFindUser(ReqEditFriend reqData, RFCCallerInfo callMod, ISkyDataListener recv)
	{
		// The command sent is the local 0x0621, not the SEARCH_USER_COMMAND field. Replies reach
		// slot 23 through the ResponseUserInfo branch.
		int SERCYH_USER_COMMAND = 0x0621; 
        int YC_CLASS = 1108;
		
		int serial = 0;
		mListener[23] = recv;

		SkyReqDataObj req = preCheck(recv, callMod, YC_CLASS, SERCYH_USER_COMMAND);
		if (req == null)
			return serial;

		serial = implMessageRequest(23, reqData, req, YC_CLASS, SERCYH_USER_COMMAND, 1);

		return serial;
	}
	
	/**
	 * 查询用户是否接收消息 
	 */
	int reqCheckUserRecvInfo(int userId, RFCCallerInfo callMod, ISkyDataListener recv)
	{
		// Uses application class 1007 and passes 0 as the final implMessageRequest argument, where
		// the user-info requests pass 1.
		int YC_CLASS = 1007;
		int CHECKUSERRCV_COMMAND = 0x05d8; 
		
		int serial = 0;
		mListener[25] = recv;

		SkyReqDataObj req = preCheck(recv, callMod, YC_CLASS, CHECKUSERRCV_COMMAND);
		if (req == null)
			return serial;

		// The int list carries only userId, paired with a fixed string key.
		serial = implMessageRequest(25, new ReqCommIntStrMsgData(new int[]{userId}, new String[]{"SH_BU9_STOCK_IWIND"}), req, YC_CLASS, CHECKUSERRCV_COMMAND, 0);

		return serial;
	}
	
	/**
	 * 解析计算用户是否接收消息值
	 */
	int reqSaveCheckUserRecvInfo(ReqEditFriend reqData, RFCCallerInfo callMod, ISkyDataListener recv)
	{
		int YC_CLASS = 1007;
		int SAVECHECKRCV_COMMAND = 0x05d9; 
		
		int serial = 0;
		mListener[26] = recv;

		SkyReqDataObj req = preCheck(recv, callMod, YC_CLASS, SAVECHECKRCV_COMMAND);
		if (req == null)
			return serial;

		serial = implMessageRequest(26, reqData, req, YC_CLASS, SAVECHECKRCV_COMMAND, 0);

		return serial;
	}
	
	/**
	 * 更新用户签名
	 */
	public int reqUserSignature(int userId, String signature, RFCCallerInfo callMod, ISkyDataListener recv)
	{
        int YC_CLASS = 1108;
		int SIGNATURE_COMMAND = 0x0638; 
		
		int serial = 0;
		mListener[27] = recv;

		SkyReqDataObj req = preCheck(recv, callMod, YC_CLASS, SIGNATURE_COMMAND);
		if (req == null)
			return serial;

		assembleCallMod(callMod, new String[]{"|user signature information", "userId=", "|signature="}, Integer.toString(userId), signature);

		
		// The signature is sent with type byte 2 in slot 27. Its reply is parsed as a plain
		// Response.
		ReqEditSignatureData signatureData = new ReqEditSignatureData(userId, (byte) 2, signature);
		serial = implMessageRequest(27, signatureData, req, YC_CLASS, SIGNATURE_COMMAND, 0);
		

		return serial;
	}
	
	/**
	 * 获取匿名用户信息
	 */
	public int reqAnonyUserInfo(int userId, int version, byte[] propIdList, 
	    int[] userIdList, byte userIdType, byte infoType, RFCCallerInfo callMod, ISkyDataListener recv)
	{
        // Builds a ReqAnonyUserInfoData from all six values. The reply in slot 29 is parsed as
        // ResponseAnonyUserInfo from the full serialized data.
        int YC_CLASS = 1110;
		
		int serial = 0;
		mListener[29] = recv;

		SkyReqDataObj req = preCheck(recv, callMod, YC_CLASS, ANONY_USERINFO_COMMAND);
		if (req == null)
			return serial;

		assembleCallMod(callMod, new String[]{"|anony user info", "userId=", "|infoType="}, Integer.toString(userId), Integer.toString(infoType));

		serial = implMessageRequest(29, new ReqAnonyUserInfoData(userId, version, 
		    propIdList, userIdList, userIdType, infoType), req, YC_CLASS, ANONY_USERINFO_COMMAND, 0);

		return serial;
	}
	
	/**
	 * 返回匿名用户列表
	 */
	public int reqAnonyUserList(int userId, RFCCallerInfo callMod, ISkyDataListener recv)
	{
        // The body is just {userId}. The slot 30 reply is parsed as ReponseAnonyUserObject from
        // the full serialized data.
        int YC_CLASS = 1110;
		
		int serial = 0;
		mListener[30] = recv;

		SkyReqDataObj req = preCheck(recv, callMod, YC_CLASS, ANONY_USERLIST_COMMAND);
		if (req == null)
			return serial;

		assembleCallMod(callMod, new String[]{"|anony user information list", "userId="}, Integer.toString(userId));

		serial = implMessageRequest(30, new ReqCommIntStrMsgData(new int[]{userId}), req, YC_CLASS, ANONY_USERLIST_COMMAND, 0);

		return serial;
	}
	
	/**
	 * 返回用户邮箱信息
	 */
	public int reqUserMailInfo(int userCrmId, RFCCallerInfo callMod, ISkyDataListener recv)
	{
        int YC_CLASS = 1108;
        int USER_MAIL_COMMAND = 0x0627; 
		
		int serial = 0;
		mListener[28] = recv;

		SkyReqDataObj req = preCheck(recv, callMod, YC_CLASS, USER_MAIL_COMMAND);
		if (req == null)
			return serial;

		assembleCallMod(callMod, new String[]{"|user mail info", "userCrmId="}, Integer.toString(userCrmId));

		// Slot 28 replies are parsed as a plain Response.
		serial = implMessageRequest(28, new ReqUserMailData(userCrmId), req, YC_CLASS, USER_MAIL_COMMAND, 1);

		return serial;
	}
	
	/**
	 * A null message or serial -1 is ignored. Otherwise the branches are tested in order, so if
	 * two slots held the same serial, the earlier branch would take the reply.
	 */
	@Override
	public void onSkyMessageReceive(SkyMessage sky) {
		SkyCallbackData data = new SkyCallbackData();
		if (sky != null && sky.getSkyHeader().getSerialNum() != -1) {
			
			int retSerialNumber = sky.getSkyHeader().getSerialNum();
			if (retSerialNumber == mSerialNumber[21]) {
				ResponseUserPhoto userObj = new ResponseUserPhoto();
				// Photo, user-info and status replies are parsed from imBody(sky). The Response
				// and anonymous-user branches instead pass the whole serialized data with its
				// length.
				userObj.deserialize(imBody(sky));
				data.setData(userObj.getResult());
				data.setSerialNumber(sky.getSkyHeader().getSerialNum());
				if (mListener[21] != null) {
					mListener[21].OnSkyCallback(data);
				}
			}else if(retSerialNumber == mSerialNumber[22] || retSerialNumber == mSerialNumber[27]
					|| retSerialNumber == mSerialNumber[28] || retSerialNumber == mSerialNumber[46]){
				Response response = new Response();
				response.deserialize(sky.getSerializedData(), sky.getLength());
				data.setData(response.getResult());
				data.setSerialNumber(sky.getSkyHeader().getSerialNum());
				// Recovers the matching slot by repeating the comparisons in the same order as the
				// condition. It falls to 46 only when 22, 27 and 28 did not match.
				int slot = retSerialNumber == mSerialNumber[22] ? 22 : retSerialNumber == mSerialNumber[27] ? 27
						: retSerialNumber == mSerialNumber[28] ? 28 : 46;
				if (mListener[slot] != null) {
					mListener[slot].OnSkyCallback(data);
				}
			}else if (retSerialNumber == mSerialNumber[19] || retSerialNumber == mSerialNumber[20]
					|| retSerialNumber == mSerialNumber[23]) {
				ResponseUserInfo userObj = new ResponseUserInfo();
				userObj.deserialize(imBody(sky));
				data.setData(userObj.getResult());
				data.setSerialNumber(sky.getSkyHeader().getSerialNum());
				// Same technique: 23 is chosen only when neither slot 19 nor slot 20 matched.
				int slot = retSerialNumber == mSerialNumber[19] ? 19 : retSerialNumber == mSerialNumber[20] ? 20 : 23;
				if (mListener[slot] != null) {
					mListener[slot].OnSkyCallback(data);
				}
			}else if (retSerialNumber == mSerialNumber[24]){
				ResponseUserStatus userObj = new ResponseUserStatus();
				userObj.deserialize(imBody(sky));
				data.setData(userObj.getResult());
				data.setSerialNumber(sky.getSkyHeader().getSerialNum());
				if (mListener[24] != null) {
					mListener[24].OnSkyCallback(data);
				}
			}else if (retSerialNumber == mSerialNumber[30]) {
				ReponseAnonyUserObject userObj = new ReponseAnonyUserObject();
				userObj.deserialize(sky.getSerializedData(), sky.getLength());
				data.setData(userObj.getResult());
				data.setSerialNumber(sky.getSkyHeader().getSerialNum());
				if (mListener[30] != null) {
					mListener[30].OnSkyCallback(data);
				}
			}else if (retSerialNumber == mSerialNumber[29]) {
				ResponseAnonyUserInfo userObj = new ResponseAnonyUserInfo();
				userObj.deserialize(sky.getSerializedData(), sky.getLength());
				// Adds the single result to the list returned by getData, rather than replacing
				// the data as the other branches do.
				data.getData().add(userObj.getResult());
				data.setSerialNumber(sky.getSkyHeader().getSerialNum());
				if (mListener[29] != null) {
					mListener[29].OnSkyCallback(data);
				}
			} 
		}
		
	}

}
