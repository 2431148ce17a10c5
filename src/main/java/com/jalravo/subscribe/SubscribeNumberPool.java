/*
 * Hands out subscription numbers from 1 upward in first-in, first-out order from a queue of free
 * numbers, growing the range on demand up to Short.MAX_VALUE.
 */
package com.jalravo.subscribe;

import java.util.Vector;

public class SubscribeNumberPool {
	/**
	 * 初始化容量
	 */
	private int capacity = 0;
	private Vector availableNumQueue = new Vector();

	/**
	 * 设置容量，把新增的编号加入可用队列
	 * @param newCapacity
	 */
	protected void setCapacity(int newCapacity){
		for(int i = capacity; i < newCapacity; i ++){
			availableNumQueue.addElement(Integer.valueOf(i + 1));
		}
		
		capacity = newCapacity;
	}
	
	/**
	 * 容量增长
	 */
	protected void grow(){
		// The step is 64 until capacity exceeds 64, then capacity/64: 0 to 64 to 128 to 130.
		int interval = 64;
		//interval最小会是64，capacity超过64时按capacity的1/64扩容
		if(capacity > 64) interval = capacity / 64;
		setCapacity(Math.min(capacity + interval, Short.MAX_VALUE));
	}
	
	/**
	 * 清空队列
	 */
	protected void clearQueue(){
		// capacity is kept, so later growth adds only numbers above it.
		availableNumQueue.removeAllElements();
	}
	
	/**
	 * 申请一个可用于存储的数值
	 * @return
	 */
	public short applyNum(){
		short ret = 0;
		//当前等待队列不够时，增长
		if(availableNumQueue.size() <= 0){
			grow();
			//capacity过大时返回
			if(availableNumQueue.size() <= 0) return (short)-1;
		}
		//每次取第一个元素，取完之后把第一个元素移除
		ret = ((Integer)availableNumQueue.elementAt(0)).shortValue();
		availableNumQueue.removeElementAt(0);
		return ret;
	}
	
	/**
	 * 归还一个数值
	 * @param num
	 */
	public void returnNum(short num){
		// Returned numbers join the end of the queue, behind every number not yet handed out.
		availableNumQueue.addElement(Integer.valueOf(num));
	}
	
	/**
	 * 构造函数
	 */
	public SubscribeNumberPool(){
		
	}
}
