/*
 * One child entry (id, name, notes, last message and date, type) that can be read from or written
 * to a PacketStream. Both methods handle the same six fields in the same order, so a change to one
 * must be matched in the other. Status, icon, pinyin and photo mark are not carried by the stream.
 */
package com.jalravo.im.msgdata;

import android.graphics.Bitmap;

import com.jalravo.message.PacketStream;
import com.jalravo.message.PacketStreamException;

import java.io.IOException;

public class ChildInfoData {

	private String mId;
	private String mName;
	private String mNotes;
	private String mLastMessage;
	private String mLastDate;
	private String mPinyin;
	private int mChildStatus;
	private Bitmap mChildIcon;
	private int mChildType;
	private String mPhotoMark;
	
	public String getId() {
		return mId;
	}
	
	public String getName() {
		return mName;
	}

	public String getNotes() {
		return mNotes;
	}
	
	public String getPinyin() {
		return mPinyin;
	}
	
	public String getLastMessage() {
		return mLastMessage;
	}
	
	public String getLastDate() {
		return mLastDate;
	}
	
	public int getStatus() {
		return mChildStatus;
	}

	public int getType() {
		return mChildType;
	}

	public Bitmap getIcon() {
		return mChildIcon;
	}

	public String getPhotoMark() {
		return mPhotoMark;
	}
	
	/**
	 * Each string is read by first reading a short and passing it as the length to readString; on
	 * an exception the stack trace is printed and the fields already read stay set.
	 */
	public	void deserialize(PacketStream packet) {
		try {
			mId = packet.readString(packet.readShort());
			mName = packet.readString(packet.readShort());
			mNotes = packet.readString(packet.readShort());
			mLastMessage = packet.readString(packet.readShort());
			mLastDate = packet.readString(packet.readShort());
			mChildType = packet.readInt();
		} catch (PacketStreamException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void serialize(PacketStream packet) {
		try {
			packet.writeString(mId);
			packet.writeString(mName);
			packet.writeString(mNotes);
			packet.writeString(mLastMessage);
			packet.writeString(mLastDate);
			packet.writeInt(mChildType);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
