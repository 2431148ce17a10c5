/*
 * Rebuilds packets from chunks of received bytes. Each chunk is appended to a growing array, and
 * the array is then scanned for the 0x77 start tag. The header there is parsed and checksummed
 * with the shared MessageHeader. Once the full length it names has arrived, those bytes become a
 * SkyMessage posted to MessageBuffer. mPos marks the first unprocessed byte and mDataSize the end
 * of received data. mStatus records whether a start tag is still being sought or a parsed header
 * is waiting for its body.
 */
package com.jalravo.message;

import com.jalravo.util.Threading;

public class ReceivePacketBuffer {
	
	class BufferStatus {
		public static final int SEARCH = 0;
		public static final int PARSE = 1;
		public static final int COMPLETE = 2;
	}
	
	private MessageBuffer mMessageBuffer;
	private MessageHeader mMsgHeader;
	
	private SkyMessage mSkyMessage;
	
	private byte[] mReceiveData;
	
	private int mPos;
	
	private int mDataSize;
	
	private int mBufferCapacity;
	
	private int mStatus;
	
	private Threading obj = new Threading();
	
	public ReceivePacketBuffer(MessageBuffer buffer) {
		mMsgHeader = new MessageHeader();
		mMessageBuffer = buffer;
		mPos = 0;
		mDataSize = 0;
		mBufferCapacity = 1000;
		mStatus = BufferStatus.SEARCH;
		mReceiveData = new byte[mBufferCapacity];
	}

	public void clear() {
		mPos = 0;
		mDataSize = 0;
		mStatus = BufferStatus.SEARCH;
		mBufferCapacity = 1000;
		mReceiveData = new byte[mBufferCapacity];
	}
	
	/**
	 * 检查收到的数据是否可以解析
	 */
	private boolean checkParse() {
		return (mDataSize - mPos) >= SkyMessage.getHeaderLength();
	}
	
	/**
	 * 解析所有的sky包
	 */
	private void parseAllMessage() {
		// Loops while a header's worth of bytes remains. In the PARSE state it also waits until
		// the whole packet named by the last header is present, so a partial body ends the loop
		// until more data arrives.
		while (checkParse() && ((mStatus != BufferStatus.PARSE) || ((mDataSize - mPos) >= mMsgHeader.getMessageLen())) ) {
			if (parseOnMesage()) {
				synchronized(mMessageBuffer) {
					mMessageBuffer.postMessageToBuffer(mSkyMessage);
					
					mMessageBuffer.notify();
				}
			}
		}
	} 
	
	/**
	 * 解析一个sky包
	 */
	private boolean parseOnMesage () {
		
		boolean retValue = false;
		
		if (mStatus == BufferStatus.SEARCH) {
			for (int i = mPos; i < mDataSize; i++) {
				if (mReceiveData[i] == MessageHeader.PACKETHEART_START_TAG) {
					mPos = i;
					mStatus = BufferStatus.PARSE;
					break;
				}
			}
			// 未找到起始标识，丢弃已扫描的数据
			if (mStatus == BufferStatus.SEARCH) {
				mPos = mDataSize;
			}
		}
		
		if ((BufferStatus.PARSE == mStatus) && (checkParse()) ) {
			
			mSkyMessage = new SkyMessage();
			boolean isSkyMsg = mMsgHeader.deserialize(mReceiveData, mPos) && mMsgHeader.checkRev()
					&& mMsgHeader.getMessageLen() >= MessageHeader.MESSAGE_HEADER_LEN;
			if (!isSkyMsg) {
				// Moves one byte past a rejected 0x77 so the next search does not find the same
				// byte again.
				mPos++;
				mStatus = BufferStatus.SEARCH;
				return retValue;
			}
			
			if ((mDataSize - mPos) >= mMsgHeader.getMessageLen()) {
					
				if (!mMsgHeader.hasSkyHeader()) {
					// A complete packet without the sky extension tag resets the whole buffer,
					// which also drops any bytes received after it.
					clear();
				} else {
					byte[] tempData =  new byte[mMsgHeader.getMessageLen()];
					
					System.arraycopy(mReceiveData, mPos, tempData, 0, mMsgHeader.getMessageLen());
					mSkyMessage.copySerializedData(tempData, 0, tempData.length);
					mSkyMessage.deserializeHeader();
					
					mPos += mMsgHeader.getMessageLen();
					mStatus = BufferStatus.SEARCH;
					retValue = true;	
				}
				
			} 
			
			
			
		} 
		
		return retValue;
	}
	
	/**
	 * 将收到的包数据放入到缓冲区中，每次放入时，判断之前的包是否已经被处理，若处理过，
	 * 则清空之前的数据，再次放入
	 * 放入后立即对消息进行解析
	 * 
	 * @param bName
	 * @param nLen
	 */
	public void postDataToVector(byte[] bName, int nLen) {
		
		// Calls on this instance synchronize on obj, so appending and parsing always see
		// consistent positions.
		synchronized (obj) {

			// All earlier bytes are consumed, so the array is reset to 1000 bytes before
			// appending.
			if (mPos == mDataSize) {
				
				clear(); 
			}
			
			if (mBufferCapacity - mDataSize < nLen) {
				// The array grows by exactly nLen: with 900 bytes held in 1000 and 300 arriving,
				// capacity becomes 1300.
				mBufferCapacity += nLen;//容量扩大
				
				byte[] tempBuffer = new byte[mDataSize];
				System.arraycopy(mReceiveData, 0, tempBuffer, 0, mDataSize);
				mReceiveData = new byte[mBufferCapacity];
				System.arraycopy(tempBuffer, 0, mReceiveData, 0, mDataSize);
			}
			
			System.arraycopy(bName, 0, mReceiveData, mDataSize, nLen);
			
			mDataSize += nLen;
			
			parseAllMessage();
		}
		
	}
}
