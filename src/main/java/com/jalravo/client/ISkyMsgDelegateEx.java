package com.jalravo.client;

/** A reply receiver that is also told when its request failed or timed out. */
public interface ISkyMsgDelegateEx extends ISkyMsgDelegate {
	void onSkyError(int errorCode, int serialNum);
}
