package com.jalravo.im.util;

/**
 * The user or group id of one subscription and its subscription type. Two are equal when both
 * match, which is how the subscription list is searched.
 */
public class IMSubcribeIndicatId {
	private int mIndicatorId;
	private int mSubType;

	public int getIndicatorId() {
		return mIndicatorId;
	}

	public void setIndicatorId(int indicatorId) {
		mIndicatorId = indicatorId;
	}

	public void setSubType(int subType) {
		mSubType = subType;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof IMSubcribeIndicatId)) {
			return false;
		}
		IMSubcribeIndicatId other = (IMSubcribeIndicatId) obj;
		return mIndicatorId == other.mIndicatorId && mSubType == other.mSubType;
	}

	@Override
	public int hashCode() {
		return mIndicatorId * 31 + mSubType;
	}
}
