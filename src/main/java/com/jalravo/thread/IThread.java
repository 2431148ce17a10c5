package com.jalravo.thread;

/** A transport worker thread that can be paused and asked to stop. */
public interface IThread extends com.jalravo.util.IThread {
	void askStop();

	void setPause(boolean pause);
}
