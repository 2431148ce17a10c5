/*
 * Runs a process-wide timer that checks once a second, on the java.util.Timer thread, for
 * callbacks whose deadline has passed. Deadlines are absolute milliseconds set at registration: a
 * list of one-shot tasks, one seek-bar deadline, and one market deadline that can instead repeat
 * on a period. Named listeners in listenerMap are called on every tick. Fired one-shot entries are
 * dropped, and every callback runs on the timer thread.
 */
package com.jalravo.client;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class TimerController {

	private HashMap<String, TimerListener> listenerMap = new HashMap<String, TimerListener>();
	
	private Vector<TimerChunk> listeners;
	
	private TimerListener seekBarListener;
	
	private long seekBarTimeout;
	
	private TimerListener marketListener;
	
	private long marketTimeout;
	
	private long repeatTimeout;
	
	private boolean repeat;
	
	private String requestMark;

	/** The tasks that clearListeners saw, removed at the start of the next tick; null when none. */
	private Vector<TimerChunk> clear = null;
	
	private Timer timer;

	private static TimerController timerController;
	
	private TimerController(){
		init();
	}
	
	/**
	 * Creates the singleton lazily, without locking.
	 */
	public static TimerController getInstance(){
		if(timerController == null){
			timerController = new TimerController();
		}
		return timerController;
	}
	
	/**
	 * Deadline is now plus timeout ms; with one-second ticks a task fires up to about a second
	 * late, and a timeout of 0 fires on the next tick.
	 */
	public void addTimeTask(TimerListener listener, Object obj, int timeout, int commandId){
		long time = System.currentTimeMillis() + timeout;
		TimerChunk tc = new TimerChunk(listener, obj, time, commandId);
		listeners.add(tc);
	}
	
	/**
	 * Only one seek-bar deadline is kept; a new call replaces both listener and deadline.
	 */
	public void addSeekBarTime(TimerListener listener, int timeout){
		seekBarTimeout = System.currentTimeMillis() + timeout;
		seekBarListener = listener;
	}
	
	/**
	 * A second listener for the same msg replaces the first; this class never removes entries, so
	 * each keeps firing every tick.
	 */
	public void setCustomListener(String msg, TimerListener listener){
		synchronized (listenerMap) {
			listenerMap.put(msg, listener);
		}
	}
	
	public void addMarketTime(TimerListener listener, String company, int timeout){
		requestMark = company;
		marketTimeout = System.currentTimeMillis() + timeout;
		repeat = false;
		marketListener = listener;
	}
	
	public void addMarketTime(TimerListener listener, String company, int timeout, boolean repeat){
		requestMark = company;
		this.repeat = repeat;
		// In repeat mode marketTimeout holds the start time and repeatTimeout the period used by
		// the tick.
		if (repeat){
			marketTimeout = System.currentTimeMillis(); 
			repeatTimeout = timeout;
		}else{
			marketTimeout = System.currentTimeMillis() + timeout;
		}
		marketListener = listener;
	}
	
	public void cancelMarketTimer(){
		marketListener = null;
	}
	
	private void init(){
		listeners = new Vector<TimerChunk>();
		timer = new Timer();
		timer.schedule(task, 0, 1000);
	}
	
	public void clearListeners(){
		// Deferred to the start of the next tick so the task loop is not cleared mid-iteration.
		// Only the tasks present now are dropped; one added later still fires.
		clear = new Vector<TimerChunk>(listeners);
	}

	private void clearNativeListeners(){
		if(listeners != null){
			listeners.removeAll(clear);
		}
	}
	
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			if(clear != null){
				clearNativeListeners();
				clear = null;
			}
			if(listeners != null){
				for(int i = 0; i < listeners.size(); i++){
					if(listeners.get(i).time <= System.currentTimeMillis()){
						if(listeners.get(i).listener != null){
							listeners.get(i).listener.onTime(listeners.get(i).obj, listeners.get(i).commandId);
						}
						
						// The i-- after remove keeps the element that shifts into slot i from
						// being skipped.
						listeners.remove(i);
						i--;
					}
				}
			}
			if (seekBarListener != null){
				if ( seekBarTimeout <= System.currentTimeMillis() ){
					seekBarListener.onTime(null, 0);
					seekBarListener = null;
				}
			}
			if (marketListener != null){
				if (repeat){
					// Fires when time elapsed beyond one period, modulo the period, falls in (0,
					// 1000). With period 5000 and start T: at T+5500 temp is 500 and it fires, at
					// T+6500 it is 1500 and it does not; before T+5000 temp is negative, so the
					// first call comes after one full period.
					long temp = (System.currentTimeMillis() - marketTimeout - repeatTimeout) % repeatTimeout;
					if (temp > 0 && temp <1000){
						marketListener.onTime(requestMark, 0);
					}
				}else{
					if ( marketTimeout <= System.currentTimeMillis() ){
						marketListener.onTime(requestMark, 0);
						marketListener = null;
					}
				}
				
			}
			// Copying under the lock lets callbacks run without holding it and keeps
			// setCustomListener from changing the map mid-iteration.
			HashMap<String, TimerListener> snapshot;
			synchronized (listenerMap) {
				snapshot = new HashMap<String, TimerListener>(listenerMap);
			}
			for (String msg : snapshot.keySet()) {
				snapshot.get(msg).onTime(null, 0);
			}
		}
	};
}
