/*
 * Holds one indicator id that a subscription's content is built from.
 */
package com.jalravo.subscribe;

/** One indicator id of a subscription's content. */
public class SubscribeContentRecord {
	private short indicatorId;

	public short getIndicatorId() {
		return indicatorId;
	}

	public void setIndicatorId(short indicatorId) {
		this.indicatorId = indicatorId;
	}

	/**
	 * Builds a separate record with the same id; changing either one leaves the other unchanged.
	 */
	public SubscribeContentRecord replicate() {
		SubscribeContentRecord record = new SubscribeContentRecord();
		record.setIndicatorId(indicatorId);
		return record;
	}
}
