/*
 * Builds group requests under class 1108 (join, find, quit, rename or modify, info lookup,
 * approvals, creation and member updates) and routes replies to the matching caller listener. Each
 * request method stores its listener in a numbered mListener slot, gets a request object from
 * preCheck and returns 0 if that is null; most then hand the slot index, payload and ids to
 * implMessageRequest. Replies are matched by comparing the header serial against mSerialNumber
 * slots, so a listener is reached only when its slot holds the serial the reply carries. The
 * member update instead writes its packet body by hand and posts it directly, recording the serial
 * itself.
 */
package com.jalravo.im.request;

import com.jalravo.client.SkyAgentWrapper;
import com.jalravo.im.msgdata.ReqApproveGroupMsgData;
import com.jalravo.im.msgdata.ReqCommIntStrMsgData;
import com.jalravo.im.msgdata.ReqCreateGroupData;
import com.jalravo.im.msgdata.ReqGroupInfoMsgData;
import com.jalravo.im.msgdata.ReqUpdateMemberData;
import com.jalravo.im.response.Response;
import com.jalravo.im.response.ResponseCreateChatGroup;
import com.jalravo.im.response.ResponseGroupInfo;
import com.jalravo.im.response.ResponseModifyGroup;
import com.jalravo.im.util.SerializeHelper;
import com.jalravo.listener.ISkyDataListener;
import com.jalravo.message.PacketStream;
import com.jalravo.message.RFCCallerInfo;
import com.jalravo.message.SkyCallbackData;
import com.jalravo.message.SkyMessage;
import com.jalravo.message.SkyReqDataObj;

import java.io.IOException;

public class ReqGroupOperation extends Request {
	private static final int GROUP_OPERATION_CLASS = 1108;
	private static final int JOIN_GROUP_COMMAND = 1524;
	private static final int UPDATE_GROUP_COMMAND = 1594;
	private static final int GROUP_INFO_COMMAND = 1509;
	private static final int MODIFY_GROUP_COMMAND = 1597;
	private static final int GROUP_APPROVE_COMMAND = 1520;
	private static final int QUIT_GROUP_COMMAND = 1656;
	private static final int FIND_GROUP_COMMAND = 1595;
	private static final int CREATE_GROUP_COMMAND = 1654;
	private static final int GROUP_APPROVEINVITE_COMMAND = 1520;

	public ReqGroupOperation() {
		super();
	}

	public ReqGroupOperation(int appclass, int commandId) {
		super(appclass, commandId);
	}

	public int reqJoinGroup(int userId, int groupId, String verifyMsg,
			RFCCallerInfo callMod, ISkyDataListener recv) {
		int appclass = GROUP_OPERATION_CLASS;
		int commandId = JOIN_GROUP_COMMAND;
		// The same index 37 names the listener and is passed to implMessageRequest;
		// onSkyMessageReceive reads mSerialNumber[37] to route join replies here.
		mListener[37] = recv;
		SkyReqDataObj skyReq = preCheck(callMod, appclass, commandId, this);
		int nRet = 0;
		if (skyReq != null) {
			nRet = implMessageRequest(37, new ReqCommIntStrMsgData(new int[] {
					userId, groupId }, new String[] { verifyMsg }), skyReq,
					appclass, commandId, 1);
		}
		return nRet;
	}

	/**
	 * Both reqFindGroup overloads send command 1534 under slot 42; this one puts userId and
	 * groupId in the int array and leaves the string array empty.
	 */
	public int reqFindGroup(int userId, int groupId, RFCCallerInfo callMod,
			ISkyDataListener recv) {
		int appclass = GROUP_OPERATION_CLASS;
		int commandId = 1534;
		mListener[42] = recv;
		SkyReqDataObj skyReq = preCheck(callMod, appclass, commandId, this);
		int nRet = 0;
		if (skyReq != null) {
			nRet = implMessageRequest(42, new ReqCommIntStrMsgData(new int[] {
					userId, groupId }, new String[0]), skyReq, appclass,
					commandId, 1);
		}
		return nRet;
	}

