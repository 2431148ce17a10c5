package com.jalravo.message;

/** A request kept while the connection is down, to be posted again later. */
public class MessageSendCache {
	private SkyReqDataObj reqDataObj;
	private int reqCommand;
	private int reqTimeOut;

	public SkyReqDataObj getReqDataObj() {
		return reqDataObj;
	}

	public void setReqDataObj(SkyReqDataObj reqDataObj) {
		this.reqDataObj = reqDataObj;
	}

	public int getReqCommand() {
		return reqCommand;
	}

	public void setReqCommand(int reqCommand) {
		this.reqCommand = reqCommand;
	}

	public void setReqTimeOut(int reqTimeOut) {
		this.reqTimeOut = reqTimeOut;
	}
}
