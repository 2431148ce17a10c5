/*
 * Stores a topic as indicator records kept sorted by ascending indicator id, each with a list of
 * values free of duplicates; add merges new values into an existing record. The sorted order lets
 * SubscribeManager compare two topics position by position, so topics with the same indicators
 * compare equal whatever order the indicators were added in.
 */
package com.jalravo.subscribe;

import java.util.Vector;

public class SubscribeTopic implements ISubscribeTopic {
	private Vector topicList = null;

	private IPublishDelegate publishDelegate = null;

	/**
	 * 获得主题列表对象
	 * 
	 * @return
	 */
	public Vector getTopicList() {
		// Hands out the live list, so changes made through it bypass the sorted insert in add.
		return this.topicList;
	}

	/**
	 * 在指标编号列表中按2分查找指定的指标编号
	 * 
	 * @param aIndicatorId
	 * @return
	 */
	private ComplexReturnAssist binaryPosion(short aIndicatorId) {
		// Same search as SubscribeManager's: a match sets exist and index, otherwise index is the
		// insertion point; ids [2, 7] with key 5 end with index 1.
		ComplexReturnAssist ra = new ComplexReturnAssist();
		int high = this.topicList.size() - 1;
		int low = 0;
		while (low <= high) {
			int mid = (high + low) / 2;
			short tmpIndicatorId = ((SubscribeTopicRecord) this.topicList
					.elementAt(mid)).getIndicatorId();
			if (tmpIndicatorId == aIndicatorId) {
				ra.setIndex(mid);
				ra.setExist(true);
				break;
			} else if (tmpIndicatorId < aIndicatorId) {
				low = mid + 1;
				ra.setIndex(low);
			} else {
				high = mid - 1;
				ra.setIndex(mid);
			}
		}

		return ra;
	}

	public void add(short indicatorId, String indicatorValue) {
		ComplexReturnAssist ra = new ComplexReturnAssist();

		ra = binaryPosion(indicatorId);
		SubscribeTopicRecord tmpSubscribeTopic;
		// A new id gets a record inserted at the insertion point, keeping the list sorted; for an
		// existing id the value is appended only if contains (String.equals) does not find it.
		if (!ra.isExist()) {
			tmpSubscribeTopic = new SubscribeTopicRecord();
			tmpSubscribeTopic.setIndicatorId(indicatorId);
			tmpSubscribeTopic.addIndicatorValue(indicatorValue);
			topicList.insertElementAt(tmpSubscribeTopic, ra.getIndex());
		} else {
			tmpSubscribeTopic = (SubscribeTopicRecord) topicList.elementAt(ra
					.getIndex());
			if (!tmpSubscribeTopic.getIndicatorValueList().contains(
					indicatorValue)) {
				tmpSubscribeTopic.addIndicatorValue(indicatorValue);
			}
		}
	}

	public void add(short indicatorId, Vector indicatorValueList) {
		String tmpIndicatorValue;
		for (int i = 0; i < indicatorValueList.size(); i++) {
			tmpIndicatorValue = (String) indicatorValueList.elementAt(i);
			add(indicatorId, tmpIndicatorValue);
		}
	}

	public void clear() {
		this.topicList.removeAllElements();
	}

	public void delete(short indicatorId) {
		ComplexReturnAssist ra = new ComplexReturnAssist();
		ra = binaryPosion(indicatorId);
		if (ra.isExist()) {
			this.topicList.removeElementAt(ra.getIndex());
		}
	}

	public int getCount() {
		return topicList.size();
	}

	public short getIndicatorId(int index) {
		// An out-of-range index returns 0, which is also a valid indicator id.
		if ((index >= 0) && (index < topicList.size())) {
			return ((SubscribeTopicRecord) this.topicList.elementAt(index))
					.getIndicatorId();
		} else
			return 0;
	}

	public String getIndicatorValue(int index, int indicatorValueIndex) {
		if ((index >= 0) && (index < topicList.size())) {
			Vector tmpIndicatorValueList = ((SubscribeTopicRecord) topicList
					.elementAt(index)).getIndicatorValueList();

			// Returns null when either index is out of range.
			if ((indicatorValueIndex >= 0)
					&& (indicatorValueIndex < tmpIndicatorValueList.size())) {
				return (String) tmpIndicatorValueList
						.elementAt(indicatorValueIndex);
			} else
				return null;
		} else
			return null;
	}

	public Vector getIndicatorValueList(int index) {
		if ((index >= 0) && (index < topicList.size())) {
			return ((SubscribeTopicRecord) this.topicList.elementAt(index))
					.getIndicatorValueList();
		}
		return null;
	}

	/**
	 * 构造函数
	 */
	public SubscribeTopic() {
		topicList = new Vector();
	}

	/**
	 * 
	 * 返回值：IPublishDelegate
	 */
	public IPublishDelegate getPublishDelegate() {
		return publishDelegate;
	}

	/**
	 * 
	 * @param publishDelegate
	 *            要设置的 publishDelegate
	 */
	public void setPublishDelegate(IPublishDelegate publishDelegate) {
		this.publishDelegate = publishDelegate;
	}

}
