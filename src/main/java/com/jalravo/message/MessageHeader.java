/*
 * Converts the fixed 28-byte packet header to and from bytes and checks it. toByte packs eleven
 * fields into 26 bytes, sums bytes 2 to 25 as a checksum and appends that sum as 2 more bytes.
 * deserialize reads the same layout from an offset in a received array and keeps the bytes from
 * that offset onward in mHeaderBuffer, so checkRev can recompute the sum and compare it with the
 * stored one. The sign byte packs four small fields that the accessors pull out with shifts and
 * masks, and the nested classes hold the values for those fields, the commands, the algorithm code
 * and the extension tag. mHeaderBuffer is shared by toByte, deserialize, calcCRC and checkRev, so
 * order matters: fill the buffer before calling checkRev, and set every field before beforeSend or
 * serialize.
 */
package com.jalravo.message;

import com.jalravo.util.NumberConvert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * One instance is reused by ReceivePacketBuffer for every candidate packet, so each deserialize
 * overwrites the previous header's values.
 */
public class MessageHeader
{
	private int mStartTag;// 起始标识0x77
	private int mMessageVersion;//message version
	/**
	 * Bits 0-1 hold the packet type, bits 2-3 the deliver type, bits 4-5 the deal type and bit 6
	 * the order type, as read by the accessors below; isCommonMsg also reads bit 7.
	 */
	private int mSign; //报文标识，每2位一组，分别代表包类型、交付类型、处理类型和顺序类型                    
	private int  mCommand;//包CMD命令种类                            
	private int  mCommandVersion;// 控制命令版本                        
	private int  mSerialNumber;//消息序列号                              
	/**
	 * The low nibble is the compression id and the high nibble the encoding id.
	 */
	private int  mAlgoCode;// 算法标志                                  
	private int  mSrcAppAddr;//源应用地址                               
	private int  mDstAppAddr;//目的应用地址                             
	private int  mExtHeaderTag;//扩展包头标识         
	/**
	 * ReceivePacketBuffer treats this as the whole packet length, header included: it rejects
	 * values below MESSAGE_HEADER_LEN and copies exactly this many bytes starting at the start
	 * tag.
	 */
	private int  mMessageLen;            
	/**
	 * Unsigned sum of header bytes 2 to 25, stored as the last 2 of the 28 header bytes.
	 */
	private int  mHeaderCrc;            
	/**
	 * Holds 26 bytes partway through toByte and 28 after it, or every byte from the header start
	 * to the end of the input after deserialize; calcCRC reads indices 2 to 25 of whatever it
	 * holds.
	 */
	private byte[] mHeaderBuffer;                                

	/**
	 * Replaces the bytes that checkRev checksums; the next toByte or deserialize overwrites them.
	 */
	public void setBuffer(byte[] b) {
		mHeaderBuffer = b;
	}
	
	 /**
	  * Copies from this header into pMsgHeader. The target's mHeaderBuffer is left as it was, so
	  * its checkRev still works on its own bytes.
	  */
	 public void clone(MessageHeader pMsgHeader)                   
	    {                                                             
	        pMsgHeader.mStartTag = mStartTag;                  
	        pMsgHeader.mMessageVersion = mMessageVersion;                      
	        pMsgHeader.mSign = mSign;                                                
	        pMsgHeader.mCommand = mCommand;                                                
	        pMsgHeader.mCommandVersion = mCommandVersion;                                  
	        pMsgHeader.mSerialNumber = mSerialNumber;                              
	        pMsgHeader.mAlgoCode = mAlgoCode;                                    
	        pMsgHeader.mSrcAppAddr = mSrcAppAddr;                                
	        pMsgHeader.mDstAppAddr = mDstAppAddr;                                
	        pMsgHeader.mExtHeaderTag = mExtHeaderTag;                            
	        pMsgHeader.mMessageLen = mMessageLen;                                    
	        pMsgHeader.mHeaderCrc = mHeaderCrc;                                    
	    }                                                             
	    /**
	     * Packs the fields in wire order: 1+1+1+4+1+4+1+4+4+1+4 = 26 bytes. It returns false and
	     * nulls the buffer only if a write throws.
	     */
	    private boolean toByte()                                       
	    {                                                             
	    	try {
	    		
	    	
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				
				stream.write(NumberConvert.toBytes(mStartTag,1,true));
				stream.write(NumberConvert.toBytes(mMessageVersion,1,true));
				stream.write(NumberConvert.toBytes(mSign,1,true));
				stream.write(NumberConvert.toBytes(mCommand,4,true));
				stream.write(NumberConvert.toBytes(mCommandVersion,1,true));
				stream.write(NumberConvert.toBytes(mSerialNumber,4,true));
				stream.write(NumberConvert.toBytes(mAlgoCode,1,true));
				stream.write(NumberConvert.toBytes(mSrcAppAddr,4,true));
				stream.write(NumberConvert.toBytes(mDstAppAddr,4,true));
				stream.write(NumberConvert.toBytes(mExtHeaderTag,1,true));
				stream.write(NumberConvert.toBytes(mMessageLen,4,true));
	    		
				// The 26 bytes must be in mHeaderBuffer before calcCRC runs, because calcCRC reads
				// indices 2 to 25 from that array. The sum is then appended, and the buffer is
				// rebuilt as 28 bytes.
				mHeaderBuffer = stream.toByteArray();
				mHeaderCrc = calcCRC();                                         
	            // The largest possible sum is 24 × 255 = 6120, so 2 bytes always hold it.
	            stream.write(NumberConvert.toBytes(mHeaderCrc,2,true));
	            mHeaderBuffer = stream.toByteArray();
	            return true;
			} catch (IOException e) {
				mHeaderBuffer = null;
				return false;
			}            
	    } 
	    
