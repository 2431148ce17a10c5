package com.jalravo.client;

/** Called by TimerController when a task's time is up. */
public interface TimerListener {
	void onTime(Object obj, int taskId);
}
