/*
 * Parses a user-info reply: a return code, then a message string with a short length prefix. On
 * code 0 it also reads an id-type byte, a property-id list, and the user records decoded against
 * that list. Each successful call adds this object to mResult whatever the code, so getResult
 * returns it inside a list.
 */
package com.jalravo.im.response;

import com.jalravo.im.msgdata.UserInfoData;
import com.jalravo.im.util.UserInfoSerializeUtil;
import com.jalravo.message.PacketStream;
import com.jalravo.message.PacketStreamException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResponseUserInfo extends Response {
	public byte mUserIdType;
	public byte[] mPropertyIdList;
	public List<UserInfoData> mUserInfoList;
	
	
	public ArrayList<ResponseUserInfo> mResult = new ArrayList<ResponseUserInfo>();
	
	public ResponseUserInfo() {}
	public ResponseUserInfo(int code, String msg) {
		super(code, msg);
	}
	
	public List<UserInfoData> getUserInfoList() {
		return mUserInfoList;
	}
	
	@Override
	public boolean deserialize(PacketStream pkt) {
		try {
			mRetCode = pkt.readShort();
			mRetMsg = pkt.readString(pkt.readShort());
			if(mRetCode == 0) {
				mUserIdType = pkt.readByte();
				mPropertyIdList = UserInfoSerializeUtil.unSerializePropIdList(pkt);
				// The property ids read just above are passed in, so the records are decoded by
				// that list; the reads must stay in this order.
				mUserInfoList = UserInfoSerializeUtil.unSerializeUserInfomationList(pkt, mPropertyIdList);
			}
			// The response adds itself even for a non-zero code, leaving the three parsed fields
			// unset in that case.
			mResult.add(this);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (PacketStreamException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public ArrayList getResult() {
		return mResult;
	}
}
