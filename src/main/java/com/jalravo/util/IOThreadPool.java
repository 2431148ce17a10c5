/*
 * Runs one background thread, started at class load, on which posted runnables execute one at a
 * time in posting order.
 */
package com.jalravo.util;

import android.os.Handler;
import android.os.HandlerThread;

public class IOThreadPool extends HandlerThread {
	private Handler handler;
	private final static IOThreadPool instance = new IOThreadPool("IOThread");
	
	public static IOThreadPool Instance() {
		return instance;
	}
	
	private IOThreadPool(String name) {
		super(name);
		// The thread must be started before getLooper, which waits until its looper exists.
		this.start();
		handler = new Handler(this.getLooper());
	}
	
	public void post(Runnable runnable) {
		handler.post(runnable);
	}
}
