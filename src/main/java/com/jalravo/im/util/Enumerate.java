package com.jalravo.im.util;

import java.util.Enumeration;

/**
 * Walks an Enumeration (a Hashtable's keys) one element at a time.
 */
public class Enumerate {
	private Enumeration mEnumeration;

	public Enumerate(Enumeration enumeration) {
		mEnumeration = enumeration;
	}

	public boolean hasMoreElements() {
		return mEnumeration != null && mEnumeration.hasMoreElements();
	}

	public Object nextElement() {
		return mEnumeration.nextElement();
	}
}
