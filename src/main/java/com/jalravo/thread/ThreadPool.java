/*
 * Lazily created singleton that reuses ImplThreadPooled workers for Runnables and creates at most
 * mMaxThreadCount of them (5 unless changed). start takes the most recently repooled idle worker,
 * or creates one while under the limit, or waits on the pool's monitor. repool puts a finished
 * worker back and notifies waiters, and shutdown stops idle workers and any that repool later.
 */
package com.jalravo.thread;

import java.util.Vector;

public class ThreadPool {   // singleton
	private int mMaxThreadCount = MAX_THREAD_COUNT;
	private static final int MAX_THREAD_COUNT = 5;
	private static ThreadPool mInstance = null;
	private Vector<ImplThreadPooled> mThreadPool;
	private int mthreadLived = 0;
	public int getCreatedThreadsCount(){ return mthreadLived;}
	
	private boolean mShutDown_ = false;
	private ThreadPool(){
		mThreadPool = new Vector<ImplThreadPooled>();
	}
	public void setMaxThreadCount(int maxCount){
		if (maxCount<0) 
			mMaxThreadCount = 0;  
		else 
			mMaxThreadCount = maxCount;
	}
	
	public synchronized static ThreadPool instance(){
		if(mInstance==null)
			mInstance = new ThreadPool();
		return mInstance;
	}
	
	protected synchronized void repool(ImplThreadPooled rThread){
		//被ImplThreadPooled所调用   //
		//把ImplThreadPooled中的loop做成"wait-pool"方式
		if(!mShutDown_)   {
			mThreadPool.add(rThread);    
			notifyAll();  
		}   
		else 
			rThread.shutDown(); 
	}
	
	public synchronized void shutdown(){
		mShutDown_ = true; 
		for(int i = 0; i<mThreadPool.size();i++)
			mThreadPool.elementAt(i).shutDown();
		notifyAll();
	}
	
	public synchronized void start(Runnable r){
		boolean interrupted = false;
		// Blocks only when there is no idle worker, the live count has reached the limit and the
		// pool is not shut down; an interrupt is remembered and re-asserted after the wait instead
		// of aborting it.
		while(mThreadPool.size()==0 && mthreadLived >= mMaxThreadCount && !mShutDown_){
			try {
				wait();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if(interrupted)
			Thread.currentThread().interrupt();
		if(mThreadPool.size()>0){
			//先拿出来一个Thread处理r
			int idx = mThreadPool.size()-1;
			ImplThreadPooled pt = (ImplThreadPooled)mThreadPool.get(idx);
			mThreadPool.remove(idx);
			//pt在Vector中的引用去除了，所以thread的多个ImplThreadPooled thread不会重复。
			//将r设置成正在被ImplThreadPooled处理的Task
			//然后叫醒ImplThreadPooled线程
			pt.setTarget(r);
		}else if( mthreadLived < mMaxThreadCount){  
			mthreadLived++;
			ImplThreadPooled pt = new ImplThreadPooled( r,"ImplThreadPooled #"+mthreadLived, this);   
			pt.start();
		}
	} 
}
