package com.jalravo.subscribe;

import java.util.Vector;

/** The indicator ids whose values a subscription asks for. */
public interface ISubscribeContent {
	ISubscribeContent replicate();

	boolean add(short indicatorId);

	void addContentRecord(SubscribeContentRecord record);

	void clear();

	boolean delete(short indicatorId);

	void deleteByIndex(int index);

	Vector getContent();

	int getCount();

	short getIndicatorId(int index);
}
