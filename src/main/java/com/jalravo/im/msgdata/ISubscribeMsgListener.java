/*
 * Receives pushed messages by kind, plus status changes and an int kick-out state.
 */
package com.jalravo.im.msgdata;

public interface ISubscribeMsgListener
{
	public void onSubGroupChatMsgReceive(GroupSendMsgData sendImfo);
	public void onSubSingleChatMsgReceive(SendMessageData sendImfo);
	public void onSubAsynSystemMsgReceive(AsynSysMsgData sendImfo);
	public void onSubSystemMsgReceive(SysMsgData sendImfo);
	public void onStatusChange(byte status);
        public void beKitOut(int kitOutState);
	
}
