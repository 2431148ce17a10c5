package com.jalravo.listener;

import com.jalravo.message.SkyCallbackData;

/** Receives the parsed reply of an IM request. */
public interface ISkyDataListener {
	void OnSkyCallback(SkyCallbackData data);
}
