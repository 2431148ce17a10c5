/*
 * Worker thread that runs its current Runnable, hands itself back to its ThreadPool through
 * repool, then waits on its own monitor until setTarget supplies the next task or shutDown ends
 * the loop. The mNewTarget flag is set by setTarget and cleared before repool, so a target handed
 * over between repool and the wait is not missed.
 */
package com.jalravo.thread;

public class ImplThreadPooled extends Thread {
	
	private ThreadPool mPool;
	private Runnable mTargetTask = null;
	private boolean mShutDown = false;
	private boolean mIdle = false;
	private boolean mNewTarget = false;
	
	public ImplThreadPooled(){
		mTargetTask = null;
		mShutDown = false;
		mIdle = false;
	}
	
	public ImplThreadPooled(String pName){
		super(pName);
	}
	
	public ImplThreadPooled(Runnable rTasktarget, String pName, ThreadPool rPool){
		super(pName);
		mTargetTask = rTasktarget;
		mPool = rPool;
		mShutDown = false;
		mIdle = false;
	}
	
	public Runnable getTarget(){
		return mTargetTask;
	}
	
	public boolean isIdle(){
		return mIdle;
	}
	
	public synchronized void setTarget(Runnable  newTarget) {
		mTargetTask = newTarget;
		mNewTarget = true;
        this.notifyAll();
    }
	
	 public synchronized void shutDown() { 
		 mShutDown=true; 
		 this.notifyAll();
	 }
	 
	 public void run() {
		 while(!mShutDown) { 
			 // main loop  
			 mIdle = false;//运行Runnable 
			 // if not shutdown, process task
			 if( mTargetTask != null) {  
				mTargetTask.run();  
			 }   
			 mIdle = true;
			 // try to situate to ready to hold another task
			 try { 
				 //按照上面原则，如果本Thread运行过mTarget之后，就由Pool收管。   
				 synchronized(this){
					 // Cleared before repool rather than after, because once repool returns the
					 // pool may already have called setTarget; that call leaves the flag true and
					 // the wait loop below is skipped.
					 mNewTarget = false;
				 }
				 mPool.repool(this);   
				 synchronized(this){ 
					 // wait for next task to process    
					 while(!mNewTarget && !mShutDown){
						 wait();//休眠
					 }
				 }  
			 }   
			 catch( InterruptedException e ){}
			 mIdle = false;//被唤醒了
		}
	 }
}
