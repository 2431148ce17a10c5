package com.jalravo.im.msgdata;

/**
 * Read and confirm state of an offline message.
 */
public class MessageStatus
{
	public boolean mIsRead;
	public boolean mIsConfirmed;
}
