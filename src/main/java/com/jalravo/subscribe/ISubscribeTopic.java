package com.jalravo.subscribe;

import java.util.Vector;

/** The indicator ids and values that select what is pushed, and who receives the pushes. */
public interface ISubscribeTopic {
	Vector getTopicList();

	void add(short indicatorId, String indicatorValue);

	void add(short indicatorId, Vector indicatorValueList);

	void clear();

	void delete(short indicatorId);

	int getCount();

	short getIndicatorId(int index);

	String getIndicatorValue(int index, int indicatorValueIndex);

	Vector getIndicatorValueList(int index);

	IPublishDelegate getPublishDelegate();

	void setPublishDelegate(IPublishDelegate publishDelegate);
}
