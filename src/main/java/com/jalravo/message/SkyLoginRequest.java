/*
 * A login request carrying a session id. doMakeRequest sets the command, getBodySize sizes the
 * UTF-8 id plus its length prefix, and serializeBody writes the id into the buffer that
 * SkyMessage.serialize allocated from that size.
 */
package com.jalravo.message;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class SkyLoginRequest extends SkyMessage {

	private String mSessionId;

	public SkyLoginRequest(String sessionId) {
		mSessionId = sessionId;
	}

	public void doMakeRequest() {
		// The base hook runs first so that the command set here is not overwritten.
		super.doMakeRequest();
		setCommand(10485761);
	}

	/**
	 * Creates a fresh request with the same session id and copies the base and extra header state
	 * into it through SkyMessage.clone(Message).
	 */
	public Message clone() {
		SkyLoginRequest loginRequest = new SkyLoginRequest(mSessionId);
		super.clone(loginRequest);

		return loginRequest;
	}

	public boolean serializeBody(byte[] bytes, int start, int len) {

		PacketStream stream = new PacketStream(bytes, start, len, true);

		try {
			stream.writeString(mSessionId);
			stream.writeFinish();
			Log.d("SkyMessage", "serialize body session");
		} catch (IOException exception) {
			return false;
		} finally {
			stream.close();
		}

		return true;
	}

	/**
	 * With a null session id, the size is just the two prefix bytes. Example: "abc" gives 2 + 3 =
	 * 5.
	 */
	public int getBodySize() {
		int sessionLen = 2; // 2 for saving bytes len

		try {
			if (mSessionId != null) {
				sessionLen += mSessionId.getBytes("UTF-8").length;
			}
		} catch (UnsupportedEncodingException exception) {

		}

		return sessionLen;
	}

	public void setSession(String sessionId) {
		mSessionId = sessionId;
	}

}
