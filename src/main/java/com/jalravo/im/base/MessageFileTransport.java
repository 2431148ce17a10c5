/*
 * Uploads one message file through FileTransport and, for voice content, then sends the voice
 * message through IMRequestManager, acting as listener for both the upload and the send reply. The
 * outcome sets the row msgId to finished or error, in the single-chat table when chatType is 1 and
 * in the group table otherwise. Listeners are then told on MessageManager's main handler: every
 * entry in globalResponseList and the optional per-call response get chatType, msgId and the
 * return code, or -1 without a reply. An upload error is routed through OnSkyCallback(null) to
 * reach the same error path.
 */
package com.jalravo.im.base;

import android.util.Log;

import com.jalravo.im.MessageManager;
import com.jalravo.im.cache.MessageDatabase;
import com.jalravo.im.fileserver.FileTransport;
import com.jalravo.im.fileserver.IFileTransListener;
import com.jalravo.im.request.IMRequestManager;
import com.jalravo.im.response.ResponseSendMsg;
import com.jalravo.listener.ISkyDataListener;
import com.jalravo.message.RFCCallerInfo;
import com.jalravo.message.SkyCallbackData;

import java.io.File;
import java.text.ParseException;

public class MessageFileTransport implements IFileTransListener, ISkyDataListener{

	private MessageManager.OnSendMessageResponse response;

	private long toId;
	
	private String fileName;
	
	private long msgId;
	
	private int contentType;
	
	private int chatType;
	
	private long bookId;
	
	private int voiceDuration;
	
	public void setResponse(MessageManager.OnSendMessageResponse response){
		this.response = response;
	}

	public int getVoiceDuration() {
		return voiceDuration;
	}

	public void setVoiceDuration(int voiceDuration) {
		this.voiceDuration = voiceDuration;
	}

	/**
	 * msgType is kept as chatType, where 1 selects the single-chat table and any other value the
	 * group table; groupId is kept as bookId.
	 */
	public MessageFileTransport(long targetId, int messageContentType, String fileName, long msgId, int msgType, long groupId, int voiceDuration){
		this.toId = targetId;
		this.contentType = messageContentType;
		this.fileName = fileName;
		this.msgId = msgId;
		this.chatType = msgType;
		this.bookId = groupId;
		this.voiceDuration = voiceDuration;
	}
	
	public void transport(){
		// User and target ids are narrowed to int by the casts, so values outside int range are
		// not sent intact.
		long sendId = UserManager.Instance().getImUserId(); 
		File file = new File(fileName);
		// File.length is 0 when the file does not exist.
		long length = file.length();
		FileTransport.requestUpLoadFile((int)sendId, new int[]{(int)toId}, fileName, (int)length, "", file, this);
	}
	
	@Override
	public void onStart(int totalLength, String filaName, String taskTag) {
	}

	@Override
	public void onPrograss(int progress, String filaName, String taskTag) {
	}

	@Override
	public void onEnd(String filaName, String taskTag) {
		// For any content type other than 9 nothing further happens here, so status and listeners
		// are left unchanged.
		Log.d("IMTag", "send voice file and msgId:"+msgId+"--- success");
		long sendId = UserManager.Instance().getImUserId(); 
		// voice content: send the voice message once the file is uploaded
		if (contentType == 9){
			File file = new File(filaName);
			Log.d("SkyMessage", getClass().getSimpleName() 
					+ ": load finish " +  filaName + "  onEnd");
			Log.d("SkyMessage", getClass().getSimpleName() + ":" + taskTag);
			
			// Passes the upload's taskTag, and this as data listener, so the server's reply comes
			// back to OnSkyCallback.
			IMRequestManager.getInstance().reqSendVoiceMsg((int) sendId, (int) toId, bookId, chatType,
					UserManager.Instance().getImUserId(), file.length(), voiceDuration, taskTag, null, 
					new RFCCallerInfo("MessageFileTransport"), this);
		}
	}

