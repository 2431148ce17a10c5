/*
 * Sends a request whose body holds a JSON text followed by a caller-supplied byte array, and
 * parses the JSON reply into a chosen class. postRequest passes the message and a MessageDelegate
 * to SkyAgentWrapper for an asynchronous reply. sendRequest blocks on sendMessage and uses a
 * delegate only to parse the reply. No timeout table is kept for these requests.
 */
package com.jalravo;

import android.util.Log;

import com.google.gson.Gson;
import com.jalravo.client.ISkyMsgDelegate;
import com.jalravo.client.SkyAgentWrapper;
import com.jalravo.message.PacketStream;
import com.jalravo.message.SkyMessage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class BaseStreamRequest extends SkyMessage {
	private String text;
	private byte[] data;
	
	/**
	 * The array is kept by reference, so changes made to it before serialization are sent. It must
	 * not be null, because serializeBody and getBodySize read its length.
	 */
	public BaseStreamRequest(int appClass, int cmdId, Object request,byte[] data) {
		Gson gson = new Gson();
		text = gson.toJson(request);
		this.data = data;
		getHeader().setSignDealType(3);
		setCommand((appClass << 20) + cmdId);
	}
	@Override
	public boolean serializeBody(byte[] buf, int offset, int size) {
		boolean ret = true;
		PacketStream cs = new PacketStream(buf, offset, size, true);
		try {
			cs.writeString(text);
			// The length goes ahead of the bytes so the reader can tell where the data ends.
			cs.writeInt(data.length);
			cs.write(data);
			Log.d("imagesize","BaseStreamRequest::"+text);
			cs.writeFinish();
		} catch (IOException e) {
			ret = false;
		}finally {
			cs.close();
		}
		return ret;
	}
	
	@Override
	public int getBodySize() {
		// A 7-byte text and a 100-byte array give 2 + 7 + 100 + 4 = 113, where the 4 covers the
		// int written before the data.
		int len = 2;
		try {
			len +=(text.getBytes("UTF-8")).length+data.length+4;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return len;
	}

	public class MessageDelegate<T> extends SkyMessage implements ISkyMsgDelegate {
		private BaseJsonRequest.OnResponseListener<T> listener;
		private Class<T> clazz;
		private String result;

		@Override
		public void onSkyMessageReceive(SkyMessage msg) {
			boolean isSuc = false;
			if (msg != null) {
				isSuc = deserialize(msg.getSerializedData(), msg.getLength());
				if (isSuc) {
					if (result != null) {
						Log.d("SkyMessage", "BaseJoinRequest:"+result);
						Gson gson = new Gson();
						T t = gson.fromJson(result, clazz);
						if (listener != null)
							listener.onResponse(t);
					} else {
						if (listener != null)
							listener.onResponse(null);
					}
				}
			}
		}

		@Override
		public boolean deserializeBody(byte[] buf, int offset, int size) {
			boolean ret = false;
			PacketStream ds = new PacketStream(buf, offset, size, false);
			try {
				short textLen = ds.readShort();
				result = ds.readString(textLen);
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ds.close();
			}
			return ret;
		}
	}

	public <T> void postRequest(Class<T> clazz, BaseJsonRequest.OnResponseListener<T> listener) {
		MessageDelegate<T> delegate = new MessageDelegate<T>();
		delegate.clazz = clazz;
		delegate.listener = listener;
		SkyAgentWrapper.getInstance().postMessage(this, delegate);
	}
	
	/**
	 * Returns null when no reply comes, decoding fails or the result is null.
	 */
	public <T> T sendRequest(Class<T> clazz,int timeout){
		SkyMessage msg = SkyAgentWrapper.getInstance().sendMessage(this, timeout);
		MessageDelegate<T> delegate = new MessageDelegate<T>();
		delegate.clazz = clazz;
		boolean isSuc = false;
		T t = null;
		if (msg != null) {
			isSuc = delegate.deserialize(msg.getSerializedData(), msg.getLength());
		}
		if (isSuc && delegate.result != null) {
			Log.d("SkyMessage", delegate.result);
			Gson gson = new Gson();
			t = gson.fromJson(delegate.result, clazz);
		} else
			Log.d("SkyMessage", "sendRequest "+clazz.getName());
		return t;
	}
	
}
