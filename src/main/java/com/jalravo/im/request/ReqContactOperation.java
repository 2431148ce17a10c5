/*
 * Sends two contact requests: a confirmation reply to friend requests (appclass 1108, command
 * 1602, index 13) and a recent-contact list query (appclass 1113, command 1852, index 14). Replies
 * are routed to the listener stored at the index whose serial matches.
 */
package com.jalravo.im.request;

import com.jalravo.im.msgdata.ReqAddContactData;
import com.jalravo.im.msgdata.ReqCommIntStrMsgData;
import com.jalravo.im.response.Response;
import com.jalravo.listener.ISkyDataListener;
import com.jalravo.message.RFCCallerInfo;
import com.jalravo.message.SkyCallbackData;
import com.jalravo.message.SkyMessage;
import com.jalravo.message.SkyReqDataObj;

import java.util.ArrayList;

public class ReqContactOperation extends Request {
	
	public ReqContactOperation(){
		super();
	}
	
	public ReqContactOperation(int appclass,int commandId){
		super(appclass,commandId);
	}
	
	
	/**
	 * 请求回复添加好友关系的请求
	 */
	public int reqAddContactConfirm(int sendId,int rspType,ArrayList<Object> friendId,RFCCallerInfo callerInfo,ISkyDataListener resultHandler){
		
		int appclass = 1108;
		int command = 1602;
		mListener[13] = resultHandler;
		
		SkyReqDataObj reqObj = preCheck(callerInfo, appclass, command, this);
		// When preCheck returns null this class returns 0, where the chat sends return -1.
		if(reqObj == null) return 0;
		assembleCallMod(callerInfo, new String[]{"|contact confirm",
			"userId=", "|clientId="}, Integer.toString(sendId),Integer.toString(rspType));
		
		int type = 1;
		// 13 is passed as the first argument, the same index used for the listener; the byte 2 and
		// rspType go into the ReqAddContactData.
		return implMessageRequest(13, new ReqAddContactData(sendId, (byte)2,rspType,friendId), reqObj, appclass, command, type);
	}
	
	/**
	 * 请求最近联系人列表
	 */
	public int reqRecentContactList(int userId,RFCCallerInfo callerInfo,ISkyDataListener resultHandler){
		
		int appclass = 1113;
		int command = 1852;
		mListener[14] = resultHandler;
		
		SkyReqDataObj reqObj = preCheck(callerInfo, appclass, command, this);
		if(reqObj == null) return 0;
		assembleCallMod(callerInfo, new String[]{"|recent contact list",
			"userId="}, Integer.toString(userId));
		
		int type = 1;
		return implMessageRequest(14, new ReqCommIntStrMsgData(new int[]{userId}), reqObj, appclass, command, type);
	}

	/**
	 * Hands each reply to the listener of the slot whose serial it carries.
	 */
	@Override
	public void onSkyMessageReceive(SkyMessage sky) {
		if (sky == null || sky.getSkyHeader().getSerialNum() == -1) {
			return;
		}
		int serial = sky.getSkyHeader().getSerialNum();
		// Index 13 is tested before 14, so a serial stored in both goes to 13; a serial in
		// neither, or an index without a listener, is dropped.
		int slot = serial == mSerialNumber[13] ? 13 : serial == mSerialNumber[14] ? 14 : -1;
		if (slot < 0 || mListener[slot] == null) {
			return;
		}
		Response res = new Response();
		res.deserialize(sky.getSerializedData(), sky.getLength());
		SkyCallbackData callBackdata = new SkyCallbackData();
		// The listener receives the decoded Response's result together with the reply serial.
		callBackdata.setData(res.getResult());
		callBackdata.setSerialNumber(serial);
		mListener[slot].OnSkyCallback(callBackdata);
	}

}
