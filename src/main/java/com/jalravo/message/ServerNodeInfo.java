package com.jalravo.message;

/** A stored server name and address (a row of the server list table). */
public class ServerNodeInfo {
	private String serverName;
	private String serverAddress;

	public ServerNodeInfo() {
	}

	public ServerNodeInfo(String serverName, String serverAddress) {
		this.serverName = serverName;
		this.serverAddress = serverAddress;
	}

	public String getServerName() {
		return serverName;
	}

	public String getServerAddress() {
		return serverAddress;
	}
}
