/*
 * Parses a server reply listing offline system messages: a short return code, then a message
 * string read with a short length prefix. Only on code 0, a short count follows, then that many
 * records. Each record is passed through SystemMsgAssist.standardSysMsg and kept only if that
 * returns non-null.
 */
package com.jalravo.im.response;

import com.jalravo.im.msgdata.SysMsgData;
import com.jalravo.im.util.SystemMsgAssist;
import com.jalravo.message.PacketStream;
import com.jalravo.message.PacketStreamException;

import java.io.IOException;
import java.util.ArrayList;

public class ResponseOfflineSysMsg extends Response {
	private ArrayList<SysMsgData> mSysMsgList;
	
	/**
	 * The system messages read; null when none.
	 */
	public ArrayList<SysMsgData> getSysMsgList() {
		return mSysMsgList;
	}

	@Override
	public boolean deserialize(PacketStream pkt) {
		try {
			mRetCode = pkt.readShort();
			mRetMsg = pkt.readString(pkt.readShort());
			if(mRetCode == 0) {
				int count = pkt.readShort();
				if(count > 0) {
					mSysMsgList = new ArrayList<SysMsgData>();
					for(int i = 0; i < count; i++) {
						SysMsgData data = new SysMsgData();
						data.deserialize(pkt);
						data = SystemMsgAssist.standardSysMsg(data);
						if(data != null) {
							mSysMsgList.add(data);
						}
					}
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (PacketStreamException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception during reading lands here and returns false. A list already started keeps
		// the records read before the failure.
		return false;
	}
	
}
