package com.jalravo.message;

import com.jalravo.util.NumberConvert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/*
 * socket消息缓冲区流
 */
public class PacketStream {
	
	private ByteArrayInputStream mReadStream;
	
	private ByteArrayOutputStream mWriteStream;
	
	private byte[] mMsgBody;
	
	private int mOffset;
	/**
	 * 默认构造函数
	 */
	public PacketStream() {
		mReadStream = null;
		mWriteStream = new ByteArrayOutputStream();
		mMsgBody = null;
		mOffset = 0;
	}
	
	/**
	 * 指定构造函数
	 * 
	 * @param body 消息包体
	 * @param offset 消息包体的偏移位置
	 * @param msgLen 消息包体的长度
	 * @param isWrite 是否写入
	 */
	public PacketStream(byte[] body, int offset, int msgLen, boolean isWrite) {
		mMsgBody = body;
		mOffset = offset;
		
		if (isWrite) {
			mWriteStream = new ByteArrayOutputStream(msgLen);
		} else {
			mReadStream = new ByteArrayInputStream(body);
			mReadStream.skip(offset);
		}
	}
	
	/**
	 * 将消息对象追加到当前消息包中
	 * 
	 * @param stream 消息包对象
	 * @throws IOException
	 */
	public void appendStream(PacketStream stream) throws IOException {
		mWriteStream.write(stream.getByte());
	}
	
	
	/**
	 * 替换消息包体中的某段数据
	 * 
	 * @param content 新数据
	 * @param index 需要替换的位置索引
	 */
	public void replaceByte(byte[] content, int index) {
		try {
			
			byte[] tmpByte = getByte();
			for (int i = 0; i < content.length; i++) {
				tmpByte[i + index] = content[i];
			}
			
			mWriteStream.reset();
			mWriteStream.write(tmpByte);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取消息缓冲区的值
	 * 
	 * @return 缓冲区的值
	 */
	public byte[] getByte() {
		return mWriteStream.toByteArray();
	}
	
	/**
	 * 获取缓冲区当前已有数据长度
	 * 
	 * @return 当前已有数据长度
	 */
	public int getLength() {
		return mWriteStream.size(); 
	}
	
	/**
	 * 关闭数据流
	 */
	public void close() {
		try {
			if (mReadStream != null) {
				mReadStream.close();
			}
			
			if (mWriteStream != null) {
				mWriteStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private byte[] readByteBuffer(int bufLength) throws PacketStreamException, IOException {
		
		byte[] buf = null;
		buf = new byte[bufLength];
		if (mReadStream.available() < bufLength) {
			throw new PacketStreamException(bufLength);
		}
		
		mReadStream.read(buf);
		return buf;
	}
	
	/**
	 * 从消息流中获取一个字节
	 * 
	 * @return 返回一个字节
	 * @throws Exception
	 */
	public byte readByte() throws Exception {
		if (mReadStream.available() < 1) {
			throw new PacketStreamException(1);
		}
		
		int b = mReadStream.read();
		return (byte) b;
	}
	
	/**
	 * 跳过几个字节
	 * 
	 * @param i
	 */
	public void skip(int i) {
		mReadStream.skip(i);
	}
	
	/**
	 * 从消息流中获取一个普通整形(2个字节)，高低端一直
	 * 
	 * @return 普通整形(2个字节)
	 * @throws PacketStreamException
	 * @throws IOException
	 */
	public short readShort() throws PacketStreamException, IOException {
		return (short)NumberConvert.byte2ToJavaShort(readByteBuffer(2));
	}
	
	/**
	 * 从消息流中获取一个网络整形(2个字节)，高低端一直
	 * 
	 * @return 网络整形(2个字节)
	 * @throws PacketStreamException
	 * @throws IOException
	 */
	public short readIShort() throws PacketStreamException, IOException {
		return (short)NumberConvert.byte2ToJavaShort(readByteBuffer(2));
	}
	
	/**
	 * 从消息流中获取一个网络无符号整形(2个字节)，高低端一直
	 * 
	 * @return 网络无符号整形(2个字节)
	 * @throws PacketStreamException
	 * @throws IOException
	 */
	public int readUShort() throws PacketStreamException, IOException {
		return ((short)NumberConvert.byte2ToJavaShort(readByteBuffer(2)) + 0x10000)%0x10000;
	}
	
	/**
	 * 从消息流中获取一个普通整形(4个字节)，高低端一直
	 * 
	 * @return 普通整形(4个字节)
	 * @throws PacketStreamException
	 * @throws IOException
	 */
	public int readInt() throws PacketStreamException, IOException {
		return NumberConvert.byte4ToJavaInt(readByteBuffer(4));
	}
	
	/**
	 * 从消息流中获取一个网络整形(4个字节)，高低端一直
	 * 
	 * @return 网络整形(4个字节)
	 * @throws PacketStreamException
	 * @throws IOException
	 */
	public int readIInt() throws PacketStreamException, IOException {
		return NumberConvert.byte4ToJavaIInt(readByteBuffer(4));
	}
	
	/**
	 * 从消息流中获取一个浮点型，高低端一致
	 * 
	 * @return 浮点型数值
	 * @throws PacketStreamException
	 * @throws IOException
	 */
	public float readFloat() throws PacketStreamException, IOException {
		return NumberConvert.byte4ToJavaFloat(readByteBuffer(4));
	}
	
	/**
	 * 从消息流中获取一个长整形(8个字节)，高低端一致
	 * 
	 * @return 长整形
	 * @throws PacketStreamException
	 * @throws IOException
	 */
	public long readLong() throws PacketStreamException, IOException {
		return NumberConvert.byte8ToJavaLong(readByteBuffer(8));
	}
	
	/**
	 * 无符号长整形读取，未实现，始终返回0
	 */
	public int readUInt64() {
		return 0;
	}
	
	/**
	 * 从消息流中获取一个浮点型(64位)
	 * 
	 * @return 浮点型(64位)数值
	 * @throws PacketStreamException
	 * @throws IOException
	 */
	public double readDouble() throws PacketStreamException, IOException {
		return NumberConvert.byte8ToJavaDouble(readByteBuffer(8));
	}
	
	/**
	 * 以高字节为次从消息流中获取一个浮点型(64位)
	 * 
	 * @return 以高字节为次的浮点型(64位) 
	 * @throws PacketStreamException
	 * @throws IOException
	 */
	public double readDoubleB() throws PacketStreamException, IOException {
		return NumberConvert.byte8ToJavaDoubleB(readByteBuffer(8));
	}
	
	/**
	 * 从消息流中获取一个UTF-8的字符串
	 * 
	 * @param length
	 * @return UTF-8的字符串
	 * @throws IOException
	 * @throws PacketStreamException
	 */
	public String readString(int length) throws IOException, PacketStreamException{
		if(length < 0){
			length = length & 0x0000FFFF; 
		}
		byte[] stringBt = new byte[length]; 
		if (mReadStream.available() < length) {
			throw new PacketStreamException(length);
		}
		mReadStream.read(stringBt);
		return new String(stringBt, "UTF-8");
	}
	
	/**
	 * 从消息流中获取一个GBK的字符串
	 * 
	 * @param length
	 * @return GBK的字符串
	 * @throws IOException
	 * @throws PacketStreamException
	 */
	public String readGBKString(int length) throws IOException, PacketStreamException{
		if(length < 0){
			length = length & 0x0000FFFF; 
		}
		byte[] stringBt = new byte[length]; 
		if (mReadStream.available() < length) {
			throw new PacketStreamException(length);
		}
		mReadStream.read(stringBt);
		return new String(stringBt, "GBK");
	}
	
	/**
	 * 从消息流中获取字节数组
	 * 
	 * @param bt 字节数组
	 * @return
	 * @throws PacketStreamException
	 * @throws IOException
	 */
	public int read(byte[] bt) throws PacketStreamException, IOException{
		if (mReadStream.available() < bt.length) {
			throw new PacketStreamException(bt.length);
		}
		return mReadStream.read(bt);
	}
	
	private void writeByteBuffer(byte[] bt) throws IOException {
		
		try {
			mWriteStream.write(bt);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		
	}
	
	/**
	 * 将一个字节写入消息包中
	 * 
	 * @param value 需要写入的字节
	 */
	public void writeByte(byte value){
		mWriteStream.write(value);
	}
	
	/**
	 * 将一个普通整形(2个字节)写入消息流中
	 * 
	 * @param value 普通整形(2个字节)数值 
	 * @throws IOException
	 */
	public void writeShort(short value) throws IOException {
		writeByteBuffer(NumberConvert.toBytes(value, 2, true));
	}
	
	/**
	 * 将一个普通整形(4个字节)写入消息流中
	 * 
	 * @param value 普通整形(4个字节)数值
	 * @throws IOException
	 */
	public void writeInt(int value) throws IOException {
		writeByteBuffer(NumberConvert.toBytes(value, 4, true));
	}
	
	/**
	 * 将一个长整形(8个字节)写入消息包中
	 * @param set
	 * @throws IOException
	 */
	public void writeLong(long set) throws IOException {
		writeByteBuffer(NumberConvert.toBytes(set, 8, true));
	}
	
	/**
	 * 将一个浮点型写入消息包中
	 * 
	 * @param value 浮点型数值
	 * @throws IOException
	 */
	public void writeFloat(float value) throws IOException {
		writeByteBuffer(NumberConvert.floatToBytes(value, true));
	}
	
	/**
	 * 将一个浮点型(64位)写入消息包中
	 * 
	 * @param value 浮点型数值
	 * @throws IOException
	 */
	public void writeDouble(double value) throws IOException {
		writeByteBuffer(NumberConvert.doubleToBytes(value, true));
	}
	
	public void writeIntSmallEnding(int value) throws IOException {
		writeByteBuffer(NumberConvert.toBytes(value, 4, false));
	}
	
	/**
	 * 将一个utf-8的字符串写入消息包中
	 * 
	 * @param value UTF-8的字符串
	 * @throws IOException
	 */
	public void writeString(String value) throws IOException {
		writeString(value, "UTF-8");
	}
	
	/**
	 * 将一个指定编码的字符串写入消息包中
	 * 
	 * @param value 包含指定编码的字符串
	 * @param format 字符串编码类型 
	 * @throws IOException
	 */
	public void writeString(String value, String format) throws IOException {
		short stringLen = 0;
		try {
			
			if (value == null) {
				writeShort(stringLen);
			} else {
				byte[] temBytes = value.getBytes(format);
				stringLen = (short)temBytes.length; 
				writeShort(stringLen);
				mWriteStream.write(temBytes);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		
		
	}
	
	/**
	 * 当字符串长度超过32767写这个接口
	 * 
	 * @param value 字符串
	 * @throws IOException
	 */
	public void writeLargeStringSmallEnding(String value) throws IOException {
		int stringLen = 0;
		try {
			if (value == null) {
				writeIntSmallEnding(stringLen);
			} else {
				byte[] temBytes = value.getBytes("UTF-8");
				stringLen = (int)temBytes.length;
				writeIntSmallEnding(stringLen);
				mWriteStream.write(temBytes);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * 当字符串长度超过32767写这个接口
	 * 
	 * @param value 字符串
	 * @throws IOException
	 */
	public void writeHugeString(String value) throws IOException {
		try {
			
			if (value == null) {
				writeInt(0);
			} else {
				byte[] temBytes = value.getBytes("UTF-8");
				writeInt(temBytes.length);
				mWriteStream.write(temBytes);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * IString格式
	 * 
	 * @param value 字符串
	 * @throws IOException
	 */
	public void writeIString(String value) throws IOException {
		try {
			if (value == null) {
				writeInt(0);
			} else {
				byte[] temBytes = value.getBytes("UTF-8");
				int stringLen = (int)temBytes.length;
				mWriteStream.write(stringLen);
				mWriteStream.write(stringLen >> 8);
				mWriteStream.write(stringLen >> 16);
				mWriteStream.write(stringLen >> 24);
				mWriteStream.write(temBytes);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * 写入一个4字节整数：先写低字节，其余3个字节补0
	 * 
	 * @param value 整数值
	 */
	public void writeIint(int value) {

		byte lenValue = (byte)value;
		mWriteStream.write(lenValue);
		lenValue = 0;
		mWriteStream.write(lenValue);
		mWriteStream.write(lenValue);
		mWriteStream.write(lenValue);
		
	}
	
	/**
	 * 将字节数组写入消息包中
	 * 
	 * @param bt 字节数组
	 * @throws IOException
	 */
	public void write(byte[] bt) throws IOException {
		try {
			mWriteStream.write(bt);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * 完成写消息流
	 */
	public void writeFinish() {
		byte[] temp = mWriteStream.toByteArray();
		System.arraycopy(temp, 0, mMsgBody, mOffset, temp.length);
	}
	
	public ByteArrayInputStream getBais() {
		
		return mReadStream;
		
	}
	
}
