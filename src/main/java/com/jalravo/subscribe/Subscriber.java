/*
 * Holds one subscriber's numbered slots, each pairing a new SubscribeTopic with a new
 * SubscribeContent, and forwards subscribe, unsubscribe and cancel calls for a slot to its
 * SubscribeManager together with itself. The constructor registers the object with the manager, so
 * it is in the manager's list before any slot exists.
 */
package com.jalravo.subscribe;

import java.util.Vector;

public class Subscriber implements ISubscriber {
	/**
	 * 当前Subscriber所在的订阅管理器
	 */
	private SubscribeManager subscribeManager;
	
	/**
	 * 订阅等级
	 */
	private byte subscribeClass;
	
	/**
	 * 主题和内容关联列表
	 */
	private Vector topicAndContentList;
	
	private int index;
	
	public Subscriber(SubscribeManager subscribeManager, byte subscribeClass){
		this.subscribeManager = subscribeManager;
		this.subscribeClass = subscribeClass;
		this.topicAndContentList = new Vector();
		
		// Passes this before construction finishes; the stored index is the position addSubscriber
		// returned at that moment.
		index = this.subscribeManager.addSubscriber(this);
	}
	
	public int getIndex(){
		return index;
	}
	
	public void cancelAllSubscribe() {
		this.subscribeManager.cancelAllSubscribe(this);
	}

	public void cancelSubscribe(int index) {
		this.subscribeManager.cancelSubscribe(this, index);
	}

	public int getCount() {
		return this.topicAndContentList.size();
	}

	public byte getSubscribeClass() {
		return this.subscribeClass;
	}

	public ISubscribeContent getSubscribeContent(int index) {
		if(index >= 0 && index < this.topicAndContentList.size()){
			return ((SubscribeTopicAndContentRecord)this.topicAndContentList.elementAt(index)).getSubscribeContent();
		}else{
			return null;
		}
	}

	public ISubscribeTopic getSubscribeTopic(int index) {
		if(index >= 0 && index < this.topicAndContentList.size()){
			return ((SubscribeTopicAndContentRecord)this.topicAndContentList.elementAt(index)).getSubscribeTopic();
		}else{
			return null;
		}
	}

	public int newTopicAndContent() {
		// Returns the new slot's index, which is its position in topicAndContentList; nothing here
		// removes slots, so the index stays valid.
		SubscribeTopicAndContentRecord tmpSubscribeTopicAndContentRecord = new SubscribeTopicAndContentRecord();
		tmpSubscribeTopicAndContentRecord.setSubscribeTopic(new SubscribeTopic());
		tmpSubscribeTopicAndContentRecord.setSubscribeContent(new SubscribeContent());
		topicAndContentList.addElement(tmpSubscribeTopicAndContentRecord);
		return topicAndContentList.size() - 1;
	}

	public void subscribe(int index) {
		this.subscribeManager.subscribe(this, index);
	}
	
	public void unSubscribe(int index){
		// Only unSubscribe catches and prints exceptions from the manager; the other forwarding
		// methods let them propagate.
		try {
			this.subscribeManager.unSubscribe(this, index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
