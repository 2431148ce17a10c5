package com.jalravo.client;

import com.jalravo.message.SkyMessage;

/** Receives the reply to a posted request. */
public interface ISkyMsgDelegate {
	void onSkyMessageReceive(SkyMessage msg);
}
