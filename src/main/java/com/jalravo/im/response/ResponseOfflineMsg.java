/*
 * Parses an offline-message reply into an array of SendMessageData, using the GroupSendMsgData
 * subtype for group messages, and passes each message body with its tag fields to ReqSubscribeMng
 * as it goes. After the 16-byte header there is no return code, only a short count of records.
 */
package com.jalravo.im.response;

import com.jalravo.im.msgdata.GroupSendMsgData;
import com.jalravo.im.msgdata.SendMessageData;
import com.jalravo.im.request.ReqSubscribeMng;
import com.jalravo.message.PacketStream;
import com.jalravo.message.PacketStreamException;
import com.jalravo.message.SkyMessage;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 查询离线记录
 */
public class ResponseOfflineMsg extends SkyMessage
{
	private SendMessageData[]						mOfflineMsgList	= null;
	/**
	 * Gains this object on each successful parse.
	 */
	private ArrayList<ResponseOfflineMsg>	mResult			= new ArrayList<ResponseOfflineMsg>();
	
	public ArrayList getResult()
	{
		return mResult;
	}
	
	public SendMessageData[] getOfflineMsgItem()
	{
		return mOfflineMsgList;
	}
	
	@Override
	public boolean deserializeBody(byte[] buf, int pos, int len)
	{
		PacketStream ps = new PacketStream(buf, pos + 16, len - 16, false);
		try
		{
			int listSize = ps.readShort();
			
			if(listSize > 0)
			{
				mOfflineMsgList = new SendMessageData[listSize];
				
				for(int j = 0; j < listSize; j++)
				{
					int groupId = ps.readIInt();
					
					if(0 != groupId)
					{
						//群组消息
						mOfflineMsgList[j] = new GroupSendMsgData(); // 如果没有有分组信息，则为点对点消息；反之为群组Send消息
						((GroupSendMsgData)mOfflineMsgList[j]).setGroupId(groupId);
					}
					else
					{
						mOfflineMsgList[j] = new SendMessageData(); // 如果没有有分组信息，则为点对点消息；反之为群组Send消息
					}
					
					// Sender, receiver (the group id for a group message), send time and tag.
					int sendId = ps.readInt();
					int recvId = ps.readInt();
					String sendTime = ps.readString(ps.readShort());
					mOfflineMsgList[j].initData(sendId, recvId, sendTime, ps.readString(ps.readShort()), true);
					String temp = ps.readString(ps.readShort());
					// Splits the tag on "&": the first part is split on "|" into fields, and a
					// non-blank second part is read as a long book id, else -1. For "a|b&42" the
					// fields are [a, b] and the id is 42.
					String[] groupInfo = temp.split("&");
					String infoSeg = groupInfo[0];
					String[] tmpSeg = infoSeg.split("[|]");
					long bookId = -1;
					if(groupInfo.length > 1 && groupInfo[1].trim().length() > 0)
					{
						// A non-numeric second part throws NumberFormatException, the generic
						// catch returns false, and messages already passed to ReqSubscribeMng stay
						// passed.
						bookId = Long.parseLong(groupInfo[1]);
					}
					ReqSubscribeMng.getInstance().notifyMessageInfo(mOfflineMsgList[j].getMessageBody(), tmpSeg, bookId);
				}
			}
			
			mResult.add(this);
			return true;
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		catch(PacketStreamException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
}
