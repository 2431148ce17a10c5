/*
 * Parses a chat-history query reply: a short result flag and a discarded text after the 16-byte
 * header, then on flag 0 a short count of HistoryMsgData records, each reading itself from the
 * shared stream.
 */
package com.jalravo.im.response;

import com.jalravo.im.msgdata.HistoryMsgData;
import com.jalravo.message.PacketStream;
import com.jalravo.message.PacketStreamException;
import com.jalravo.message.SkyMessage;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 查询聊天记录
 */
public class ResponseChatQuery extends SkyMessage
{
	/**
	 * Stays -1 until a reply is parsed.
	 */
	public short					mResultFlag	= -1;
	public ArrayList<HistoryMsgData>	mHistItemList;
	public int mUserId;

	@Override
	public boolean deserializeBody(byte[] buf, int pos, int len)
	{
		PacketStream ps = new PacketStream(buf, pos + 16, len - 16, false);
		try
		{
			mResultFlag = ps.readShort();
			ps.readString(ps.readShort());

			// A non-zero flag still returns true, with mHistItemList left null.
			if(mResultFlag == 0)
			{
				mHistItemList = new ArrayList<HistoryMsgData>();
				// A count of zero or below leaves an empty list.
				short listSize = ps.readShort();
				
				if(listSize > 0)
				{
					for(int i = 0; i < listSize; i++)
					{
						HistoryMsgData histMsg = new HistoryMsgData();
						histMsg.deserialize(ps);
						mHistItemList.add(histMsg);
					}
				}
			}
			return true;
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		catch(PacketStreamException pe)
		{
			pe.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
	public ArrayList<HistoryMsgData> getHistoryItemList()
	{
		return mHistItemList;
	}
}
