/*
 * Holds a set of indicator ids as SubscribeContentRecord objects, kept sorted and free of
 * duplicates. add and delete find ids by binary search and report whether the set changed.
 */
package com.jalravo.subscribe;

import java.util.Vector;

public class SubscribeContent implements ISubscribeContent {
	private Vector contentList;

	public SubscribeContent() {
		contentList = new Vector();
	}

	/**
	 * Copies each record through its own replicate and adds the copies directly to the new
	 * object's list.
	 */
	public ISubscribeContent replicate() {
		ISubscribeContent subscribeContent = new SubscribeContent();
		for (int i = 0; i < contentList.size(); i++) {
			subscribeContent.getContent().addElement(((SubscribeContentRecord) contentList.elementAt(i)).replicate());
		}
		return subscribeContent;
	}

	public boolean add(short indicatorId) {
		boolean added;
		ComplexReturnAssist ra = binaryPosion(indicatorId);
		if (!ra.isExist()) {
			SubscribeContentRecord record = new SubscribeContentRecord();
			record.setIndicatorId(indicatorId);
			contentList.insertElementAt(record, ra.getIndex());
			added = true;
		} else {
			added = false;
		}
		return added;
	}

	/**
	 * Appends without searching, so records must arrive in ascending id order for the binary
	 * search to stay valid.
	 */
	public void addContentRecord(SubscribeContentRecord record) {
		contentList.addElement(record);
	}

	public void clear() {
		contentList.removeAllElements();
	}

	public boolean delete(short indicatorId) {
		boolean deleted;
		ComplexReturnAssist ra = binaryPosion(indicatorId);
		if (ra.isExist()) {
			contentList.removeElementAt(ra.getIndex());
			deleted = true;
		} else {
			deleted = false;
		}
		return deleted;
	}

	public void deleteByIndex(int index) {
		contentList.removeElementAt(index);
	}

	/**
	 * Returns the live list rather than a copy, so changes made through it bypass the ordering
	 * that add maintains.
	 */
	public Vector getContent() {
		return contentList;
	}

	public int getCount() {
		return contentList.size();
	}

	public short getIndicatorId(int index) {
		// An index out of range returns 0 instead of throwing.
		return (index >= 0) && (index < contentList.size()) ? ((SubscribeContentRecord) contentList.elementAt(index))
				.getIndicatorId() : (short) 0;
	}

	/**
	 * Same search as in ComplexSubscribeContent: it returns the match's index with exist set, or
	 * otherwise the insertion slot that keeps the list in order.
	 */
	private ComplexReturnAssist binaryPosion(short indicatorId) {
		ComplexReturnAssist ra = new ComplexReturnAssist();
		int lo = 0;
		int hi = contentList.size() - 1;
		int mid;
		short tmpIndicatorId;
		SubscribeContentRecord sCR;
		while (lo <= hi) {
			mid = (hi + lo) / 2;
			sCR = (SubscribeContentRecord) contentList.elementAt(mid);
			tmpIndicatorId = sCR.getIndicatorId();
			if (tmpIndicatorId == indicatorId) {
				ra.setIndex(mid);
				ra.setExist(true);
				break;
			} else if (tmpIndicatorId < indicatorId) {
				lo = mid + 1;
				ra.setIndex(lo);
			} else {
				hi = mid - 1;
				ra.setIndex(mid);
			}
		}
		return ra;
	}
}
