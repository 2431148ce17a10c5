package com.jalravo.message;

/** Describes one network call for the monitor list: what it was, its size, serial, time and server. */
public class RFCCallerInfo {
	private String callerName;
	private int packetSize;
	private int serialNumber;
	private String currentTime;
	private String server;

	public RFCCallerInfo() {
	}

	public RFCCallerInfo(String callerName) {
		this.callerName = callerName;
	}

	public String getCallerName() {
		return callerName;
	}

	public void setPacketSize(int packetSize) {
		this.packetSize = packetSize;
	}

	public void setSerialNumber(int serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

	public void setServer(String server) {
		this.server = server;
	}
}