	    /**
	     * Rebuilds mHeaderBuffer and mHeaderCrc from the current field values. The setters do not
	     * touch the buffer, so call this after the last setter. The boolean result is discarded.
	     */
	    public void beforeSend() {
	    	toByte();
	    }
	   
	    /**
	     * Adds bytes 25 down to 2 as unsigned values, skipping the start tag and the version;
	     * (b+256)%256 maps -1..-128 to 255..128. Example: if only the sign byte 0xC1 and one
	     * command byte 0xA1 are non-zero, the result is 193 + 161 = 354.
	     */
	    private int calcCRC()                                              
	    {                                                                   
	    	int pos = 25;
	    	int crc = 0;
	    	// A null buffer, or one shorter than 26 bytes, throws on the first index read (25), so
	    	// the result is then 0 once the stack trace has printed.
	    	try {
	    	while (pos > 1) {
	    		crc += (mHeaderBuffer[pos]+256) % 256;
	    		pos--;
	    	}
	    	} catch (Throwable e) {
	    		e.printStackTrace();
	    	}
	        return crc;                                                      
	    }                                                                   
	    /**
	     * Meaningful only after deserialize or toByte has filled mHeaderBuffer. The null and
	     * length tests come first in the && chain, so the checksum is computed only over a buffer
	     * holding all the bytes it covers.
	     */
	    public boolean checkRev()                                    
	    {                                                             
	    	return (  (mStartTag == PACKETHEART_START_TAG)  && (mHeaderBuffer != null) && (mHeaderBuffer.length >= 26) && (mHeaderCrc == calcCRC()) );
	    }                                                             
	    /**
	     * pData must hold at least 28 bytes. The header goes at offset 0, and nothing is copied if
	     * packing fails.
	     */
	    public void serialize(byte[] pData)                            
	    {                                                              
	    	if (toByte()) {
	    		System.arraycopy(mHeaderBuffer, 0, pData, 0, mHeaderBuffer.length);
	    	}
	    }                                                             
	    