	/**
	 * Search by name: the int array holds only userId and the name travels in the string array.
	 */
	public int reqFindGroup(int userId, String groupName,
			RFCCallerInfo callMod, ISkyDataListener recv) {
		int appclass = GROUP_OPERATION_CLASS;
		int commandId = 1534;
		mListener[42] = recv;
		SkyReqDataObj skyReq = preCheck(callMod, appclass, commandId, this);
		int nRet = 0;
		if (skyReq != null) {
			nRet = implMessageRequest(42, new ReqCommIntStrMsgData(
					new int[] { userId }, new String[] { groupName }), skyReq, appclass,
					commandId, 1);
		}
		return nRet;
	}

	public int reqQuitGroup(int userId, int groupId, int newOwnerId,
			RFCCallerInfo callMod, ISkyDataListener recv) {
		int appclass = GROUP_OPERATION_CLASS;
		int commandId = QUIT_GROUP_COMMAND;
		mListener[39] = recv;
		SkyReqDataObj skyReq = preCheck(callMod, appclass, commandId, this);
		int nRet = 0;
		if (skyReq != null) {
			// newOwnerId is sent as the third int, after userId and groupId.
			nRet = implMessageRequest(39, new ReqCommIntStrMsgData(new int[] {
					userId, groupId, newOwnerId }, new String[0]), skyReq,
					appclass, commandId, 1);
		}
		return nRet;
	}

	public int reqModifyGroupName(int userId, int groupId, String groupName,
			int appid, RFCCallerInfo callMod, ISkyDataListener recv) {
		int appclass = GROUP_OPERATION_CLASS;
		int commandId = MODIFY_GROUP_COMMAND;
		// Rename and full modify share MODIFY_GROUP_COMMAND and slot 44, so replies to either
		// reach whichever listener was stored last.
		mListener[44] = recv;
		SkyReqDataObj skyReq = preCheck(callMod, appclass, commandId, this);
		int nRet = 0;
		if (skyReq != null) {
			nRet = implMessageRequest(44, new ReqCommIntStrMsgData(new int[] {
					userId, groupId }, new String[] { groupName }), skyReq,
					appclass, commandId, 1);
		}
		return nRet;
	}

	public int reqModifyGroup(int userId, ReqGroupInfoMsgData reqData,
			int appid, RFCCallerInfo callMod, ISkyDataListener recv) {
		int appclass = GROUP_OPERATION_CLASS;
		int commandId = MODIFY_GROUP_COMMAND;
		mListener[44] = recv;
		SkyReqDataObj skyReq = preCheck(callMod, appclass, commandId, this);
		int nRet = 0;
		if (skyReq != null) {
			nRet = implMessageRequest(44, reqData, skyReq, appclass, commandId,
					1);
		}
		return nRet;
	}

	/**
	 * get user or group information by id.
	 */
	public int reqGroupInfo(ReqGroupInfoMsgData reqData, RFCCallerInfo callMod,
			ISkyDataListener recv) {
		int appclass = GROUP_OPERATION_CLASS;
		// Info lookup sends FIND_GROUP_COMMAND (1595) under slot 40; its reply is parsed as
		// ResponseGroupInfo, the same as find replies in slot 42.
		int commandId = FIND_GROUP_COMMAND;
		mListener[40] = recv;
		SkyReqDataObj skyReq = preCheck(callMod, appclass, commandId, this);
		int nRet = 0;
		if (skyReq == null) {
			return nRet;
		}

		nRet = implMessageRequest(40, reqData, skyReq, appclass, commandId,
				1);
		return nRet;
	}

