/*
 * Public-field response: a return code and message, plus per-user data keyed by an int id.
 */
package com.jalravo.im.msgdata;

import java.util.HashMap;

public class AnonyUserInfoResp
{
	public short mRetCode;
	public String mRetMsg;
	public byte mUserIdType;
	public byte[] mPropIdList;
	public HashMap<Integer, UserInfoData> mUserInfoMap;
}
