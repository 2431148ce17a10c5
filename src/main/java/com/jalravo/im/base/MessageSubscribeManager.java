/*
 * Turns pushed chat messages into rows for the local single and group message tables and hands
 * them to MessageManager. One eagerly built instance registers itself with ReqSubscribeMng as the
 * subscribe listener, so incoming messages arrive at onSubSingleChatMsgReceive or
 * onSubGroupChatMsgReceive. Each runs one converter and passes the result to the matching receive
 * method. Picture and voice payloads are written to files through MessageFileManager along the
 * way, and the row keeps the file name in its text. The subscribe methods send group and single
 * chat subscriptions through the same ReqSubscribeMng.
 */
package com.jalravo.im.base;

import android.util.Log;

import com.jalravo.client.SkyAgentWrapper;
import com.jalravo.im.MessageManager;
import com.jalravo.im.cache.GroupMessageTable;
import com.jalravo.im.cache.SingleMessageTable;
import com.jalravo.im.msgdata.AsynSysMsgData;
import com.jalravo.im.msgdata.GroupSendMsgData;
import com.jalravo.im.msgdata.ISubscribeMsgListener;
import com.jalravo.im.msgdata.SendMessageData;
import com.jalravo.im.msgdata.SysMsgData;
import com.jalravo.im.request.ReqSubscribeMng;

import java.text.ParseException;
import java.util.UUID;

public class MessageSubscribeManager implements ISubscribeMsgListener {
	
	/**
	 * Built when the class is initialised, so the listener registration in the constructor happens
	 * once, on first use of Instance().
	 */
	private static MessageSubscribeManager instance = new MessageSubscribeManager(); 
	
	public static MessageSubscribeManager Instance()
	{
		return instance;
	}
    
	private MessageSubscribeManager() {
		// The client is handed over only if the agent already exists when the singleton is built,
		// but the listener below is registered either way.
		if(SkyAgentWrapper.getInstance().getSkyAgent() != null) {
			ReqSubscribeMng.getInstance().setSkyClient(SkyAgentWrapper.getInstance().getSkyAgent());
		}
		ReqSubscribeMng.getInstance().setSubSingleChatMsgListener(this);
	}
	
