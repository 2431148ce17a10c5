package com.jalravo.message;

import java.util.ArrayList;
import java.util.List;

/** A parsed reply handed to a data listener: its objects and the serial of the request. */
public class SkyCallbackData {
	private List data = new ArrayList();
	private int serialNumber;

	public List getData() {
		return data;
	}

	public void setData(List data) {
		this.data = data;
	}

	public int getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(int serialNumber) {
		this.serialNumber = serialNumber;
	}
}
