package com.jalravo.subscribe;

/**
 * One indicator id of a merged topic: how many subscriptions use it, whether the server has it
 * (complete) and whether a sent request is waiting to flip that state (status lock).
 */
public class ComplexSubscribeContentRecord {
	private short indicatorId;
	private boolean completeTag;
	private boolean statusLockTag;
	private short refCount;

	public short getIndicatorId() {
		return indicatorId;
	}

	public void setIndicatorId(short indicatorId) {
		this.indicatorId = indicatorId;
	}

	public boolean isCompleteTag() {
		return completeTag;
	}

	public void setCompleteTag(boolean completeTag) {
		this.completeTag = completeTag;
	}

	public boolean isStatusLockTag() {
		return statusLockTag;
	}

	public void setStatusLockTag(boolean statusLockTag) {
		this.statusLockTag = statusLockTag;
	}

	public short getRefCount() {
		return refCount;
	}

	public void setRefCount(short refCount) {
		this.refCount = refCount;
	}
}
