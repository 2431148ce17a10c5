/*
 * Tracks a reference-counted set of indicator ids, kept sorted by id so binaryPosion can find a
 * record or the slot to insert it. addContent and deleteContent raise and lower each id's count.
 * serializeSubscribeContent then writes the ids that need subscribing or unsubscribing and locks
 * those records. updateCompleteTag flips the complete tag of the locked records, and
 * clearUnAvailabeContent drops records that are neither referenced nor complete. Because the lock
 * tag is shared between these calls, serializeSubscribeContent has to run before updateCompleteTag
 * for any record to change state.
 */
package com.jalravo.subscribe;

import com.jalravo.message.PacketStream;

import java.io.IOException;
import java.util.Vector;

public class ComplexSubscribeContent {
	private boolean everSubscribe;
	private boolean needCancelSubscribe;
	private int subscribeContentCount;
	private int unSubscribeContentCount;
	private Vector complexContent = new Vector();

	public boolean isEverSubscribe() {
		return everSubscribe;
	}

	public boolean isNeedCancelSubscribe() {
		return needCancelSubscribe;
	}

	public int getSubscribeContentCount() {
		return subscribeContentCount;
	}

	public int getUnSubscribeContentCount() {
		return unSubscribeContentCount;
	}

	/**
	 * Returns the matching index with exist set, or else the slot that keeps the list sorted. For
	 * example, searching 5 in [3,7] first moves lo to 1, then hi to 0, leaving index 1. On an
	 * empty list the loop never runs, so the index stays at whatever ComplexReturnAssist starts
	 * with.
	 */
	private ComplexReturnAssist binaryPosion(short indicatorId) {
		ComplexReturnAssist ra = new ComplexReturnAssist();
		ComplexSubscribeContentRecord record;
		short tmpIndicatorId;
		int lo = 0;
		int hi = complexContent.size() - 1;
		int mid;
		while (lo <= hi) {
			mid = (hi + lo) / 2;
			record = (ComplexSubscribeContentRecord) complexContent.elementAt(mid);
			tmpIndicatorId = record.getIndicatorId();
			if (tmpIndicatorId == indicatorId) {
				ra.setIndex(mid);
				ra.setExist(true);
				break;
			} else {
				if (tmpIndicatorId < indicatorId) {
					lo = mid + 1;
					ra.setIndex(lo);
				} else {
					hi = mid - 1;
					ra.setIndex(mid);
				}
			}
		}
		return ra;
	}

	protected synchronized void serializeSubscribeContent(PacketStream subscribeBuffer,
			PacketStream unSubscribeBuffer) {
		// The flags start from these values: everSubscribe becomes true if any record is complete,
		// and needCancelSubscribe stays true only when no record is referenced, which includes an
		// empty list.
		everSubscribe = false;
		needCancelSubscribe = true;
		subscribeContentCount = 0;
		unSubscribeContentCount = 0;
		try {
			ComplexSubscribeContentRecord record;
			for (int i = 0; i < complexContent.size(); i++) {
				record = (ComplexSubscribeContentRecord) complexContent.elementAt(i);
				if (record.isCompleteTag()) {
					everSubscribe = true;
				}
				if (record.getRefCount() > 0) {
					needCancelSubscribe = false;
				}
				// A referenced but incomplete record goes to the subscribe buffer, and a complete
				// but unreferenced one goes to the unsubscribe buffer. Every other record stays
				// unlocked, so updateCompleteTag skips it.
				if ((record.getRefCount() > 0) && (!record.isCompleteTag())) {
					subscribeBuffer.writeShort(record.getIndicatorId());
					record.setStatusLockTag(true);
					subscribeContentCount++;
				} else if ((record.isCompleteTag()) && (record.getRefCount() <= 0)) {
					unSubscribeBuffer.writeShort(record.getIndicatorId());
					record.setStatusLockTag(true);
					unSubscribeContentCount++;
				}
			}
		} catch (IOException e) {
			// A write failure ends the loop, and the counts and flags keep what had been reached
			// before it.
			e.printStackTrace();
		}

	}

	protected synchronized void updateCompleteTag() {
		ComplexSubscribeContentRecord record;
		for (int i = 0; i < complexContent.size(); i++) {
			record = (ComplexSubscribeContentRecord) complexContent.elementAt(i);
			if (record.isStatusLockTag()) {
				// Toggling flips exactly the records that serialize wrote: subscribed ones become
				// complete and unsubscribed ones become incomplete.
				record.setCompleteTag(!record.isCompleteTag());
				record.setStatusLockTag(false);
			}
		}
	}

	protected synchronized void resetCompleteTag() {
		ComplexSubscribeContentRecord record;
		for (int i = 0; i < complexContent.size(); i++) {
			record = (ComplexSubscribeContentRecord) complexContent.elementAt(i);
			record.setCompleteTag(false);
			record.setStatusLockTag(false);
		}
	}

	protected boolean clearUnAvailabeContent() {
		ComplexSubscribeContentRecord record;
		// Walks backwards so a removal does not shift entries that are still to be visited.
		for (int i = complexContent.size() - 1; i >= 0; i--) {
			record = (ComplexSubscribeContentRecord) complexContent.elementAt(i);
			if ((record.getRefCount() <= 0) && (!record.isCompleteTag())) {
				complexContent.removeElementAt(i);
			}
		}
		return complexContent.size() == 0;
	}

	public void addContent(ISubscribeContent content) {
		for (int i = content.getCount() - 1; i >= 0; i--) {
			ComplexReturnAssist ra = binaryPosion(content.getIndicatorId(i));
			if (ra.isExist()) {
				ComplexSubscribeContentRecord record = (ComplexSubscribeContentRecord) complexContent.elementAt(ra
						.getIndex());
				record.setRefCount((short) (record.getRefCount() + 1));

			} else {
				ComplexSubscribeContentRecord record = new ComplexSubscribeContentRecord();
				record.setIndicatorId(content.getIndicatorId(i));
				record.setCompleteTag(false);
				record.setStatusLockTag(false);
				record.setRefCount((short) 1);
				complexContent.insertElementAt(record, ra.getIndex());
			}
		}
	}

	public void deleteContent(ISubscribeContent content) {
		for (int i = content.getCount() - 1; i >= 0; i--) {
			ComplexReturnAssist ra = binaryPosion(content.getIndicatorId(i));
			if (ra.isExist()) {
				ComplexSubscribeContentRecord record = (ComplexSubscribeContentRecord) complexContent.elementAt(ra
						.getIndex());
				record.setRefCount((short) (record.getRefCount() - 1));
			}
		}
	}
}
// class end
