/*
 * Protected attachment fields (size, display size, name, URL, ids, document title) with no
 * accessors, read by subclasses or package code.
 */
package com.jalravo.im.msgdata;

public class AttachInfoMsgData {
	protected int mAttachSize;
	protected String mAttachShowSize;
	protected String mAttachName;
	protected String mAttachUrl;
	protected int mAttachId;
	protected int mDocId;
	protected String mDocTitle;
	

	public void AttachInfoMsgData()
	{
		
	}
}
