/*
 * Carries one byte-stream message: sub-version, sender id, size, time, an optional tag and a raw
 * payload. It is filled by a constructor, by setStreamData, or by deserialize from an already
 * split string array whose tag and payload arrive Base64-encoded. Getters then expose sender, tag,
 * payload and time.
 */
package com.jalravo.im.msgdata;

import android.util.Base64;

public class ByteStreamData {

	private final int MIN_MSGLEN = 7;

	private String mSubVersion = "";
	private int mSenderId = -1;
	private long mByteStreamSize = 0;
	private long mByteStreamTime = 0;
	private String mByteStreamTag = "";
	private byte[] mByteStreamMsg = null;
	private long bookId;

	public ByteStreamData() {

	}

	/**
	 * The otherInfomation argument is stored as the stream size.
	 */
	public ByteStreamData(String subVersion, int senderId,
			long otherInfomation, long byteStreamTime, String byteStreamTag,
			byte[] byteStreamMsg) {
		this.mSubVersion = subVersion;
		this.mSenderId = senderId;
		this.mByteStreamSize = otherInfomation;
		this.mByteStreamTime = byteStreamTime;
		this.mByteStreamTag = byteStreamTag;
		this.mByteStreamMsg = byteStreamMsg;
	}

	/**
	 * A null tag or payload keeps the earlier value instead of clearing it, so a first call with
	 * nulls leaves the initial defaults in place.
	 */
	public void setStreamData(String subVersion, int senderId,
			long byteStreamSize, long byteStreamTime, String byteStreamTag,
			byte[] byteStreamMsg) {
		this.mSubVersion = subVersion;
		this.mSenderId = senderId;
		this.mByteStreamSize = byteStreamSize;
		this.mByteStreamTime = byteStreamTime;
		if (byteStreamTag != null) {
			this.mByteStreamTag = byteStreamTag;
		}
		if (byteStreamMsg != null) {
			this.mByteStreamMsg = byteStreamMsg;
		}
	}

	public int getSenderId() {
		return mSenderId;
	}

	public String getTag() {
		return mByteStreamTag;
	}

	public byte[] getMessage() {
		return mByteStreamMsg;
	}
	
	public long getTime() {
		return mByteStreamTime;
	}
	
	/**
	 * Needs at least MIN_MSGLEN (7) entries, otherwise it returns this unchanged. Entries 0 and 1
	 * are skipped and 2 to 5 are parsed, so a bad number throws NumberFormatException. Entry 6 is
	 * an optional Base64 tag, and 7 is a payload decoded only when an eighth entry exists.
	 */
	public ByteStreamData deserialize(String[] dataList) {
		if (dataList.length >= this.MIN_MSGLEN) {
			this.mSubVersion = dataList[2];
			this.mSenderId = Integer.parseInt(dataList[3]);
			this.mByteStreamSize = Long.parseLong(dataList[4]);
			this.mByteStreamTime = Long.parseLong(dataList[5]);

			// 这个字段可选
			if (dataList.length > 6 && dataList[6] != null
					&& (!dataList[6].equals(""))) {
				this.mByteStreamTag = new String(Base64.decode(dataList[6],
						Base64.DEFAULT));
			}
			if (dataList.length > 7 && dataList[7] != null
					&& (!dataList[7].equals(""))) {
				mByteStreamMsg = Base64.decode(dataList[7], Base64.DEFAULT);
			}
		}
		return this;
	}

	public long getBookId() {
		return bookId;
	}

	public void setBookId(long bookId) {
		this.bookId = bookId;
	}
}