	/**
	 * Builds an incoming one-to-one row addressed to the current IM user, copying sender and tag,
	 * parsing the send time, and filling text, book id and data1 according to body type. Body
	 * types with no case keep only their type, and their text is left unset.
	 */
	private SingleMessageTable.SingleMessage convertToSingleMessage(SendMessageData messageInfo){
		SingleMessageTable.SingleMessage message = new SingleMessageTable.SingleMessage();
		message.setFromId(messageInfo.getSendId());
		message.setToId(UserManager.Instance().getImUserId());
		message.setStatus(1);
		message.setMsgTag(messageInfo.getMsgTag());
		
		Log.d("SkyMessage", messageInfo.getSendTime());

		// If MessageManager.Format cannot parse the send time, the stack trace is printed and the
		// time stays unset, but the rest of the row is still built.
		try {
			long time = MessageManager.Format.parse(messageInfo.getSendTime()).getTime();
			message.setTime(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    
	    message.setType(messageInfo.getMessageBody().getBodyType());
	    switch (messageInfo.getMessageBody().getBodyType())
	    {
	        case 0://IM_CHAT
	        case 4:
	            message.setText(messageInfo.getMessageBody().getChatMsg());
	            message.setBookId(messageInfo.getMessageBody().getChatData().getBookId());
	            break;
	        case 1: //Picture
	        {
	            byte[] pic = messageInfo.getMessageBody().getPictureData().getMessage();
	            
	            // A missing or empty picture payload leaves text unset. With a non-blank tag, the
	            // bytes are saved as a small picture under that tag and the cloud flag is 1.
	            // Otherwise a random UUID names a big picture file and the flag is 0.
	            if (pic != null && pic.length > 0)
	            {
	                String tag = messageInfo.getMessageBody().getPictureData().getTag();
	                if (tag != null && tag.trim().length() > 0)
	                {
	                	MessageFileManager.Instance().saveSmallPicFile(pic, tag);
	                	message.setText(tag);
	                	message.setExistFileInCloud(1);
	                }
	                else
	                {
	                	String id = UUID.randomUUID().toString();
	                	MessageFileManager.Instance().saveBigPicFile(pic, id);
	                	message.setText(id);
	                	message.setExistFileInCloud(0);
	                }
	            }
	        }
	        break;
	            case 9://VoiceData
            {
	            byte[] mp = messageInfo.getMessageBody().getVoiceData().getMessage();
	            message.setBookId(messageInfo.getMessageBody().getVoiceData().getBookId());
	            // Voice bytes are saved to a file named by a fresh UUID, with cloud flag 0.
	            // Without bytes, only a non-blank tag is stored, with flag 1. In both branches the
	            // duration is narrowed to int and kept as text in data1, so a time of 12 becomes
	            // "12".
	            if(mp != null && mp.length > 0){
	            	String id = UUID.randomUUID().toString();
	            	MessageFileManager.Instance().saveVoiceFile(mp, id);
	            	message.setText(id);
	            	long tm = messageInfo.getMessageBody().getVoiceData().getTime();
	            	int i = (int) tm;
	            	message.setData1(String.valueOf(i));
	            	message.setExistFileInCloud(0);
	            }
	            else{
	            	 String tag = messageInfo.getMessageBody().getVoiceData().getTag();
	            	 long tm = messageInfo.getMessageBody().getVoiceData().getTime();
	            	 int i = (int) tm;
	            	 message.setData1(String.valueOf(i));
	            	 if(tag != null && tag.trim().length() > 0){
	                    message.setText(tag);
	                    message.setExistFileInCloud(1);
	            	 }
	            }
            }
	            break;
	        case 12:
	            message.setText(messageInfo.getMessageBody().getChatMsg());
	            message.setBookId(messageInfo.getMessageBody().getChatData().getBookId());
	            break;
	
	    }
	     return message;
	}
	
	/**
	 * Follows the same steps as convertToSingleMessage, but the receiver id becomes the group id
	 * and no message tag or book id is copied. In the voice case, data1 is set only when bytes are
	 * present.
	 */
	private GroupMessageTable.GroupMessage convertGroupMessage(SendMessageData messageInfo){
		GroupMessageTable.GroupMessage message = new GroupMessageTable.GroupMessage();
		message.setFromId(messageInfo.getSendId());
		message.setGroupId(messageInfo.getRecvId());
		message.setStatus(1);
		
		Log.d("SkyMessage", messageInfo.getSendTime());

		try {
			long time = MessageManager.Format.parse(messageInfo.getSendTime()).getTime();
			message.setTime(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    
	    message.setType(messageInfo.getMessageBody().getBodyType());
	    switch (messageInfo.getMessageBody().getBodyType())
	    {
	        case 0: //IM_CHAT
	        case 4:
	            message.setText(messageInfo.getMessageBody().getChatMsg());
	            break;
	        case 1: //Picture
	        {
	            byte[] pic = messageInfo.getMessageBody().getPictureData().getMessage();
	            
	            if (pic != null && pic.length > 0)
	            {
	                String tag = messageInfo.getMessageBody().getPictureData().getTag();
	                if (tag != null && tag.trim().length() > 0)
	                {
	                	MessageFileManager.Instance().saveSmallPicFile(pic, tag);
	                	message.setText(tag);
	                	message.setExistFileInCloud(1);
	                }
	                else
	                {
	                	String id = UUID.randomUUID().toString();
	                	MessageFileManager.Instance().saveBigPicFile(pic, id);
	                	message.setText(id);
	                	message.setExistFileInCloud(0);
	                }
	            }
	        }
	        break;
	            case 9://VoiceData
            {
	            byte[] mp = messageInfo.getMessageBody().getVoiceData().getMessage();
	            
	            if(mp != null && mp.length > 0){
	            	String id = UUID.randomUUID().toString();
	            	MessageFileManager.Instance().saveVoiceFile(mp, id);
	            	message.setText(id);
	            	long tm = messageInfo.getMessageBody().getVoiceData().getTime();
	            	int i = (int) tm;
	            	message.setData1(String.valueOf(i));
	            	message.setExistFileInCloud(0);
	            }
	            else{
	            	 String tag = messageInfo.getMessageBody().getVoiceData().getTag();
	            	 if(tag != null && tag.trim().length() > 0){
	                    message.setText(tag);
	                    message.setExistFileInCloud(1);
	            	 }
	            }
            }
	            break;
	        case 12:
	        	message.setText(messageInfo.getMessageBody().getChatMsg());
	            break;
	
	    }

	     return message;
	}
    
	
	
	@Override
	public void onSubSingleChatMsgReceive(SendMessageData messageInfo) {
		
		// Because the conversion runs first, the file-saving calls for pictures and voice are made
		// before MessageManager receives the row.
		SingleMessageTable.SingleMessage message = convertToSingleMessage(messageInfo);
		
		MessageManager.Instance().onSingleMessageRecv(message);
		Log.d("SkyMessage","end onSubSingleChatMsgReceive");
	}

	@Override
	public void onSubGroupChatMsgReceive(GroupSendMsgData messageInfo) {
		
		// GroupSendMsgData is accepted by a converter that takes SendMessageData, so group data is
		// a subtype of it.
		GroupMessageTable.GroupMessage message = convertGroupMessage(messageInfo);
		MessageManager.Instance().onGroupMessageRecv(message);
	}

	/**
	 * System, async system, kick-out and status-change callbacks are accepted and do nothing.
	 */
	@Override
	public void onSubSystemMsgReceive(SysMsgData messageInfo) {
	}

	@Override
	public void beKitOut(int kickoff) {
	}

	@Override
	public void onSubAsynSystemMsgReceive(AsynSysMsgData asyMsgInfo) {
	}

	@Override
	public void onStatusChange(byte oldStatus) {
	}


	/**
	 * Returns true without checking any subscription state.
	 */
	public boolean subGroupChat() {
    	return true;
	}
	
	/**
	 * A group id of 0 is skipped and no request is sent; every other value, negatives included, is
	 * forwarded.
	 */
	public void subcribeGroupChat(int groupID){
		if(groupID != 0)
			ReqSubscribeMng.getInstance().subscribeGroupChat(groupID);
	}
	
	public void unSubcribeGroupChat(int groupID){
		if(groupID != 0)
			ReqSubscribeMng.getInstance().unSubscribeGroupChat(groupID);
	}
	
	/**
	 * Unlike the group methods, this accepts 0; only negative user ids are dropped.
	 */
	public void subscribeSingleChat(int userID){
		if(userID >= 0){
			Log.d("Subscribe", "subscribeSingleChat:" + userID);
			ReqSubscribeMng.getInstance().subscribeSingleChat(userID);
		}
	}
}
