/*
 * Wraps an already built request body for sending. The constructor compresses bodies over 1024
 * bytes, can encrypt through the ProcessMessage singleton, and records both steps in the header's
 * algorithm code. serializeBody then writes the processed bytes unchanged, and getBodySize reports
 * their final length.
 */
package com.jalravo.message;

import android.util.Log;

import com.jalravo.client.ProcessMessage;

import java.io.IOException;

import zlib.ZipUtil;

/**
 * 请求消息 <br/>
 */
public class SkyRequestMessage extends SkyMessage
{
	/** 应用分类 */
	private int    mAppClass;
	/** 命令字 */
	private int    mCommandId;
	/** 请求包体 */
	private byte[] mBody;
	/** 请求包体大小 */
	private int    mBodySize;
	private static final int ZIP_MAXLEN = 1024;   //压缩数据大于1k字节

	public SkyRequestMessage()
	{
		mAppClass = -1;
		mCommandId = -1;
		mBody = null;
		mBodySize = -1;
	}

	/**
	 * The bodySize argument is replaced at the end by the length of the processed body, and body
	 * must be non-null.
	 */
	public SkyRequestMessage(int appClass, int commandId, int bodySize, byte[] body, boolean encrypt)
	{
		mAppClass = appClass;
		mCommandId = commandId;
		mBody = body;
		mBodySize = bodySize;
		//设置加密状态
		int AlgorithmCode = 0;
		//压缩处理
		if(mBody.length > ZIP_MAXLEN) {
			try {
				mBody = ZipUtil.zLib(mBody);
				AlgorithmCode = AlgorithmCode + 0x01; //数据压缩发送
				Log.i("SkyRequestMessage","SkyRequestMessage zip size is "+mBody.length);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		//加密处理
		if (encrypt) {
			byte AlgorithmCodeTmp = 0;
			// A failure in either call adds no encryption bits to the code.
			try {
				mBody = ProcessMessage.getInstance().implEncryptOperation(mBody);            //请求包体加密
				AlgorithmCodeTmp = ProcessMessage.getInstance().getEncryptCode();            //加密方法编号
				// The encryption code sits from bit 3 upward. Example: a compressed body with code
				// 2 gives 1 + (2 << 3) = 17. The byte cast keeps only the low 8 bits of the
				// shifted code.
				AlgorithmCodeTmp = (byte) (AlgorithmCodeTmp<<3); //左移3位机检验出错占据0-2位 数据加密发送
				AlgorithmCode = AlgorithmCode + AlgorithmCodeTmp;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		getHeader().setAlgorithmCode(AlgorithmCode);
		mBodySize = mBody.length;   //压缩和加密后需重取包体长度
	}

	@Override
	public void doMakeRequest()
	{
		getHeader().setSignDealType(3);
		// The command is the application class alone, and mCommandId is not part of it.
		setCommand(mAppClass);
	}

	@Override
	public Message clone()
	{
		// Copies the already processed body, so it is not compressed or encrypted a second
		// time; super.clone copies the header, algorithm code included.
		SkyRequestMessage msg = new SkyRequestMessage();
		msg.mAppClass = mAppClass;
		msg.mCommandId = mCommandId;
		msg.mBody = mBody;
		msg.mBodySize = mBodySize;
		super.clone(msg);
		return msg;
	}

	@Override
	public int getBodySize()
	{
		return mBodySize;
	}

	@Override
	public boolean serializeBody(byte[] buf, int offset, int size)
	{
		boolean ret = true;
		PacketStream pstream = new PacketStream(buf, offset, size, true);
		try
		{
			pstream.write(mBody);
			pstream.writeFinish();
		}
		catch (IOException e)
		{
			ret = false;
		}
		finally
		{
			pstream.close();
		}

		return ret;
	}

}
