/*
 * Holds one call record as plain mutable state; of its fields, only the caller name and the
 * description can be read back, while the others are set and kept.
 */
package com.jalravo.message;

/** Describes one network call for the monitor list: what it was, its size, serial, time and server. */
public class RFCCallerInfo {
	private String callerName;
	private int packetSize;
	private int serialNumber;
	private String currentTime;
	private String server;
	/**
	 * Starts empty rather than null, so getDescription returns a string even when setDescription
	 * was never called.
	 */
	private String description = "";
	private int appClass;
	private int commandId;

	public RFCCallerInfo() {
	}

	/**
	 * Leaves every other field at its default: the numbers 0, the server and time null.
	 */
	public RFCCallerInfo(String callerName) {
		this.callerName = callerName;
	}

	public String getCallerName() {
		return callerName;
	}

	public void setCallerName(String callerName) {
		this.callerName = callerName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAppClass(int appClass) {
		this.appClass = appClass;
	}

	public void setCommandId(int commandId) {
		this.commandId = commandId;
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
