/*
 * Holds one indicator id with its values in the order they were added.
 */
package com.jalravo.subscribe;

import java.util.Vector;

/** One indicator id with its values. */
public class SubscribeTopicRecord {
	private short indicatorId;
	private Vector indicatorValueList = new Vector();

	public short getIndicatorId() {
		return indicatorId;
	}

	public void setIndicatorId(short indicatorId) {
		this.indicatorId = indicatorId;
	}

	/**
	 * Appends the value as given; duplicates and null are kept.
	 */
	public void addIndicatorValue(String indicatorValue) {
		indicatorValueList.addElement(indicatorValue);
	}

	/**
	 * Returns the live Vector, not a copy.
	 */
	public Vector getIndicatorValueList() {
		return indicatorValueList;
	}
}
