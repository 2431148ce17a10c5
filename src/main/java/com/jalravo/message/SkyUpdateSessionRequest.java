/*
 * Request that sends a session id, an agent IP and a user type as one JSON string. getBodySize
 * builds the JSON object and serializeBody writes it, so getBodySize has to run first or the json
 * field is still null.
 */
package com.jalravo.message;

import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SkyUpdateSessionRequest extends SkyMessage {
	//  请求体: {"os":1, "userType":int, "params":{"sessionID":"", "IP":""}}
	private JSONObject json = null;


	private String mSessionId;
	private String mAgentIp;
	private int mUserType;

	public SkyUpdateSessionRequest() {
		this.mSessionId = "";
		this.mAgentIp = "";
		this.mUserType = 0;
	}

	public SkyUpdateSessionRequest(String id, String ip, int type) {
		this.mSessionId = id;
		this.mAgentIp = ip;
		this.mUserType = type;
	}

	@Override
	public void doMakeRequest() {
		super.doMakeRequest();
		// The command is 1003 in the bits above bit 20 plus 0xCA in the low bits.
		setCommand(((1003 << 20) + 0xCA));
	}

	@Override
	public Message clone() {
		SkyUpdateSessionRequest msg = new SkyUpdateSessionRequest(mSessionId, mAgentIp, mUserType);
		super.clone(msg);

		return msg;
	}

	public void setSessionId(String id) {
		this.mSessionId = id;
	}

	public void setAgentIp(String ip) {
		this.mAgentIp = ip;
	}

	public void setUserType(int type) {
		this.mUserType = type;
	}

	@Override
	public boolean serializeBody(byte[] buf, int offset, int size) {
		boolean ret = true;
		PacketStream pstream = new PacketStream(buf, offset, size, true);
		try {
			// Writes the JSON built by the latest getBodySize call, so setter changes made after
			// that call are not sent.
			pstream.writeString(json.toString());

			pstream.writeFinish();
		} catch (IOException e) {
			e.printStackTrace();
			ret = false;
		} finally {
			pstream.close();
		}

		return ret;
	}

	@Override
	public int getBodySize() {
		json = new JSONObject();

		try {
			json.put("os", 1);
			json.put("userType", mUserType);
			JSONObject Params = new JSONObject();
			Params.put("sessionID", mSessionId);
			Params.put("IP", mAgentIp);
			json.put("params", Params);
			int len = 0;
			// string length
			len += 2;
			// Counts the UTF-16 characters of the JSON text, plus the 2-byte length prefix added
			// above.
			len += json.toString().length();


			Log.d("SkyMessage", "update Session");
			return len;
		} catch (JSONException e) {
			e.printStackTrace();

		}
		// Reached only on a JSONException, and returns the size of whatever keys were put before
		// the failure.
		return json.toString().length() + 2;
	}

}
