/*
 * Keeps one shared list of merged subscription topics, sorted by subscribe class and topic, built
 * from each subscriber's topic/content slots, and turns its pending changes into outgoing
 * subscribe, cancel and incremental packets. subscribe, unSubscribe and the cancel methods find or
 * create the merged entry by binary search under lockObj, then call the notifier after releasing
 * the lock. serializeAllSubscribe drains pending changes into packet streams. pushPublishInfo
 * routes incoming data by subscription id back to each subscribed topic's publish delegate.
 * reSubscribeAll replays every registered slot on a background thread.
 */
package com.jalravo.subscribe;

import android.util.Log;

import com.jalravo.message.PacketStream;
import com.jalravo.util.AssistFunc;
import com.jalravo.util.IThread;
import com.jalravo.util.NumberConvert;
import com.jalravo.util.Threading;

import java.util.Vector;

public class SubscribeManager {
	
	/**
	 * 上级挂载的发送通知
	 */
	private ISkySubscribeNotify notifier = null;
	
	/**
	 * 私有序号池，所有主题申请ID，都在这里申请
	 */
	private SubscribeNumberPool subscribeNumberPool = null;
	
	/**
	 * 所有向SubscribeManager注册病添加主题/内容订阅者
	 */
	private Vector subscriberList = null;
	
	/**
	 * 按主题聚合分类的订阅主题集合
	 */
	private Vector complexTopicList = null;
	
	/**
	 * Pause handed to AssistFunc.sleep between checks while cancelAllSubscribe waits for the
	 * signal's finish flag.
	 */
	private final int SUBSCRIBE_SLEEP = 10;
	
	/**
	 * subscribe, unSubscribe, cancelSubscribe, cancelAllSubscribe, pushPublishInfo,
	 * serializeAllSubscribe and clearUnAvailableContent take lockObj. The other synchronized
	 * methods lock only the manager itself, so they do not exclude the lockObj group.
	 */
	private Threading lockObj = null;
	
	/**
	 * 构造函数
	 */
	public SubscribeManager(ISkySubscribeNotify notify){
		notifier = notify;
		subscribeNumberPool = new SubscribeNumberPool();
		
		subscriberList = new Vector();
		
		complexTopicList = new Vector();
		
		lockObj = new Threading();
	}
	
