package com.jalravo.message;

/** Keep-alive request with no body; the server answers with the same command. */
public class SkyHeartBeatRequest extends SkyMessage {
	public void doMakeRequest() {
		super.doMakeRequest();
		setCommand(10485921);
	}

	public Message clone() {
		SkyHeartBeatRequest request = new SkyHeartBeatRequest();
		super.clone(request);
		return request;
	}
}
