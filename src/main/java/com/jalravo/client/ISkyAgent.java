/*
 * Declares the client agent contract: logging in by address, port and user name, reconnecting,
 * closing, sending SkyMessage values, registering delegates keyed by command id, and creating
 * publishers and subscribers.
 */
package com.jalravo.client;

import com.jalravo.message.SkyMessage;
import com.jalravo.subscribe.ComplexReturnAssist;
import com.jalravo.subscribe.IPublisher;
import com.jalravo.subscribe.ISubscriber;

public interface ISkyAgent {
	
	int sessionLogin(String ip, int port, String userName);
	
	int authLogin(String ip, int port, String userName, String password, boolean isOksjb);
	
	int autoReconnectSkyServer();
	
	boolean isLogin();

	void closeConnect();
	
	void terminate();
	
	/**
	 * Unlike postMessage, this takes a timeout and returns a SkyMessage rather than an int.
	 */
	SkyMessage sendMessage(SkyMessage message, long timeout);
	
	int postMessage(SkyMessage message);
	
	void addDelegate(SkyDelegate skyDelegate);
	
	SkyDelegate removeDelegate(int commandId);
	
	boolean subscribeForServer(ComplexReturnAssist assist);
	
	int newSubscriber(byte priority);
	
	IPublisher newPublisher();
	
	ISubscriber getSubscriber(int subscribeId);
}