	/**
	 * 比较订阅主题s1和s2的大小
	 * @param subscribeClass1
	 * @param subscribeClass2
	 * @param subscribeTopic1
	 * @param subscribeTopic2
	 * @return
	 */
	private int compareTopic(byte subscribeClass1, byte subscribeClass2, ISubscribeTopic subscribeTopic1, ISubscribeTopic subscribeTopic2){
		// Orders by subscribe class first, then walks both topics in step comparing indicator id
		// and then its value list; the first difference decides, and if one topic is a prefix of
		// the other the shorter sorts first. Example: class 1 sorts before class 2 whatever the
		// topics; for equal classes, [(3,[a])] and [(3,[a]),(5,[b])] tie at position 0, then
		// count1 0 < count2 1 gives -1.
		int ret = 0;
		if(subscribeClass1 < subscribeClass2){
			ret = -1;
		}else if(subscribeClass1 > subscribeClass2){
			ret = 1;
		}else{
			// Counts hold the last index (size - 1), so the loop runs only while i is inside both
			// topics.
			int count1 = subscribeTopic1.getCount() - 1;
			int count2 = subscribeTopic2.getCount() - 1;
			for(int i = 0; i <= count1 && i <= count2; i ++){
				short indicatorId1 = subscribeTopic1.getIndicatorId(i);
				short indicatorId2 = subscribeTopic2.getIndicatorId(i);
				if(indicatorId1 < indicatorId2){
					ret = -1;
					break;
				}else  if(indicatorId1 > indicatorId2){
					ret = 1;
					break;
				}else{
					ret = compareValueList(subscribeTopic1.getIndicatorValueList(i), subscribeTopic2.getIndicatorValueList(i));
					if(ret != 0){
						break;
					}
				}
			}
			
			if(ret == 0){
				if(count1 < count2){
					ret = -1;
				}else if(count1 > count2){
					ret = 1;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * 比较2个指标取值列表的大小
	 * @param valueList1
	 * @param valueList2
	 * @return
	 */
	private int compareValueList(Vector valueList1, Vector valueList2){
		// Compares values pairwise with String.compareTo, so ret can be any negative or positive
		// number, not only -1 or 1; only its sign is used. A list that is a prefix of the other
		// sorts first: [a] against [a,b] gives -1.
		int ret = 0;
		int count1 = valueList1.size() - 1;
		int count2 = valueList2.size() - 1;
		for(int i = 0; i <= count1 && i <= count2; i ++){
			String value1 = (String)valueList1.elementAt(i);
			String value2 = (String)valueList2.elementAt(i);
			ret = value1.compareTo(value2);
			if(ret != 0){
				break;
			}
		}
		
		if(ret == 0){
			if(count1 < count2){
				ret = -1;
			}else if(count1 > count2){
				ret = 1;
			}
		}
		
		return ret;
	}
	
	/**
	 * 从小到大排序的complexTopicList中查找指定的主题，找到指定的主题则exist = true，index = 主题所在的index
	 * 找不到则index = 应该插入主题的位置
	 * @param subscribeClass
	 * @param subscribeTopic
	 * @return
	 */
	private ComplexReturnAssist binaryPosion(byte subscribeClass, ISubscribeTopic subscribeTopic){
		// Compares the middle entry against the key (entry first), so a negative result means the
		// key lies to the right. index tracks where the key would be inserted to keep the list
		// sorted. Trace with entries [A, C] and key B: mid 0, A < B so low 1, index 1; mid 1, C >
		// B so high 0, index 1; the loop ends with exist false and index 1, between A and C. On an
		// empty list the loop never runs and index keeps ComplexReturnAssist's initial value.
		ComplexReturnAssist ra = new ComplexReturnAssist();
		int high = complexTopicList.size() - 1;
		int low = 0;
		while(low <= high){
			int mid = (high + low) / 2;
			byte tmpSubscribeClass = ((ComplexSubscribeTopic)complexTopicList.elementAt(mid)).getSubscribeClass();
			ISubscribeTopic tmpSubscribeTopic = ((ComplexSubscribeTopic)complexTopicList.elementAt(mid)).getSubscribeTopic();
			
			int retValue = compareTopic(tmpSubscribeClass, subscribeClass, tmpSubscribeTopic, subscribeTopic);
			if(retValue == 0){
				ra.setIndex(mid);
				ra.setExist(true);
				break;
			}else if(retValue < 0){
					low = mid + 1;
					ra.setIndex(low);
			}else {
				high = mid - 1;
				ra.setIndex(mid);
			}
		}
		
		return ra;
	}
	
	/**
	 * 分配一个新的订阅编号
	 * @return
	 */
	private short generateSubscribeId(){
		// Pool numbers start at 1; applyNum returns -1 once the pool holds Short.MAX_VALUE numbers
		// and none are free.
		return subscribeNumberPool.applyNum();
	}
	
	protected void subscribe(ISubscriber subscriber, int index){
		ComplexReturnAssist ra = new ComplexReturnAssist();
		// A topic with no merged entry gets a fresh id and is inserted at the search's insertion
		// point, which keeps complexTopicList sorted for later binary searches; the slot's topic
		// and content are then added to the found or new entry.
		synchronized(lockObj){
			ISubscribeTopic tmpSubscribeTopic = subscriber.getSubscribeTopic(index);
			ISubscribeContent tmpSubscribeContent = subscriber.getSubscribeContent(index);
			ra = binaryPosion(subscriber.getSubscribeClass(), tmpSubscribeTopic);		
			ComplexSubscribeTopic complexSubscribeTopic ;
			if(ra.isExist()){
				complexSubscribeTopic = (ComplexSubscribeTopic)this.complexTopicList.elementAt(ra.getIndex());
				
			}else{
				short subscribeId = generateSubscribeId();
				complexSubscribeTopic = new ComplexSubscribeTopic(subscribeId, subscriber.getSubscribeClass(), tmpSubscribeTopic);
				this.complexTopicList.insertElementAt(complexSubscribeTopic, ra.getIndex());
			}
			complexSubscribeTopic.add(tmpSubscribeTopic, tmpSubscribeContent);
		}
		
		// The signal is sent after lockObj is released, with a fresh ComplexReturnAssist rather
		// than the search result, and on every call, even when the entry already existed.
		ra = new ComplexReturnAssist();
		Log.d("Subscribe", "SubscribeManager subscribe");
		notifier.sendSubscribeSignal(ra);
	}
	
	/**
	 * 重新订阅所有.<br>
	 */
	public void reSubscribeAll(){
		ReSubScriberThread reSubThread = new ReSubScriberThread(this, this.subscriberList);
		reSubThread.start();
	}
	
	protected void unSubscribe(ISubscriber subscriber, int index){
		ComplexReturnAssist ra = new ComplexReturnAssist();
		synchronized(lockObj){
			ISubscribeTopic tmpSubscribeTopic = subscriber.getSubscribeTopic(index);
			if(tmpSubscribeTopic == null) System.out.println("index == " + index);
			ISubscribeContent tmpSubscribeContent = subscriber.getSubscribeContent(index);
			ra = binaryPosion(subscriber.getSubscribeClass(), tmpSubscribeTopic);
				
			// Removes only this slot's content; the merged entry stays in the list even if left
			// empty, unlike in cancelSubscribe.
			if(ra.isExist()){//找到了
				ComplexSubscribeTopic complexSubscribeTopic = (ComplexSubscribeTopic)this.complexTopicList.elementAt(ra.getIndex());
				complexSubscribeTopic.delete(tmpSubscribeTopic, tmpSubscribeContent);
			}
		}
		
		// No signal is sent when the topic had no merged entry.
		if(ra.isExist()){
			ra = new ComplexReturnAssist();
			notifier.sendSubscribeSignal(ra);
		}
	}
	
	protected void cancelSubscribe(ISubscriber subscriber, int index){
		ComplexReturnAssist ra = new ComplexReturnAssist();
		synchronized(lockObj){
			ISubscribeTopic tmpSubscribeTopic = subscriber.getSubscribeTopic(index);
			ra = binaryPosion(subscriber.getSubscribeClass(), tmpSubscribeTopic);
			if(ra.isExist()){
				ComplexSubscribeTopic complexSubscribeTopic = (ComplexSubscribeTopic)this.complexTopicList.elementAt(ra.getIndex());
				// delete(topic) takes the topic itself out of the entry, and an entry left with no
				// subscribers is dropped from the list.
				complexSubscribeTopic.delete(tmpSubscribeTopic);
				if(complexSubscribeTopic.getSubscribeCount() <= 0){
					this.complexTopicList.removeElementAt(ra.getIndex());
				}
			}
		}
		
		if(ra.isExist()){
			ra = new ComplexReturnAssist();
			notifier.sendSubscribeSignal(ra);
		}
	}
	
	protected void cancelAllSubscribe(ISubscriber subscriber){
		synchronized (lockObj) {
			// Instead of searching, offers each of the subscriber's topics to every merged entry
			// and drops entries left with no subscribers.
			for(int i = 0; i < subscriber.getCount(); i ++){
				ISubscribeTopic tmpSubscribeTopic = subscriber.getSubscribeTopic(i);
				for(int j = 0; j < complexTopicList.size(); j ++){
					ComplexSubscribeTopic complexSubscribeTopic = (ComplexSubscribeTopic)this.complexTopicList.elementAt(j);
					complexSubscribeTopic.delete(tmpSubscribeTopic);
					if(complexSubscribeTopic.getSubscribeCount() <= 0){
						this.complexTopicList.removeElementAt(j);
					}
				}
			}
		}
		
		ComplexReturnAssist ra = new ComplexReturnAssist();
		notifier.sendSubscribeSignal(ra);
		
		// Unlike the other changes this one blocks: it polls the ComplexReturnAssist it passed to
		// the notifier, sleeping SUBSCRIBE_SLEEP between checks, until isSubThreadFinish is true.
		// An interrupt during the sleep re-sets the thread's interrupt flag and ends the wait
		// early.
		while(true){
			if(!ra.isSubThreadFinish()){
				try {
					AssistFunc.sleep(SUBSCRIBE_SLEEP);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					break;
				}
			}else{
				break;
			}
			
			if(ra.isSubThreadFinish()){
				break;
			}
		}
	}
	
	public synchronized int addSubscriber(ISubscriber subscriber){
		// Registering the same subscriber again (found by indexOf, which uses equals) returns its
		// existing index instead of adding a duplicate.
		int subscriberIndex = search(subscriber);
		if(subscriberIndex == -1){
			this.subscriberList.addElement(subscriber);
			subscriberIndex = this.subscriberList.size() - 1;
		}
		
		return subscriberIndex;
	}
	
	public ISubscriber getSubscriber(int index){
		// Takes no lock; an out-of-range index gives null.
		if(index >= 0 && index < this.subscriberList.size()){
			return (ISubscriber)this.subscriberList.elementAt(index);
		}else{
			return null;
		}
	}
	
	/**
	 * 查找指定的订阅者在订阅者列表中的序号
	 * @param subscriber
	 * @return 如果没有找到，则返回-1，否则返回序号
	 */
	private int search(ISubscriber subscriber){
		return this.subscriberList.indexOf(subscriber);
	}
	
	public synchronized int removeSubscriber(ISubscriber subscriber){
		// Returns the removed position, or -1 if the subscriber was not registered. Later
		// subscribers shift down by one, so indexes handed out earlier by addSubscriber no longer
		// point at them.
		int subscriberIndex = search(subscriber);
		if(subscriberIndex != -1){
			this.subscriberList.removeElementAt(subscriberIndex);
		}
		
		return subscriberIndex;
	}
	
	/**
	 * 清空所有聚合主题
	 */
	public void clearAllComplexTopic(){
		this.complexTopicList.removeAllElements();
	}
	
	/**
	 * 序列化所有订阅信息
	 * @param buffer
	 */
	public synchronized boolean serializeAllSubscribe(PacketStream buffer){
		// Serializes into temporary streams under lockObj and appends them to buffer in the fixed
		// order subscribe, cancel, incremental, only when something was produced; when nothing is
		// pending, false is returned and buffer is left untouched. The temporary streams are
		// closed in every case.
		PacketStream tmpSubscribeBuffer = new PacketStream();
		PacketStream tmpCancelSubscribeBuffer = new PacketStream();
		PacketStream tmpIncreSubscribeBuffer = new PacketStream();
		
		try{
			boolean tmpSerialized;
			synchronized(lockObj){
				tmpSerialized = serializeSubscribe(tmpSubscribeBuffer, tmpCancelSubscribeBuffer, tmpIncreSubscribeBuffer);
			}
			if(!tmpSerialized){
				return false;
			}
			
			buffer.appendStream(tmpSubscribeBuffer);
			buffer.appendStream(tmpCancelSubscribeBuffer);
			buffer.appendStream(tmpIncreSubscribeBuffer);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			tmpSubscribeBuffer.close();
			tmpCancelSubscribeBuffer.close();
			tmpIncreSubscribeBuffer.close();
		}
		
		return true;
	}
	
	/**
	 * 序列化所有订阅信息
	 * @param subscribeStream
	 * @param cancelSubscribeStream
	 * @param increSubscribeStream
	 * @return
	 */
	private boolean serializeSubscribe(PacketStream subscribeStream,
			PacketStream cancelSubscribeStream, PacketStream increSubscribeStream) {
		// Each stream starts with a two-byte count written as 0 and patched at offset 0 once
		// records are known. For each merged entry the merged content fills the content buffers,
		// then the entry's state picks at most one record kind: never subscribed with content
		// gives a full subscribe record (id, class, indicators with their values, content);
		// already subscribed and marked for cancel gives a cancel record (id, class); already
		// subscribed with added or removed content gives an incremental record (id, class, both
		// contents).
		try {
			PacketStream tmpSubscribeContentBuffer = new PacketStream();
			PacketStream tmpUnSubscribeContentBuffer = new PacketStream();
			short tmpSubscribeCount = 0;
			subscribeStream.writeShort(tmpSubscribeCount);
			short tmpCancelSubscribeCount = 0;
			cancelSubscribeStream.writeShort(tmpCancelSubscribeCount);
			short tmpIncreSubscribeCount = 0;
			increSubscribeStream.writeShort(tmpIncreSubscribeCount);

			for (int i = 0; i < this.complexTopicList.size(); i++) {
				ComplexSubscribeTopic tmpComplexSubscribeTopic = (ComplexSubscribeTopic) this.complexTopicList.elementAt(i);
				
				tmpComplexSubscribeTopic.getMergedContent().serializeSubscribeContent(tmpSubscribeContentBuffer, tmpUnSubscribeContentBuffer);
				
				boolean tmpEverSubscribe = tmpComplexSubscribeTopic.getMergedContent().isEverSubscribe();
				int tmpSubscribeContentCount = tmpComplexSubscribeTopic.getMergedContent().getSubscribeContentCount();
				int tmpUnSubscribeContentCount = tmpComplexSubscribeTopic.getMergedContent().getUnSubscribeContentCount();
				boolean tmpNeedCancelSubscribe = tmpComplexSubscribeTopic.getMergedContent().isNeedCancelSubscribe();
				
				if ((!tmpEverSubscribe) && 
					(tmpSubscribeContentCount > 0)) {

					subscribeStream.writeShort(tmpComplexSubscribeTopic.getSubscribId());
					subscribeStream.writeByte(tmpComplexSubscribeTopic.getSubscribeClass());
					subscribeStream.writeShort((short) tmpComplexSubscribeTopic.getSubscribeTopic().getCount());

					for (int j = 0; j < tmpComplexSubscribeTopic.getSubscribeTopic().getCount(); j++) {
						subscribeStream.writeShort(tmpComplexSubscribeTopic.getSubscribeTopic().getIndicatorId(j));

						Vector LIndicatorValueList = tmpComplexSubscribeTopic.getSubscribeTopic().getIndicatorValueList(j);
						subscribeStream.writeShort((short) LIndicatorValueList.size());
						for (int k = 0; k < LIndicatorValueList.size(); k++)
							subscribeStream.writeString((String) LIndicatorValueList.elementAt(k));
					}

					subscribeStream.writeShort((short) tmpSubscribeContentCount);
					subscribeStream.appendStream(tmpSubscribeContentBuffer);
					tmpSubscribeCount += 1;
				}else if((tmpEverSubscribe) &&
					(tmpNeedCancelSubscribe)){


					cancelSubscribeStream.writeShort(tmpComplexSubscribeTopic.getSubscribId());
					cancelSubscribeStream.writeByte(tmpComplexSubscribeTopic.getSubscribeClass());
					tmpCancelSubscribeCount += 1;
				}else if((tmpEverSubscribe) &&
					((tmpSubscribeContentCount > 0) ||
					(tmpUnSubscribeContentCount > 0)))
				{

					increSubscribeStream.writeShort(tmpComplexSubscribeTopic.getSubscribId());
					increSubscribeStream.writeByte(tmpComplexSubscribeTopic.getSubscribeClass());
					increSubscribeStream.writeShort((short) tmpSubscribeContentCount);
					increSubscribeStream.appendStream(tmpSubscribeContentBuffer);
					increSubscribeStream.writeShort((short) tmpUnSubscribeContentCount);
					increSubscribeStream.appendStream(tmpUnSubscribeContentBuffer);
					tmpIncreSubscribeCount += 1;
				}
				
				// Stops after the first entry that produced a record, so one call writes a single
				// record in total and the patched count is 1; entries that produced nothing are
				// passed over.
				if((tmpSubscribeCount > 0) || (tmpCancelSubscribeCount > 0) || (tmpIncreSubscribeCount > 0))
				break;
			}

			// With no record in any stream, false tells serializeAllSubscribe to discard all
			// three.
			if ((tmpSubscribeCount <= 0) && (tmpIncreSubscribeCount <= 0)
					&& (tmpCancelSubscribeCount <= 0))
				return false;
			if (tmpSubscribeCount > 0) {
				byte[] tempBytes = NumberConvert.toBytes(tmpSubscribeCount, 2, true);
				subscribeStream.replaceByte(tempBytes, 0);
			}
			if (tmpCancelSubscribeCount > 0) {
				byte[] tempBytes = NumberConvert.toBytes(tmpCancelSubscribeCount, 2, true);
				cancelSubscribeStream.replaceByte(tempBytes, 0);
			}

			if (tmpIncreSubscribeCount > 0) {
				byte[] tempBytes = NumberConvert.toBytes(tmpIncreSubscribeCount, 2, true);
				increSubscribeStream.replaceByte(tempBytes, 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * 更新所有的内容订阅描述的完备标志
	 */
	public synchronized void updateCompleteTag(){
		for(int i = 0; i < this.complexTopicList.size(); i ++){
			ComplexSubscribeTopic tmpComplexSubscribeTopic = (ComplexSubscribeTopic)this.complexTopicList.elementAt(i);
			tmpComplexSubscribeTopic.getMergedContent().updateCompleteTag();
		}
	}
	
	/**
	 * 重置所有的内容订阅描述的完备标志
	 */
	public synchronized void resetCompleteTag(){
		for(int i = 0; i < this.complexTopicList.size(); i ++){
			ComplexSubscribeTopic tmpComplexSubscribeTopic = (ComplexSubscribeTopic)this.complexTopicList.elementAt(i);
			tmpComplexSubscribeTopic.getMergedContent().resetCompleteTag();
		}
	}
	/**
	 * 从后向前遍历聚合订阅主题列表，清除没有内容的聚合订阅主题
	 */
	public synchronized void clearUnAvailableContent(){
		synchronized(lockObj){
			// Walks from the end so removeElementAt shifts only entries already visited.
			int count = this.complexTopicList.size() - 1;
			for(int i = count; i >= 0; i --){
				ComplexSubscribeTopic tmpComplexSubscribeTopic = null;
				tmpComplexSubscribeTopic = (ComplexSubscribeTopic)this.complexTopicList.elementAt(i);
				if(tmpComplexSubscribeTopic.getMergedContent().clearUnAvailabeContent()){
					this.complexTopicList.removeElementAt(i);
				}
			}
		}
	}
	
	/**
	 * 根据订阅Id把一个发布数据推送给所有相关的订阅者
	 * @param subscribeId
	 * @param publishInfo
	 */
	public void pushPublishInfo(short subscribeId, PacketStream publishInfo){
		// Collects matching topics under lockObj and calls their delegates only after releasing
		// it, so delegates never run while holding the lock.
		Vector tmpSubscribeTopicList = new Vector();
		synchronized(lockObj){
			// Scans every entry rather than stopping at the first id match; topics without a
			// publish delegate are skipped.
			for(int i = 0; i < complexTopicList.size(); i ++){
				ComplexSubscribeTopic tmpComplexSubscribeTopic = (ComplexSubscribeTopic)complexTopicList.elementAt(i);
				if(subscribeId == tmpComplexSubscribeTopic.getSubscribId()){
					for(int j = 0; j < tmpComplexSubscribeTopic.getSubscribeCount(); j ++){
						ISubscribeTopic tmpSubscribeTopic = tmpComplexSubscribeTopic.getTopicObject(j);
						if(tmpSubscribeTopic.getPublishDelegate() != null){
							tmpSubscribeTopicList.addElement(tmpSubscribeTopic);
						}
					}
				}
			}
		}
		
		for(int i = 0; i < tmpSubscribeTopicList.size(); i ++){
			ISubscribeTopic tmpSubscribeTopic = (ISubscribeTopic)tmpSubscribeTopicList.elementAt(i);
			// Each delegate's exception is caught on its own, so one failing delegate does not
			// stop delivery to the rest; all receive the same publishInfo object.
			try{
				tmpSubscribeTopic.getPublishDelegate().onPublish(publishInfo);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		tmpSubscribeTopicList.removeAllElements();
	}
	    
	/**
	 * Inner thread that replays subscribe for every slot of every registered subscriber.
	 */
	class ReSubScriberThread extends Thread implements IThread{
		
		private SubscribeManager _subscribeManager;
		private Vector _subscriberList;
		/**
		 * 构造函数
		 * @param subscribeManager
		 * @param subscriberList
		 */
		public ReSubScriberThread(SubscribeManager subscribeManager, Vector subscriberList){
			this._subscribeManager = subscribeManager;
			this._subscriberList = subscriberList;
		}
		
		
		public void run(){
			// Copies the list when the thread runs, so subscribers added or removed during the
			// replay do not change it.
			Object[] tmpSubscribers = this._subscriberList.toArray();
			for(int i = 0; i < tmpSubscribers.length; i ++){
				ISubscriber tmpSubscriber = (ISubscriber)tmpSubscribers[i];
				for(int j = 0; j < tmpSubscriber.getCount(); j ++){
					try {
						// Pauses 80 before each subscribe; an interrupt skips that slot's
						// subscribe and the loop goes on with the next one.
						AssistFunc.sleep(80);
						_subscribeManager.subscribe(tmpSubscriber, j);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
