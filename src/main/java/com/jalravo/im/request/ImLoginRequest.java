/*
 * Builds a login request message. The constructor stores the account name and password and sets
 * the source user id and command version on inherited headers, doMakeRequest sets the command, and
 * serializeBody writes a 16-byte header, the name, the password, two ints and a client id, all
 * within the size that getBodySize reports.
 */
package com.jalravo.im.request;

import com.jalravo.message.PacketStream;
import com.jalravo.message.SkyMessage;

import java.io.IOException;

public class ImLoginRequest extends SkyMessage{
	private String name;
	private String passwd;
	private String clientId =""; 
	public ImLoginRequest(String name, String passwd, int userId)
	{
		this.name = name;
		this.passwd = passwd;
		mSkyHeader.setSourceUserId(userId);
		mMsgHeader.setCmdVersion(0x00000012);
	}
	
	@Override
	public void doMakeRequest() {
		setCommand(1169163778);
	}

	@Override
	public int getBodySize()
	{
		// Example: a 5-char name, a 6-char password and an empty clientId give 5+16+2+6+2+0+2+8 =
		// 41.
		return name.length()+16+2+passwd.length()+2+clientId.length()+2+4*2;
	}

	@Override
	public boolean serializeBody(byte[] buffer, int index, int size) 
	{
		boolean ret = true;
		PacketStream pstream = new PacketStream(buffer,index,size,true);
		try {
			// 16字节头部：起始标记 0xFA、0、6，其余补零
			pstream.writeByte((byte) 0xFA);
			pstream.writeByte((byte)0);
			pstream.writeByte((byte)6);
			// New arrays are zero-filled, so these 13 bytes finish the 16-byte header counted in
			// getBodySize.
			byte [] unknow = new byte[16-3];
			pstream.write(unknow);
			//account
			pstream.writeString(name);
			pstream.writeString(passwd);
			pstream.writeInt(1);
			pstream.writeInt(2);
			pstream.writeString(clientId);
			
			pstream.writeFinish();
		} catch (IOException e) {
			// A write failure comes back as false instead of being thrown; the stream is still
			// closed in finally.
			ret = false;
		}
		finally{
			pstream.close();
		}
		return ret;
	}
}
