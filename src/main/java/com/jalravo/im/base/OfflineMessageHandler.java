/*
 * Requests the current IM user's offline messages and replays each one through
 * MessageSubscribeManager, as though it had just arrived by subscription.
 */
package com.jalravo.im.base;

import com.jalravo.im.msgdata.GroupSendMsgData;
import com.jalravo.im.msgdata.SendMessageData;
import com.jalravo.im.request.IMRequestManager;
import com.jalravo.im.response.ResponseOfflineMsg;
import com.jalravo.listener.ISkyDataListener;
import com.jalravo.message.RFCCallerInfo;
import com.jalravo.message.SkyCallbackData;

public class OfflineMessageHandler {
	public void reqOfflineMessage() {
		int userId = UserManager.Instance().getImUserId();
		IMRequestManager.getInstance().reqOfflineMsgRead(
				userId, new RFCCallerInfo("MessageManager"),
				new OfflineMsgCallback());
	}
	
	private class OfflineMsgCallback implements ISkyDataListener {

		@Override
		public void OnSkyCallback(SkyCallbackData data) {
			// Only the first item of the callback data is read, and an empty result or a response
			// without items ends with nothing replayed.
			if(data == null || data.getData().size() <= 0) return ;
			ResponseOfflineMsg response = (ResponseOfflineMsg) data.getData().get(0);
			if(response == null || response.getOfflineMsgItem() == null) return ;
			SendMessageData[] messageDataList = response.getOfflineMsgItem();
			for(SendMessageData messageData : messageDataList) {
				// Group messages sit in the same SendMessageData array, so they are checked first
				// and sent to the group handler; all others go to the single handler.
				if(messageData instanceof GroupSendMsgData){
			    	GroupSendMsgData gsd = (GroupSendMsgData)messageData;
			    	MessageSubscribeManager.Instance().onSubGroupChatMsgReceive(gsd);
				} else {
			    	MessageSubscribeManager.Instance().onSubSingleChatMsgReceive(messageData);
				}
			}
		}
		
	}

}
