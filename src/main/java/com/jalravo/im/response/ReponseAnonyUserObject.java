/*
 * Reads the anonymous-user list that follows the return code and text already consumed by
 * Response.deserializeBody; each record is an int user id and five length-prefixed strings (name,
 * company, signature, memo, other info).
 */
package com.jalravo.im.response;

import com.jalravo.im.msgdata.AnonyUserInfo;
import com.jalravo.message.PacketStream;
import com.jalravo.message.PacketStreamException;

import java.io.IOException;
import java.util.Vector;

/**
 * 匿名用户列表返回
 * 
 */
public class ReponseAnonyUserObject extends Response{
	public Vector<AnonyUserInfo> mAnonyUserList;

	@Override
	public boolean deserialize(PacketStream ps) {
		
		try {
			// Created before the return-code check, so getAnonyUserList returns an empty list, not
			// null, after a failed reply.
			mAnonyUserList = new Vector<AnonyUserInfo>();

			if (mRetCode == 0) {

				// A count of zero or below reads no records.
				int size = ps.readShort();

				for (int i = 0; i < size; i++) {
					AnonyUserInfo obj = new AnonyUserInfo();
					obj.setUserId(ps.readInt());
					obj.setName(ps.readString(ps.readShort()));
					obj.setCompany(ps.readString(ps.readShort()));
					obj.setSignature(ps.readString(ps.readShort()));
					obj.setUserMemo(ps.readString(ps.readShort()));
					obj.setOtherInfo(ps.readString(ps.readShort()));
					mAnonyUserList.add(obj);
				}
				
			} else {
				return false;
			}
			ps.close();

			return true;
		} catch (PacketStreamException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			ps.close();
		}

		return false;
	}

	
	public Vector<AnonyUserInfo> getAnonyUserList(){
		
		return mAnonyUserList;
	}
}
