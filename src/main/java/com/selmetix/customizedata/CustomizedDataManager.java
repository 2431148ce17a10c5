package com.selmetix.customizedata;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the data layer's HTTP fetches (BaseHttpRequest) on a thread of their own. */
public enum CustomizedDataManager {
	INSTANCE;

	private ExecutorService http;

	public synchronized void startHttp() {
		if (http == null) {
			http = Executors.newSingleThreadExecutor();
		}
	}

	public void execute(Runnable task) {
		startHttp();
		http.execute(task);
	}
}
