/*
 * Builds friend requests under application class 1108 (confirm, add, find, edit and blacklist
 * edits) and hands their replies back to callers. Each request method stores the caller's listener
 * in a fixed mListener slot, asks preCheck for a request object, and passes the payload to
 * implMessageRequest. A null from preCheck ends the call with 0 and nothing is sent.
 * onSkyMessageReceive picks the reply parser and listener slot from this instance's mCommandId,
 * not from anything carried in the reply, so the instance's command id must match the request
 * whose reply arrives.
 */
package com.jalravo.im.request;

import com.jalravo.im.msgdata.ReqAddFriendConfMsgData;
import com.jalravo.im.msgdata.ReqAddFriendSendMsgData;
import com.jalravo.im.msgdata.ReqBlackList;
import com.jalravo.im.msgdata.ReqCommIntMsgData;
import com.jalravo.im.msgdata.ReqEditFriend;
import com.jalravo.im.response.Response;
import com.jalravo.im.response.ResponseFindFriend;
import com.jalravo.listener.ISkyDataListener;
import com.jalravo.message.PacketStream;
import com.jalravo.message.RFCCallerInfo;
import com.jalravo.message.SkyCallbackData;
import com.jalravo.message.SkyMessage;
import com.jalravo.message.SkyReqDataObj;

public class ReqFriendOperation extends Request {

	/**
	 * These command ids double as switch labels in onSkyMessageReceive: add has its own parse
	 * path, while confirm, find and edit share one.
	 */
	private static final int ADD_FRIEND_COMMAND = 1507;
	private static final int CONFIRM_FRIEND_COMMAND = 1509;
	private static final int EDIT_FRIEND_COMMAND = 1569;
	private static final int FIND_FRIEND_COMMAND = 1586;

	public ReqFriendOperation() {
		super();
	}

	public ReqFriendOperation(int appclass, int commandId) {
		super(appclass, commandId);
	}

	public int reqAddFriendConfirm(ReqAddFriendConfMsgData reqData,
			RFCCallerInfo callMod, ISkyDataListener recv) {
		int appclass = 1108;
		int commandId = CONFIRM_FRIEND_COMMAND;
		// The listener is stored before preCheck runs, so slot 9 is overwritten even when preCheck
		// returns null and nothing is sent.
		mListener[9] = recv;
		SkyReqDataObj skyReq = preCheck(callMod, appclass, commandId, this);
		if (skyReq == null) {
			return 0;
		}

		int nRet = implMessageRequest(reqData, skyReq, appclass, commandId,
				1);
		return nRet;
	}

	/************************* 发送好友添加 *************************/
	int reqAddFriendSender(ReqAddFriendSendMsgData reqData,
			RFCCallerInfo callMod, ISkyDataListener recv) {
		int appclass = 1108;
		int commandId = ADD_FRIEND_COMMAND;
		// Slot 8 is the one onSkyMessageReceive calls for ADD_FRIEND_COMMAND replies.
		mListener[8] = recv;
		SkyReqDataObj skyReq = preCheck(callMod, appclass, commandId, this);
		if (skyReq == null) {
			return 0;
		}

		int nRet = implMessageRequest(reqData, skyReq, appclass, commandId,
				1);
		return nRet;
	}

	/************************* 发现好友 ****************************/
	int reqFindFriend(int userId, int[] propertyList, RFCCallerInfo callMod,
			ISkyDataListener recv) {
		int appclass = 1108;
		int commandId = FIND_FRIEND_COMMAND;
		mListener[10] = recv;
		SkyReqDataObj skyReq = preCheck(callMod, appclass, commandId, this);
		if (skyReq == null) {
			return 0;
		}

		// userId and propertyList are wrapped together in one ReqCommIntMsgData as the request
		// body.
		int nRet = implMessageRequest(new ReqCommIntMsgData(userId,
				propertyList), skyReq, appclass, commandId,
				1);

		return nRet;
	}

	/************************** 编辑好友信息 **************************/
	int reqEditFriend(ReqEditFriend reqData, RFCCallerInfo callMod,
			ISkyDataListener recv) {
		int appclass = 1108;
		int commandId = EDIT_FRIEND_COMMAND;
		mListener[11] = recv;
		SkyReqDataObj skyReq = preCheck(callMod, appclass, commandId, this);
		if (skyReq == null) {
			return 0;
		}

		int nRet = implMessageRequest(reqData, skyReq, appclass, commandId,
				1);
		return nRet;
	}

	/**
	 * Single-target form: wraps blackId in a one-element array and delegates, so both overloads
	 * share slot 12 and command 1511.
	 */
	int reqEditBlacklist(int userId, int blackId, byte opera,
			RFCCallerInfo callMod, ISkyDataListener recv) {
		return reqEditBlacklist(userId, new int[] { blackId }, opera, callMod,
				recv);
	}

	/************************** 编辑黑名单 **************************/
	int reqEditBlacklist(int userId, int[] blackId, byte opera,
			RFCCallerInfo callMod, ISkyDataListener recv) {
		int appclass = 1108;
		// Command 1511 has no case in onSkyMessageReceive, so an instance carrying it reaches the
		// default branch and no listener is called.
		int commandId = 1511;
		mListener[12] = recv;
		SkyReqDataObj skyReq = preCheck(callMod, appclass, commandId, this);
		if (skyReq == null) {
			return 0;
		}

		int nRet = implMessageRequest(new ReqBlackList(userId, blackId, opera),
				skyReq, appclass, commandId,
				1);
		return nRet;
	}

	/**
	 * Builds a ReqEditFriend for one target with operation byte 2 and sends it through the
	 * ReqEditFriend overload, reusing slot 11.
	 */
	public int reqEditFriend(int userId, int targetId, RFCCallerInfo callerMod,
			ISkyDataListener recv) {
		return reqEditFriend(new ReqEditFriend(userId,
				new int[] { targetId }, (byte) 2), callerMod, recv);
	}

	@Override
	public void onSkyMessageReceive(SkyMessage sky) {
		SkyCallbackData callBackdata = new SkyCallbackData();
		// A null message or a header serial of -1 returns before any parsing or listener call.
		if (sky == null || sky.getSkyHeader().getSerialNum() == -1) {
			return;
		}
		switch (mCommandId) {
		case ADD_FRIEND_COMMAND: {
			ResponseFindFriend findRsp = new ResponseFindFriend();
			// The add-friend reply is parsed as a ResponseFindFriend from imBody(sky), while the
			// other three commands parse the full serialized data with its length.
			findRsp.deserialize(imBody(sky));
			callBackdata.setData(findRsp.getResult());
			callBackdata.setSerialNumber(sky.getSkyHeader().getSerialNum());
			mListener[8].OnSkyCallback(callBackdata);
		}
			break;
		case CONFIRM_FRIEND_COMMAND:// 确认好友回应
		case FIND_FRIEND_COMMAND: // 查找好友回应
		case EDIT_FRIEND_COMMAND: {// 编辑好友回应
			Response res = new Response();
			res.deserialize(sky.getSerializedData(), sky.getLength());
			callBackdata.setData(res.getResult());
			callBackdata.setSerialNumber(sky.getSkyHeader().getSerialNum());
			// Each command's listener sits in its own slot: 9 confirm, 10 find, 11 edit.
			mListener[mCommandId == CONFIRM_FRIEND_COMMAND ? 9
					: mCommandId == FIND_FRIEND_COMMAND ? 10 : 11].OnSkyCallback(callBackdata);
		}
			break;

		default:
			break;
		}

	}

}
