/*
 * Sends JSON requests and hands replies to listeners, with a shared table that fails requests left
 * unanswered. postRequest and postTextRequest each add a ResponseItem with ten ticks to
 * responseList and start the one-second tick if none is queued. They then post through
 * SkyAgentWrapper and store the returned serial in both the item and the delegate. When a reply
 * arrives, its delegate removes the item before calling the listener. When an item's ticks run
 * out, the tick removes it, drops the agent's delegate and calls the listener on the main thread.
 * ReponseAllListenerOnError fails all pending items at once.
 */
package com.jalravo;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.jalravo.client.ISkyMsgDelegate;
import com.jalravo.client.SkyAgentWrapper;
import com.jalravo.message.PacketStream;
import com.jalravo.message.SkyMessage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class BaseJsonRequest extends SkyMessage {
	private String text;

	/**
	 * Runs the timeout ticks off the main thread. It is started in the static block before handler
	 * takes its looper.
	 */
	private static HandlerThread ht = new HandlerThread("ResponseTimeThread");
	static Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * The tick, both post methods, the reply delegates and ReponseAllListenerOnError all share
	 * this list, and each access locks on the list itself.
	 */
	static ArrayList<ResponseItem> responseList = new ArrayList<ResponseItem>();
	
	private static final int MSG_SECOND_TIME = 1;
	static Handler handler;
	static {
		ht.start();
		// once a second, count down pending responses and fail those that timed out
		handler = new Handler(ht.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SECOND_TIME:
					synchronized (responseList) {
						// Walks backward so that removing index i does not shift items not yet
						// visited. Each tick subtracts one from timeLeft, so an item set to 10
						// expires on about the tenth tick.
						for (int i = responseList.size()-1; i >= 0; i--) {
							final ResponseItem item = responseList.get(i);
							item.timeLeft--;
							if(item.timeLeft<=0){
								responseList.remove(i);
								SkyAgentWrapper.getInstance().getSkyAgent().removeDelegate(item.appClass, item.serialNum);
								Log.d("Timer","remove "+item.listener);
								// The listener runs on the main thread. String listeners get the
								// marker "#500" and typed listeners get null.
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										if (item.listener != null) {
											Log.d("Timer","onResponse "+item.listener.toString() +"  null");
											if(item.isRespStr){
												
												String str = "#500";
												item.listener.onResponse(str);
											}
											else{
												item.listener.onResponse(null);
											}
										}
									}
								});
							}
						}
						// Reschedules itself on every tick, even with an empty list, so once started
						// the tick never stops. Inside the lock, so postRequest sees it queued.
						handler.sendEmptyMessageDelayed(MSG_SECOND_TIME, 1000);
					}
					break;
				}
			}
		};
	}
	
	public BaseJsonRequest(int appClass, int cmdId, Object request) {
		Gson gson = new Gson();
		text = gson.toJson(request);
		getHeader().setSignDealType(3);
		// appClass 3 and cmdId 5 give 3 * 1048576 + 5 = 3145733.
		setCommand((appClass << 20) + cmdId);
		Log.d("SkyMessage", "request:appClass,"+appClass+"  cmdId:"+cmdId);
	}

	@Override
	public boolean serializeBody(byte[] buf, int offset, int size) {
		boolean ret = true;
		PacketStream cs = new PacketStream(buf, offset, size, true);
		try {
			cs.writeString(text);
			Log.d("SkyMessage", "BaseJsonRequest"+text);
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
		// Adds 2 bytes to the text's UTF-8 length: the text {"a":1} has 7 bytes, giving 9.
		int len = 2;
		try {
			len +=(text.getBytes("UTF-8")).length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return len;
	}

	public class MessageDelegate<T> extends SkyMessage implements ISkyMsgDelegate {
		private OnResponseListener<T> listener;
		private Class<T> clazz;
		private String result;
		private int appClass;
		private int serialNum;
		
		@Override
		public void onSkyMessageReceive(SkyMessage msg) {
			removeResponseItem(serialNum, appClass);
			boolean isSuc = false;
			if (msg != null) {
				isSuc = deserialize(msg.getSerializedData(), msg.getLength());
				if (isSuc) {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable(){
						@Override
						public void run() {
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
						}});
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

	public interface OnResponseListener<T> {
		public void onResponse(T ret);
	}

	public <T> void postRequest(Class<T> clazz, OnResponseListener<T> listener) {
		MessageDelegate<T> delegate = new MessageDelegate<T>();
		delegate.clazz = clazz;
		delegate.listener = listener;
		ResponseItem item = new ResponseItem();
		// item.appClass holds the full command from getCommand, and so does delegate.appClass.
		// This is why removeResponseItem's match on both fields finds the item.
		item.appClass = getCommand();
		item.listener = listener;
		item.timeLeft = 10;
		synchronized (responseList) {
			responseList.add(item);
			Log.d("Error", "responseList add:"+responseList.size());
			// The tick starts only when none is queued, so repeated posts share a single tick.
			if (!handler.hasMessages(MSG_SECOND_TIME)) {
				Log.d("Error", "send message ");
				handler.sendEmptyMessageDelayed(MSG_SECOND_TIME,1000);
			}
		}
		
		delegate.appClass = getCommand();
		// Under the agent's lock, so a fast reply finds the serial already set.
		synchronized (SkyAgentWrapper.getInstance().getSkyAgent()) {
			int serialNum = SkyAgentWrapper.getInstance().postMessage(this, delegate);
			delegate.serialNum = serialNum;
			item.serialNum = serialNum;
		}
	}
	
	/**
	 * Gives the raw reply text to a String listener with no JSON parsing. It calls the listener on
	 * the delivering thread, not through the main handler, and a null result gives "#502".
	 */
	public class TextMessageDelegate extends SkyMessage implements ISkyMsgDelegate {
		private OnResponseListener<String> listener;
		private String result;
		private int appClass;
		private int serialNum;
		@Override
		public void onSkyMessageReceive(SkyMessage msg) {
			removeResponseItem(serialNum, appClass);
			Log.d("Timer","TextMessageDelegate onSkyMessageReceive");
			boolean isSuc = false;
			if (msg != null) {
				isSuc = deserialize(msg.getSerializedData(), msg.getLength());
				if (isSuc) {
					if (result != null) {
						if (listener != null)
							listener.onResponse(result);
					} else {
						if (listener != null){
							
							String str = "#502";
							listener.onResponse(str);
						}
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
	
	public <T> void postTextRequest(OnResponseListener<String> listener) {
		TextMessageDelegate delegate = new TextMessageDelegate();
		delegate.listener = listener;
		ResponseItem item = new ResponseItem();
		item.appClass = getCommand();
		item.listener = listener;
		item.timeLeft = 10;
		// Makes the timeout and error paths pass a marker string instead of null.
		item.isRespStr = true;
		synchronized (responseList) {
			responseList.add(item);
			if (!handler.hasMessages(MSG_SECOND_TIME)) {
				handler.sendEmptyMessageDelayed(MSG_SECOND_TIME,1000);
			}
		}
		
		Log.d("Timer","postTextRequest "+listener.toString());
		delegate.appClass = getCommand();
		synchronized (SkyAgentWrapper.getInstance().getSkyAgent()) {
			int serialNum = SkyAgentWrapper.getInstance().postMessage(this, delegate);
			delegate.serialNum = serialNum;
			item.serialNum = serialNum;
		}
	}

	/**
	 * Blocks in sendMessage and adds no ResponseItem, so the tick takes no part. Returns null when
	 * no reply comes, decoding fails or the result is null.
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
	
	/**
	 * For each pending item, drops the agent's delegate and posts a listener call to the main
	 * thread: "#501" for string listeners, null otherwise. The posted calls run after the list is
	 * cleared.
	 */
	public static void ReponseAllListenerOnError(){
		synchronized (responseList) {
			for(final ResponseItem item:responseList){
				SkyAgentWrapper.getInstance().getSkyAgent().removeDelegate(item.appClass, item.serialNum);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (item.listener != null) {
							if(item.isRespStr){
								
								String str = "#501";
								item.listener.onResponse(str);
							}
							else{
								item.listener.onResponse(null);
							}
						}
					}
				});
			}
			Log.d("Timer","remove all ");
			responseList.clear();
		}
	}
	
	 /**
	  * One pending request. listener is untyped so both typed and String listeners fit, and
	  * timeLeft counts the ticks left.
	  */
	 public static class ResponseItem{
		int appClass;
		int serialNum;
		OnResponseListener listener;
		int timeLeft;
		boolean isRespStr;
	}
	
	/**
	 * Removes every item whose serial and app class both match. With no match, the list stays as
	 * it is.
	 */
	private static void removeResponseItem(int serialNum,int appClass){
		synchronized (responseList) {
			for(int i=responseList.size()-1;i>=0;i--){
				ResponseItem item = responseList.get(i);
				if(item.serialNum == serialNum&&item.appClass==appClass){
					responseList.remove(i);
				}
			}
			Log.d("Timer","removeResponseItem size:"+responseList.size());
		}
	}
	
}
