package com.jalravo.client;

import com.jalravo.message.SkyMessage;

/** Takes each message that arrives on the connection. */
public interface ISkyMsgAgentWrapper {
	void onSkyMessage(SkyMessage msg);
}
