package com.jalravo.im.msgdata;

/**
 * An asynchronous result pushed by the server: return code and text, client code and the user
 * info version.
 */
public class AsynSysMsgData
{
	public int retCode;
	public String retMsg;
	public String clientCode;
	public int userInfoVersion;
	
	public AsynSysMsgData()
	{
	}
	
	public AsynSysMsgData(int retCode, String retMsg, String clientCode, int userInfoVersion)
	{
		this.retCode = retCode;
		this.retMsg = retMsg;
		this.clientCode = clientCode;
		this.userInfoVersion = userInfoVersion;
	}
}
