package com.jalravo.listener;

/** Also told when the request failed or timed out. */
public interface ISkyDataListenerEx extends ISkyDataListener {
	void OnSkyError(int errCode, int serialNum);
}
