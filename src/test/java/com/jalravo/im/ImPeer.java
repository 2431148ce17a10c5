package com.jalravo.im;

import com.jalravo.BaseJsonRequest;
import com.jalravo.client.SkyAgent;
import com.jalravo.im.msgdata.ReqChatMsgData;
import com.jalravo.im.msgdata.ReqCommIntStrMsgData;
import com.jalravo.im.msgdata.SendMessageData;
import com.jalravo.im.request.ImLoginRequest;
import com.jalravo.im.response.ImLoginResponse;
import com.jalravo.im.response.ResponseOfflineMsg;
import com.jalravo.im.response.ResponseSendMsg;
import com.jalravo.im.util.SerializeHelper;
import com.jalravo.loginmode.PhoneAuthenticodeRequest;
import com.jalravo.message.PacketStream;
import com.jalravo.message.SkyMessage;
import com.jalravo.message.SkyRequestMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * A second user on a connection of its own (its own SkyAgent, beside the app's singleton), built
 * from the client's classes: it logs in by code, logs in to IM and sends chat text.
 */
public final class ImPeer {
	final SkyAgent agent = new SkyAgent();
	public final int userId;

	public ImPeer(StandInServer server, String phone) {
		if (agent.connect("127.0.0.1", server.port()) != 0) {
			throw new IllegalStateException("no connection");
		}
		PhoneAuthenticodeRequest code = new PhoneAuthenticodeRequest();
		code.params.phoneNumber = phone;
		json(1005, 602, code);
		com.jalravo.loginmode.LoginRequest login = new com.jalravo.loginmode.LoginRequest();
		login.params.phoneNumber = phone;
		login.params.verifyCodeMD5 = server.codeFor(phone);
		json(1005, 604, login);
		userId = server.userIdFor(phone);
		ImLoginResponse im = new ImLoginResponse();
		SkyMessage reply = agent.sendMessage(
				new ImLoginRequest("im" + userId, server.imPasswordFor("im" + userId), userId), 6000);
		if (!im.deserialize(reply.getSerializedData(), reply.getLength()) || im.getRetCode() != 0) {
			throw new IllegalStateException("IM login refused");
		}
	}

	/** Sends a JSON request on this user's connection; returns the reply's JSON text. */
	public String json(int appClass, int cmdId, Object request) {
		SkyMessage reply = agent.sendMessage(new BaseJsonRequest(appClass, cmdId, request), 6000);
		byte[] data = reply.getSerializedData();
		int len = ((data[48] & 0xff) << 8) | (data[49] & 0xff);
		return new String(data, 50, len, StandardCharsets.UTF_8);
	}

	/** Sends text to a user (chatType 1) or a group (2); returns the server's return code. */
	public int send(int to, int chatType, String text) throws Exception {
		PacketStream stream = new PacketStream();
		SerializeHelper.serializeIMHeader(stream, (short) 3);
		new ReqChatMsgData(userId, new int[] { to }, (byte) chatType, text, 7L).serialize(stream);
		byte[] body = stream.getByte();
		SkyMessage reply = agent.sendMessage(
				new SkyRequestMessage((1111 << 20) + 1800, 1800, body.length, body, false), 6000);
		ResponseSendMsg res = new ResponseSendMsg();
		res.deserialize(reply.getSerializedData(), reply.getLength());
		return res.getReturnCode();
	}

	/** The texts waiting for this user (its offline read, 1111/1801), oldest first. */
	public List<String> inbox() throws Exception {
		PacketStream stream = new PacketStream();
		SerializeHelper.serializeIMHeader(stream, (short) 1);
		new ReqCommIntStrMsgData(new int[] { userId }, new String[] {}).serialize(stream);
		byte[] body = stream.getByte();
		SkyMessage reply = agent.sendMessage(
				new SkyRequestMessage((1111 << 20) + 1801, 1801, body.length, body, false), 6000);
		ResponseOfflineMsg res = new ResponseOfflineMsg();
		res.deserialize(reply.getSerializedData(), reply.getLength());
		List<String> texts = new ArrayList<String>();
		if (res.getOfflineMsgItem() != null) {
			for (SendMessageData m : res.getOfflineMsgItem()) {
				texts.add(m.getMessageBody().getChatMsg().trim());
			}
		}
		return texts;
	}
}