	@Override
	public void onError(int e, String errMsg, String filaName, String taskTag) {
		Log.d("IMTag", "send voice file and msgId:"+msgId+"--- error");
		
		if (chatType == 1){
			MessageDatabase.Instance().getSingleMessageTable().
			updateTimeAndStatus(System.currentTimeMillis(), MessageManager.MSG_STATUS_ERROR, msgId, "");
		}else{
			MessageDatabase.Instance().getGroupMessageTable().
			updateTimeAndStatus(System.currentTimeMillis(), MessageManager.MSG_STATUS_ERROR, msgId, "");
		}
		
		OnSkyCallback(null);
	}

	@Override
	public void OnSkyCallback(SkyCallbackData data) {
		// A reply needs at least one data item; the first is cast to ResponseSendMsg.
		if (data != null && data.getData() != null && data.getData().size() > 0) {

			final ResponseSendMsg msg = (ResponseSendMsg) data.getData().get(0);
			Log.d("SkyMessage", getClass().getSimpleName() + msg.getReturnString());
			Log.d("IMTag", "OnSkyCallback::returnStr " + msg.getReturnString() + "," + "msgId:" + msgId);
			// Return code 0 counts as success.
			if (msg != null && msg.getReturnCode() == 0) {
				// If the send time fails to parse, the local time is recorded as finished and
				// listeners are still notified with the return code.
				long time = System.currentTimeMillis();
				try {
					time = MessageManager.Format.parse(msg.getSendMsgTime()).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (chatType == 1){
					// The success row also stores the message tag from the reply.
					MessageDatabase.Instance().getSingleMessageTable().
					updateTimeAndStatus(time, MessageManager.MSG_STATUS_FINISH, msgId, msg.getMsgTag());
				}else{
					MessageDatabase.Instance().getGroupMessageTable().
					updateTimeAndStatus(time, MessageManager.MSG_STATUS_FINISH, msgId, msg.getMsgTag());
				}
			}else{
				if (chatType == 1){
					MessageDatabase.Instance().getSingleMessageTable().
					updateTimeAndStatus(System.currentTimeMillis(), MessageManager.MSG_STATUS_ERROR, msgId, "");
				}else{
					MessageDatabase.Instance().getGroupMessageTable().
					updateTimeAndStatus(System.currentTimeMillis(), MessageManager.MSG_STATUS_ERROR, msgId, "");
				}
			}

			// Posted to the main handler so listeners run on the main thread, where
			// globalResponseList is read.
			MessageManager.Instance().getMainHandler().post(new Runnable() {

				@Override
				public void run() {
					int code = -1;
					if (msg != null){
						code = msg.getReturnCode();
					}
					for (MessageManager.OnSendMessageResponse global : MessageManager.Instance().globalResponseList){
						global.onMessageResponse(chatType, msgId, code);
					}
					if (response != null)
						response.onMessageResponse(chatType, msgId, code);
				}
			});
		}else{
			// No reply data, including the call from onError, marks the message as error and
			// reports -1.
			if (chatType == 1){
				MessageDatabase.Instance().getSingleMessageTable().
				updateTimeAndStatus(System.currentTimeMillis(), MessageManager.MSG_STATUS_ERROR, msgId, "");
			}else{
				MessageDatabase.Instance().getGroupMessageTable().
				updateTimeAndStatus(System.currentTimeMillis(), MessageManager.MSG_STATUS_ERROR, msgId, "");
			}
			MessageManager.Instance().getMainHandler().post(new Runnable() {
				
				@Override
				public void run() {
					int code = -1;
					for (MessageManager.OnSendMessageResponse global : MessageManager.Instance().globalResponseList){
						global.onMessageResponse(chatType, msgId, code);
					}
					if (response != null)
						response.onMessageResponse(chatType, msgId, code);
					
				}
			});
		}
	}
}
