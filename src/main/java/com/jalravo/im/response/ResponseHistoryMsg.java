/*
 * Parses a server history reply: after the 16-byte header come an int user id and a short count of
 * HistoryMsgData records, each reading itself from the shared stream; no return code is read.
 */
package com.jalravo.im.response;

import com.jalravo.im.msgdata.HistoryMsgData;
import com.jalravo.message.PacketStream;
import com.jalravo.message.PacketStreamException;
import com.jalravo.message.SkyMessage;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 查询服务器历史记录
 */
public class ResponseHistoryMsg extends SkyMessage
{
	/**
	 * Gains this object on each successful parse.
	 */
	public ArrayList<ResponseHistoryMsg>	mResult	= new ArrayList<ResponseHistoryMsg>();
	private int							mUserId;
	private ArrayList<HistoryMsgData>	mMsgList;
	
	@Override
	public boolean deserializeBody(byte[] buf, int pos, int len)
	{
		boolean flag = false;
		
		PacketStream ps = new PacketStream(buf, pos + 16, len - 16, false);
		
		try
		{
			mUserId = ps.readInt();
			// Created before the count is read, so getMsgList returns an empty list for a count of
			// zero or below, and a partial list if a record fails.
			mMsgList = new ArrayList<HistoryMsgData>();
			short listSize = ps.readShort();
			
			if(listSize > 0)
			{
				for(int i = 0; i < listSize; i++)
				{
					HistoryMsgData msg = new HistoryMsgData();
					msg.deserialize(ps);
					mMsgList.add(msg);
				}
			}
			
			mResult.add(this);
			flag = true;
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
		finally
		{
			ps.close();
		}
		
		return flag;
	}
	
	/**
	 * The messages read, in the order received.
	 */
	public ArrayList<HistoryMsgData> getMsgList()
	{
		return mMsgList;
	}

	public ArrayList getResult()
	{
		return mResult;
	}
}