	public int regGroupApprove(ReqApproveGroupMsgData reqData,
			RFCCallerInfo callMod, ISkyDataListener recv) {
		int appclass = GROUP_OPERATION_CLASS;
		int commandId = GROUP_APPROVE_COMMAND;
		// set requester listener
		mListener[43] = recv;
		SkyReqDataObj skyReq = preCheck(callMod, appclass, commandId, this);
		if (skyReq == null)
			return 0;

		int nRet = implMessageRequest(43, reqData, skyReq, appclass, commandId,
				1);
		return nRet;
	}

	/**
	 * 收到邀请后，确认或拒绝
	 */
	public int regGroupInviteApprove(ReqApproveGroupMsgData reqData,
			RFCCallerInfo callMod, ISkyDataListener recv) {
		int appclass = GROUP_OPERATION_CLASS;
		// Invite approvals use command 1555 and listener slot 41.
		int commandId = 1555;
		// set requester listener
		mListener[41] = recv;
		SkyReqDataObj skyReq = preCheck(callMod, appclass, commandId, this);
		if (skyReq == null) {
			return 0;
		}

		int nRet = implMessageRequest(reqData, skyReq, appclass, commandId,
				1);
		return nRet;
	}

	/**
	 * 创建群组
	 */
	public int regCreateGroup(int ownerId, int[] memberIds, int nMemAppid,
			String groupName, RFCCallerInfo callMod, ISkyDataListener recv) {
		int appclass = GROUP_OPERATION_CLASS;
		int commandId = CREATE_GROUP_COMMAND;
		// set requester listener
		mListener[36] = recv;
		mCommandId = commandId;
		SkyReqDataObj skyReq = preCheck(callMod, appclass, commandId, this);
		if (skyReq == null) {
			return 0;
		}
		// The label fragments, owner id and member appid are handed to assembleCallMod only after
		// preCheck has succeeded.
		final String[] exClassName = { "|创造群", "userId=", "|groupId=" };
		assembleCallMod(callMod, exClassName, Integer.toString(ownerId),
				Integer.toString(nMemAppid));

		// ReqCreateGroupData carries a fixed type byte 6, and the final argument here is 0, where
		// the other calls in this class pass 1.
		return implMessageRequest(36, new ReqCreateGroupData(ownerId,
				memberIds, nMemAppid, (byte) 6, groupName), skyReq, appclass,
				commandId, 0);
	}

