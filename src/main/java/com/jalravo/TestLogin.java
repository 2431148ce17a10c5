/*
 * Connects through SkyAgentWrapper and waits until the connection is up. It then terminates the
 * agent, sets it up again and waits for a second connection, printing a line after each wait.
 */
package com.jalravo;

import android.content.Context;

import com.jalravo.client.SkyAgentWrapper;

public class TestLogin {
	
	/**
	 * Address, port and login set on the wrapper before each connection round.
	 */
	private String mAddr = "203.0.113.10";
	private int mPort = 443;
	private String mName = "tester@mail.example";
	private String mPassword = "LRemupVVmGUYInbdUFyvRA==";
	
	void setup(){
		
	}
	
	void teardown(){
		
	}
	
	void testConnection(Context context){
		SkyAgentWrapper.getInstance().attachContext(context);
		SkyAgentWrapper.getInstance().setIpAndPort(mAddr, mPort);
		SkyAgentWrapper.getInstance().setNameAndPassword(mName, mPassword);
		boolean isConnect = false;
			// Polls the connection every two seconds until it is up.
			while(!(isConnect = SkyAgentWrapper.getInstance().isConnect())){
				
				try {
					// An interrupted sleep is only logged, and polling goes on with no limit on
					// attempts.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		
		System.out.println("connect success");
		if(isConnect){
			// Tears the agent down, then repeats the setup in the first round's order: context,
			// address and port, then login.
			SkyAgentWrapper.getInstance().termininate();
			SkyAgentWrapper.getInstance().initSkyClient(context);
			SkyAgentWrapper.getInstance().attachContext(context);
			SkyAgentWrapper.getInstance().setIpAndPort(mAddr, mPort);
			SkyAgentWrapper.getInstance().setNameAndPassword(mName, mPassword);
			isConnect = false;
				while(!(isConnect = SkyAgentWrapper.getInstance().isConnect())){
					
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
		}
		System.out.println("reconnect success");
	}
	
	
}
