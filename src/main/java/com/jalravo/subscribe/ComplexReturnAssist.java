package com.jalravo.subscribe;

/** The result of a sorted-list search (position, found) and the finish flag of a subscribe pass. */
public class ComplexReturnAssist {
	private int index;
	private boolean exist;
	private volatile boolean subThreadFinish;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isExist() {
		return exist;
	}

	public void setExist(boolean exist) {
		this.exist = exist;
	}

	public boolean isSubThreadFinish() {
		return subThreadFinish;
	}

	public void setSubThreadFinish(boolean subThreadFinish) {
		this.subThreadFinish = subThreadFinish;
	}
}
