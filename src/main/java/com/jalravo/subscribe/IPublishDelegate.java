package com.jalravo.subscribe;

import com.jalravo.message.PacketStream;

/** Receives the pushed data of a subscribed topic. */
public interface IPublishDelegate {
	void onPublish(PacketStream publishInfo);
}
