package com.jalravo.util;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * Small helpers shared by the transport threads: waiting and signalling on lock objects, reading
 * big-endian integers from a stream, the current date as text and keyed table access.
 */
public class AssistFunc {

	public static void sleep(long millis) throws InterruptedException {
		Thread.sleep(millis);
	}

	public static void wait(Object obj) throws InterruptedException {
		synchronized (obj) {
			obj.wait();
		}
	}

	public static void wait(Object obj, long timeOut) throws InterruptedException {
		synchronized (obj) {
			obj.wait(timeOut);
		}
	}

	public static void notify(Object obj) {
		synchronized (obj) {
			obj.notify();
		}
	}

	public static void notifyAll(Object obj) {
		synchronized (obj) {
			obj.notifyAll();
		}
	}

	/** Reads n bytes as an unsigned big-endian number; a short stream reads as 0 past its end. */
	public static int readIntFromStream(ByteArrayInputStream stream, int n) {
		int value = 0;
		for (int i = 0; i < n; i++) {
			int b = stream.read();
			value = (value << 8) | (b < 0 ? 0 : b);
		}
		return value;
	}

	public static String getCurDate(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	@SuppressWarnings("unchecked")
	public static void addKeyAndValue(Hashtable table, Object key, Object value) {
		table.put(key, value);
	}

	public static void removeByKey(Hashtable table, Object key) {
		table.remove(key);
	}

	public static Object getValueByKey(Hashtable table, Object key) {
		return table.get(key);
	}
}
