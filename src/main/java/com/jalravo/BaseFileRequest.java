/*
 * Sends a request whose body holds a JSON text followed by a whole file's bytes, and parses the
 * JSON reply into an object of a chosen class. serializeBody and getBodySize each read the file,
 * so it should not change between the two calls. postRequest passes the message and a
 * MessageDelegate to SkyAgentWrapper for an asynchronous reply. sendRequest blocks on sendMessage
 * and uses a delegate only to decode the reply.
 */
package com.jalravo;

import android.util.Log;

import com.google.gson.Gson;
import com.jalravo.client.ISkyMsgDelegate;
import com.jalravo.client.SkyAgentWrapper;
import com.jalravo.message.PacketStream;
import com.jalravo.message.SkyMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class BaseFileRequest extends SkyMessage {
	private String text;
	private String fileName;
	/**
	 * The request is turned into JSON here, so later changes to it are not sent. The command puts
	 * appClass above bit 20: appClass 3 and cmdId 5 give 3 * 1048576 + 5 = 3145733.
	 */
	public BaseFileRequest(int appClass, int cmdId, Object request,String fileName) {
		Gson gson = new Gson();
		text = gson.toJson(request);
		this.fileName = fileName;
		getHeader().setSignDealType(3);
		setCommand((appClass << 20) + cmdId);
	}
	@Override
	public boolean serializeBody(byte[] buf, int offset, int size) {
		boolean ret = true;
		PacketStream cs = new PacketStream(buf, offset, size, true);
		try {
			cs.writeString(text);
			// The whole file is read into memory on each serialization. A missing or unreadable
			// file raises IOException, and the method then returns false.
			byte[] fileBytes = getBytes(new File(fileName));
			cs.writeInt(fileBytes.length);
			cs.write(fileBytes);
			Log.d("SkyMessage", text+"   file:"+new File(fileName).length());
			cs.writeFinish();
		} catch (IOException e) {
			ret = false;
		}finally {
			cs.close();
		}
		return ret;
	}
	
	 /**
	  * Reads 1024-byte chunks until read returns -1. The file length only sizes the buffer at the
	  * start, so every byte read is kept.
	  */
	 private byte[] getBytes(File f) throws IOException{ 
         ByteArrayOutputStream os = new ByteArrayOutputStream((int)f.length()); 
         @SuppressWarnings("resource")
		FileInputStream input = new FileInputStream(f); 
         byte[] temp = new byte[1024]; 
         while (true) { 
            
              int len = input.read(temp); 
              if (len == -1) break; 
              os.write(temp, 0, len);   
         } 
         input.close(); 
         os.flush(); 
         return os.toByteArray(); 
    } 
	
	@Override
	public int getBodySize() {
		// Adds 2 bytes, the text's UTF-8 length, the file length and 4 bytes for the int written
		// before the file: a 10-byte text and a 1000-byte file give 1016.
		int len = 2;
		try {
			len +=(text.getBytes("UTF-8")).length+(int)(new File(fileName)).length()+4;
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