	/**
	 * 更新群成员列表
	 */
	public int regUpdateGroupMember(int ownerId,
			ReqUpdateMemberData[] updateList, RFCCallerInfo callMod,
			ISkyDataListener recv) {
		int appclass = GROUP_OPERATION_CLASS;
		int commandId = UPDATE_GROUP_COMMAND;
		mListener[38] = recv;
		SkyReqDataObj skyReq = preCheck(callMod, appclass, commandId, this);
		if (skyReq == null) {
			return 0;
		}

		final String[] exClassName = { "|update group member", "userId=" };
		assembleCallMod(callMod, exClassName, Integer.toString(ownerId));

		// Body layout: IM header with short 0, ownerId as int, a short entry count, then per entry
		// the groupId, the added members and the removed members.
		PacketStream stream = new PacketStream();
		try {
			SerializeHelper.serializeIMHeader(stream, (short) 0);
			stream.writeInt(ownerId);
			if (updateList == null) {
				// A null list still writes a zero count, so the reader always finds the count
				// field after ownerId.
				stream.writeShort((short) 0);
			} else {
				// The count is written as a short taken from the non-null entries of updateList.
				int count = 0;
				for (int i = 0; i < updateList.length; i++) {
					if (updateList[i] != null)
						count++;
				}
				// The count is a short, so it reads back as the true positive number only for at
				// most 32767 non-null entries.
				stream.writeShort((short) count);
				// Example: for {a, null, b} the count written is 2 and only a and b follow, each
				// as groupId, add buffer, remove buffer.
				for (int i = 0; i < updateList.length; i++) {
					if (updateList[i] == null)
						continue;
					stream.writeInt(updateList[i].mGroupId);
					SerializeHelper.serializeIntBuffer(
							updateList[i].mAddMembers, stream);
					SerializeHelper.serializeIntBuffer(
							updateList[i].mRemoveMembers, stream);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		skyReq.mBody = stream.getByte();
		skyReq.mBodySize = skyReq.mBody.length;

		// The post happens while holding the agent's monitor, and the returned serial is stored in
		// slot 38 so the reply is routed to listener 38.
		synchronized (SkyAgentWrapper.getInstance().getSkyAgent()) {
			return mSerialNumber[38] = SkyAgentWrapper.getInstance().postImMessageWithOutTime(
					skyReq);
		}
	}

	@Override
	public void onSkyMessageReceive(SkyMessage sky) {
		SkyCallbackData callBackdata = new SkyCallbackData();
		// A null message or a serial of -1 is dropped before any slot comparison.
		if (sky == null || sky.getSkyHeader().getSerialNum() == -1) {
			return;
		}

		// Branches are tested in order, so a serial equal to several slots goes to the first
		// branch that matches it.
		int retSerialNumber = sky.getSkyHeader().getSerialNum();
		// Join, quit, member-update and approve replies all parse as a plain Response; each goes
		// to the listener of the slot whose serial it carries.
		if (retSerialNumber == mSerialNumber[37]
				|| retSerialNumber == mSerialNumber[39]
				|| retSerialNumber == mSerialNumber[38]
				|| retSerialNumber == mSerialNumber[43]) {
			Response res = new Response();
			res.deserialize(sky.getSerializedData(), sky.getLength());
			callBackdata.setData(res.getResult());
			callBackdata.setSerialNumber(sky.getSkyHeader().getSerialNum());
			// Picks the first matching slot in the same order as the test: a serial equal to
			// mSerialNumber[39] but not [37] yields 39, and one matched only by slot 43 falls
			// through to 43.
			int slot = retSerialNumber == mSerialNumber[37] ? 37
					: retSerialNumber == mSerialNumber[39] ? 39
					: retSerialNumber == mSerialNumber[38] ? 38 : 43;
			if (mListener[slot] != null) {
				mListener[slot].OnSkyCallback(callBackdata);
			}
		} else if (retSerialNumber == mSerialNumber[42]
				|| mSerialNumber[40] == retSerialNumber) {
			// Group-info and find replies are deserialized from the whole message rather than from
			// offset 16.
			ResponseGroupInfo infoRes = new ResponseGroupInfo();
			infoRes.deserialize(sky.getSerializedData(), sky.getLength());
			callBackdata.setData(infoRes.getResult());
			callBackdata.setSerialNumber(sky.getSkyHeader().getSerialNum());

			int slot = retSerialNumber == mSerialNumber[42] ? 42 : 40;
			if (mListener[slot] != null) {
				mListener[slot].OnSkyCallback(callBackdata);
			}
		} else if (retSerialNumber == mSerialNumber[36]) {
			ResponseCreateChatGroup creatRes = new ResponseCreateChatGroup();
			creatRes.deserialize(sky.getSerializedData(), sky.getLength());
			// The create result is appended to the callback's existing data list rather than set
			// with setData as the other branches do.
			callBackdata.getData().add(creatRes.getResult());
			callBackdata.setSerialNumber(sky.getSkyHeader().getSerialNum());

			if (mListener[36] != null) {
				mListener[36]
						.OnSkyCallback(callBackdata);
			}
		} else if (retSerialNumber == mSerialNumber[44]) {
			ResponseModifyGroup modifyRes = new ResponseModifyGroup();

			// Modify replies are parsed from imBody(sky) rather than from the full serialized data
			// and length.
			modifyRes.deserialize(imBody(sky));
			callBackdata.setData(modifyRes.getResult());

			callBackdata.setSerialNumber(sky.getSkyHeader().getSerialNum());

			if (mListener[44] != null) {
				mListener[44]
						.OnSkyCallback(callBackdata);
			}
		}
	}
}