	    /**
	     * Near the end of the stream fewer than 4 bytes are read, and the unread slots stay zero
	     * before conversion.
	     */
	    private int readIntFromStream(ByteArrayInputStream stream) {
	    	byte[] mIntbuff = new byte[4];
	    try {
			stream.read(mIntbuff);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int value = NumberConvert.byte4ToJavaInt(mIntbuff);
		return value;
	    }
  
	    /**
	     * Parses a header starting at pos. Returns false if pos is at or past the end of the data;
	     * otherwise returns true only when the first byte is 0x77. The checksum is not tested
	     * here, so callers follow this with checkRev.
	     */
	    public boolean deserialize(byte[] pData, int pos)              
	    {
	    	boolean retValue = false;
	    	if (pData.length <= pos)
	    		return retValue;
	    	try                          
	    	{   
	    		// Copying from pos onward makes index 0 of the buffer the start tag, which is what
	    		// calcCRC's fixed indices assume.
	    		mHeaderBuffer = new byte[pData.length - pos];
	    		System.arraycopy(pData, pos, mHeaderBuffer, 0, mHeaderBuffer.length);
	    		
	    		ByteArrayInputStream stream = new ByteArrayInputStream(pData);
	    		stream.skip(pos);
	    		// read() returns -1 once the stream is used up, so a cut-short header yields -1 in
	    		// single-byte fields and zero-padded ints instead of an exception.
	    		mStartTag = stream.read();
	    		mMessageVersion = stream.read();
	    		mSign = stream.read();
	    		mCommand = readIntFromStream(stream);
	    		mCommandVersion = stream.read();
	    		mSerialNumber = readIntFromStream(stream);
	    		mAlgoCode = stream.read();
	    		mSrcAppAddr = readIntFromStream(stream);
	    		mDstAppAddr = readIntFromStream(stream);
	    		mExtHeaderTag = stream.read();
	    		mMessageLen = readIntFromStream(stream);
	    		byte[] mCrcbuff = new byte[2];
	    		stream.read(mCrcbuff);
	    		mHeaderCrc = NumberConvert.byte2ToJavaInt(mCrcbuff);
	    		if (mStartTag == PACKETHEART_START_TAG) {
	    				retValue = true;	
	    		}
	    	} 
	    	catch (IOException e)                                     
	    	{                                                          
	    		e.printStackTrace();
	    	}
	    	return retValue;
	    }                    
	    /**
	     * True when the extension tag is ExtHeartTagType.sky (0x0a); ReceivePacketBuffer turns a
	     * complete packet into a message only when this holds.
	     */
	    public boolean hasSkyHeader(){                                 
	    	return mExtHeaderTag == ExtHeartTagType.sky;         
	    }                                                             
	    /**
	     * True only when bits 6 and 7 of the sign byte are both set, e.g. (0xC1 >> 6) & 3 = 3.
	     */
	    public boolean isCommonMsg() {                               
	    	return ((mSign >> 6) & 3) == 3;           
	    }                                                                                                     
		/**
		 * Tests bits 4-5, the deal-type field, against SignDealType.interGroup (3): sign 0x35
		 * gives (0x35 >> 4) & 3 = 3, so the result is true.
		 */
		public boolean isBroadcastMsg(){                               
			return ((mSign >> 4) & 3) == SignDealType.interGroup; 
		}				
		public int getStartTag() { // 起始标识0x77                     
			return mStartTag;                                                  
		}                                                             
		public void setStartTag(int nStartTag) {                       
			mStartTag = nStartTag;                                           
		}                                                             
		public int getMessageVersion() {                            
			return mMessageVersion;                                            
		}                                                             
		public void setMessageVersion(int nMessageVersion) {                
			mMessageVersion = nMessageVersion;                                 
		}                                                             
		public int getSignPacketType() {                               
			return mSign & 0x3;                                              
		}                                                             
		/**
		 * Mask 0xFC clears bits 0-1 (and anything above bit 7), then the value is added, so it
		 * must be 0-3 or it carries into the next field. Example: sign 0x35 with value 2 gives
		 * 0x34 + 2 = 0x36.
		 */
		public void setSignPacketType(int nSignPacketType) {           
			mSign = (mSign & 0xfC) + nSignPacketType;                        
		}                                                             
		public int getSignDeliverType() {                              
			return (mSign >> 2) & 0x3;                                       
		}                                                             
		/**
		 * Mask 0xF3 clears bits 2-3 before the shifted value is added; keep the value within 0-3.
		 */
		public void setSignDeliverType(int nSignDeliverType) {         
			mSign = (mSign & 0xf3) + (nSignDeliverType << 2);                
		}                                                             
		public int getSignDealType() {                                 
			return (mSign >> 4) & 0x3;                                       
		}                                                             
		public void setSignDealType(int nSignDealType) {               
			// Mask 0xCF clears bits 4-5; the value must be 0-3 to stay inside them.
			mSign = (mSign & 0xcf) + (nSignDealType << 4);                   
		}                                                             
		public int getSignOrderType() {                                
			// Reads bit 6 alone, while isCommonMsg tests bits 6 and 7 together.
			return (mSign >> 6) & 0x1;                                       
		}                                                             
		public void setSignOrderType(int nSignOrderType) {             
			// Mask 0xBF clears only bit 6, so only 0 or 1 fits, and bit 7 is kept.
			mSign = (mSign & 0xbf) + (nSignOrderType << 6);                  
		}                                                             
		public int getSign() {                                
			return mSign;                                      
		}                                                             
		public void setSign(int nSign) {                                   
			mSign = nSign;                                           
		}                                                             
		public int getCommand() {                                
			return mCommand;                                      
		}                                                             
		public void setCommand(int nCommand) {                                
			mCommand = nCommand;                                      
		}                                                
		public int getCmdVersion() {                            
			return mCommandVersion;                                         
		}                                                             
		public void setCmdVersion(int nCmdVersion) {                  
			mCommandVersion = nCmdVersion;                                  
		}                                                             
		public int getSerialNum() {                                
			return mSerialNumber;                                    
		}                                                             
		public void setSerialNum(int nSerialNum) {                    
			mSerialNumber = nSerialNum;                                      
		}                                                             
		public int getCompressId() {                              
			// Low nibble: an algorithm code of 0x21 gives 1, matching CompressType.zLib.
			return mAlgoCode & 0xf;                                          
		}                                                             
		  // 算法标志                                  
		public int getEncodeId() {                              
			// High nibble left in place, not shifted: 0x21 gives 0x20.
			return mAlgoCode & 0xf0;                                         
		}                                                             
		public int getAlgorithmCode() {                              
			return mAlgoCode;                                               
		}                                                             
		public void setAlgorithmCode(int nAlgorithmCode) {             
			mAlgoCode = nAlgorithmCode;                                 
		}    
		public int getSrcAppAddr() {                              
			return mSrcAppAddr;                                             
		}                                                             
		public void setSrcAppAddr(int nSrcAppAddr) {                  
			mSrcAppAddr = nSrcAppAddr;                                      
		}    
		public int getDstAppAddr() {                                
			return mDstAppAddr;                                             
		}                                                             
		public void setDstAppAddr(int nDstAppAddr) {                  
			mDstAppAddr = nDstAppAddr;                                      
		}    
		public int getExtHeaderTag() {                               
			return mExtHeaderTag;                                           
		}                                                             
		public void setExtHeaderTag(int nExtHeaderTag) {              
			mExtHeaderTag = nExtHeaderTag;                                   
		}    
		public int getMessageLen() {                                
			return mMessageLen;                                             
		}                                                             
		public void setMessageLen(int nMessageLen) {                     
			mMessageLen = nMessageLen;                                       
		}    
		public int getHeaderCrc() {                               
			return mHeaderCrc;                                              
		}                                                             
		public void setHeaderCrc(int nHeaderCrc) {                       
			mHeaderCrc = nHeaderCrc;                                        
		}    
		
	public static final int PACKETHEART_START_TAG = 0x77;//119
	/**
	 * 26 packed field bytes plus the 2-byte checksum.
	 */
	public static final int MESSAGE_HEADER_LEN = 28;//消息头长度
	public static final int IM_MESSAGE_HEADER_LEN = 16;//IM消息头长度
	/*扩展包头标识*/
	public static final int EXT_HEADER_TAG = 0x0a;


	/*报文标识--包类型*/
	public class SignPacketType {
		public static final int isNull = 0;
		public static final int request = 1;
		public static final int answer = 2;
		public static final int broker = 3;
	}
	
	/*报文标识--交付类型*/
	public class SignDeliverType  {
		public static final int isNull = 0;                           
		public static final int forward = 1;                      
		public static final int condBroadcast = 2;                   
		public static final int broadcast = 3;                        
	}
	/*报文标识--处理类型*/
	public class SignDealType {
		public static final int isNull = 0;                           
		public static final int intraBroker = 1;                      
		public static final int intraGroup = 2;                       
		public static final int interGroup = 3;                       
	}                                               
	
	/*报文标识--顺序类型*/
	public class SignOrderType{
		public static final int noOrder = 0;                          
		public static final int order = 1;                            
	}                                               
	
	/*本应用支持的命令*/
	public static final int CMDCODE_BROKER_REGISTER = 0x1;//Broker Register                                 
	public static final int CMDCODE_APP_REGISTER = 0x2;      //应用层注册                             
	public static final int CMDCODE_HEARTBEAT = 0xa1;             //心跳                                    
	public static final int CMDCODE_STATUS_REPORT = 0xa2;         //状态上报                                 
	public static final int CMDCODE_MODE_ANNOUNCE = 0xa3;         //模式更改                             
	public static final int CMDCODE_APP_LIST = 0xb1;              //应用信息表   
	/*消息算法*/
	public class CompressType {
		public static final int noCompress = 0;//无压缩                         
		public static final int zLib = 1;// zlib压缩算法                         
	}
	public class CodeType {
		public static final int noCode = 0;//无加密                              
	}
	
	
	/*包头扩展域标识*/
	public class ExtHeartTagType{
		public static final int noExtHeader = 0x0;           
		public static final int sky = 0xa;                // 放置sky包的扩展包头
	}   

}
