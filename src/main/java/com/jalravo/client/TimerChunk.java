/*
 * Groups a timer listener with its payload, time and command id as one mutable record.
 */
package com.jalravo.client;

class TimerChunk{
	public TimerListener listener;
	public Object obj;
	public long time;
	public int commandId;
	
	public TimerChunk(TimerListener listener,Object obj,long time , int commandId){
		this.listener = listener;
		this.time = time;
		this.obj = obj;
		this.commandId = commandId;
	}
}
