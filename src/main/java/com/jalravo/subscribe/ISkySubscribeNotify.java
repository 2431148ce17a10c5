package com.jalravo.subscribe;

/** Sends the collected subscriptions to the server when signalled. */
public interface ISkySubscribeNotify {
	void sendSubscribeSignal(ComplexReturnAssist assist);

	boolean subscribeForServer(ComplexReturnAssist assist);
}
