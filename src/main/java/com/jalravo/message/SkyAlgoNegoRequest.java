package com.jalravo.message;

/** Asks the server for the compression and encryption to use; the reply is SkyAlgoNegoResponse. */
public class SkyAlgoNegoRequest extends SkyMessage {
	public void doMakeRequest() {
		super.doMakeRequest();
		setCommand(10485764);
	}

	public Message clone() {
		SkyAlgoNegoRequest request = new SkyAlgoNegoRequest();
		super.clone(request);
		return request;
	}
}
