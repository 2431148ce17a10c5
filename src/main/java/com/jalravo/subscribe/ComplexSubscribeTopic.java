/*
 * Groups the topics of one subscription id and class, storing a set of indicator ids for each
 * distinct topic and folding every topic's ids into one reference-counted mergedContent. topicList
 * and contentList are parallel: the entries at index i belong together, so they are always added
 * and removed at the same index. add and delete pass on to mergedContent only the ids that
 * actually changed a topic's set, so each id is counted once per topic that holds it.
 */
package com.jalravo.subscribe;

import java.util.Vector;

public class ComplexSubscribeTopic {
	private ComplexSubscribeContent mergedContent = new ComplexSubscribeContent();
	private short subscribId;
	private byte subscribeClass;
	private Vector topicList;
	private Vector contentList;
	private ISubscribeTopic subscribeTopic;

	public ComplexSubscribeTopic(short subscribeId, byte subscribeClass, ISubscribeTopic subscribeTopic) {
		this.subscribeTopic = subscribeTopicCreateAndreplicate(subscribeTopic);
		this.subscribId = subscribeId;
		this.subscribeClass = subscribeClass;

		topicList = new Vector();
		contentList = new Vector();
	}

	/**
	 * Copies every id with each of its values into a new SubscribeTopic. An id that has no values
	 * is not copied.
	 */
	private ISubscribeTopic subscribeTopicCreateAndreplicate(ISubscribeTopic source) {
		ISubscribeTopic dest = new SubscribeTopic();
		Vector indicatorValueList;
		for (int i = 0; i < source.getCount(); i++) {
			indicatorValueList = source.getIndicatorValueList(i);
			for (int j = 0; j < indicatorValueList.size(); j++) {
				dest.add(source.getIndicatorId(i), (String) indicatorValueList.elementAt(j));
			}
		}
		return dest;
	}

	public ComplexSubscribeContent getMergedContent() {
		return this.mergedContent;
	}

	public int getSubscribeCount() {
		return this.contentList.size();
	}

	public ISubscribeTopic getTopicObject(int index) {
		return (index >= 0) && (index < topicList.size()) ? (ISubscribeTopic) topicList.elementAt(index) : null;
	}

	private int search(ISubscribeTopic subscribeTopic) {
		return topicList.indexOf(subscribeTopic);
	}

	/**
	 * Adds each id of content2 to content1 and removes from content2 the ids that were already
	 * present, so content2 ends up holding only the new ids. It walks backwards so removals do not
	 * skip entries. Note that the caller's object is modified.
	 */
	protected void contentMerge(ISubscribeContent content1, ISubscribeContent content2) {
		for (int i = content2.getCount() - 1; i >= 0; i--) {
			if (!content1.add(content2.getIndicatorId(i))) {
				content2.deleteByIndex(i);
			}
		}
	}

	/**
	 * Works the other way from contentMerge: content2 keeps only the ids that were actually
	 * removed from content1.
	 */
	protected void contentSplit(ISubscribeContent content1, ISubscribeContent content2) {
		for (int i = content2.getCount() - 1; i >= 0; i--) {
			if (!content1.delete(content2.getIndicatorId(i))) {
				content2.deleteByIndex(i);
			}
		}
	}

	public void add(ISubscribeTopic subscribeTopic, ISubscribeContent content) {
		// search uses indexOf, so topics are matched by equals.
		int index = search(subscribeTopic);
		if (index != -1) {
			ISubscribeContent tmpSubscribeContent = (ISubscribeContent) contentList.elementAt(index);
			contentMerge(tmpSubscribeContent, content);
		} else {
			topicList.addElement(subscribeTopic);
			// A new topic stores a copy of the content, so later changes to the caller's object do
			// not affect it. The full content is then counted in mergedContent.
			contentList.addElement(content.replicate());
		}
		mergedContent.addContent(content);
	}

	public void delete(ISubscribeTopic subscribeTopic, ISubscribeContent content) {
		int index = search(subscribeTopic);
		if (index != -1) {
			ISubscribeContent tmpSubscribeContent = (ISubscribeContent) contentList.elementAt(index);
			contentSplit(tmpSubscribeContent, content);

			mergedContent.deleteContent(content);
			// Once a topic has no ids left, both parallel entries are removed at the same index.
			if (tmpSubscribeContent.getCount() <= 0) {
				topicList.removeElementAt(index);
				contentList.removeElementAt(index);
			}
		}
	}

	public void delete(ISubscribeTopic subscribeTopic) {
		int index = search(subscribeTopic);
		if (index != -1) {
			ISubscribeContent tmpSubscribeContent = (ISubscribeContent) contentList.elementAt(index);
			// Dropping a whole topic releases one reference for each id it held.
			mergedContent.deleteContent(tmpSubscribeContent);
			topicList.removeElementAt(index);
			contentList.removeElementAt(index);
		}
	}

	/**
	 * @return Returns the subscribId.
	 */
	public short getSubscribId() {
		return subscribId;
	}

	/**
	 * @param subscribId The subscribId to set.
	 */
	public void setSubscribId(short subscribId) {
		this.subscribId = subscribId;
	}

	/**
	 * @return Returns the subscribeClass.
	 */
	public byte getSubscribeClass() {
		return subscribeClass;
	}

	/**
	 * @param subscribeClass The subscribeClass to set.
	 */
	public void setSubscribeClass(byte subscribeClass) {
		this.subscribeClass = subscribeClass;
	}

	/**
	 * @return Returns the subscribeTopic.
	 */
	public ISubscribeTopic getSubscribeTopic() {
		return subscribeTopic;
	}

	/**
	 * @param subscribeTopic The subscribeTopic to set.
	 */
	public void setSubscribeTopic(ISubscribeTopic subscribeTopic) {
		this.subscribeTopic = subscribeTopic;
	}
}
// class end
