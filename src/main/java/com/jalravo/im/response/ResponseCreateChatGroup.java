/*
 * Parses a create-group reply into a fresh RespCreateGroupMsgData: return code and text, then
 * group id, creation time text, member limit and group name, read in that fixed order after the
 * 16-byte header.
 */
package com.jalravo.im.response;

import com.jalravo.im.msgdata.RespCreateGroupMsgData;
import com.jalravo.message.PacketStream;
import com.jalravo.message.PacketStreamException;
import com.jalravo.message.SkyMessage;

import java.io.IOException;

/**
 * 创建聊天群组响应。
 */
public class ResponseCreateChatGroup extends SkyMessage
{
	private RespCreateGroupMsgData	mResult;
	
	@Override
	public boolean deserializeBody(byte[] buf, int pos, int len)
	{
		boolean flag = false;
		PacketStream ps = new PacketStream(buf, pos + 16, len - 16, false);
		mResult = new RespCreateGroupMsgData();
		
		try
		{
			mResult.setReturnCode(ps.readShort());
			mResult.setReturnMsg(ps.readString(ps.readShort()));
			// Read even when the return code is non-zero; a reply that ends before the group name
			// makes the method return false.
			mResult.setGroupId(ps.readInt());
			mResult.setCreateTime(ps.readString(ps.readShort()));
			mResult.setMemberLimit(ps.readInt());
			mResult.setGroupName(ps.readString(ps.readShort()));
			flag = true;
		}
		catch(PacketStreamException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			ps.close();
		}
		
		return flag;
	}
	
	public RespCreateGroupMsgData getResult()
	{
		return mResult;
	}
}
