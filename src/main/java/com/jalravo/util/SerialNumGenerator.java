/*
 * Hands out two rolling short counters from one lazily created shared instance: synchronous
 * numbers cycle through 1–4095 and asynchronous numbers through 4096–32767, with each getter
 * synchronized while it updates the shared instance's field.
 */
package com.jalravo.util;

/**
 * 序列号处理器
 * 
 */
public class SerialNumGenerator {

	private static SerialNumGenerator _instance=null;

	private SerialNumGenerator(){

	}


	public static synchronized SerialNumGenerator getSerialNumGenerator(){
		if (_instance==null)_instance = new SerialNumGenerator();
		return  _instance;
	}

	public static final  int Max_SyncRequest_SerialNum =0x1000;//同步业务最大序列号
	private short syncNum =0;
	private short asynNum=(short)Max_SyncRequest_SerialNum;



	public  synchronized short getSyncNum() { //1-4095 generate   响应序列号
		SerialNumGenerator generater=getSerialNumGenerator();
		generater.syncNum++;
		// Resets to 1, not 0, so 0 is never returned.
		if ( generater.syncNum>=Max_SyncRequest_SerialNum)    generater.syncNum=1;
		return  generater.syncNum;
	}

	public synchronized   short getASynNum() {    //4096-32767  generate  异步序列号
		SerialNumGenerator generater = getSerialNumGenerator();
		generater.asynNum ++;
		// Past 32767 the short wraps to -32768, which is below 4096, so the counter restarts at
		// 4096; the first call after construction returns 4097.
		if ( generater.asynNum  <Max_SyncRequest_SerialNum )    generater.asynNum =(short)Max_SyncRequest_SerialNum;
		return  generater.asynNum;
	}
}
