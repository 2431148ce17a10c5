/*
 * Callbacks for connection lifecycle stages (connect, failure, disconnect, reconnect), plus two
 * session-update notices that pass the SkyAgent.
 */
package com.jalravo.client;

public interface ISkyAgentMonitor {
	
	void agentStartConnect();
	
	void agentConnected();
	
	void agentConnectFailed();
	
	void agentDisconnect();
	
	void agentReconnect();
	
	void agentReconnected();
	
	void agentReconnectFailed();
	
	void agentOnUpdateSession(final SkyAgent skyAgent);
	
	void agentWillUpdateSession(final SkyAgent skyAgent);
}
