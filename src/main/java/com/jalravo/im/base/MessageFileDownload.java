/*
 * Downloads one message file through FileTransport, acting as its transfer listener. Progress,
 * completion and error from the transfer are posted to MessageManager's main handler and passed on
 * there to the registered listeners, while isFinish and isSuccess let other threads poll the
 * outcome.
 */
package com.jalravo.im.base;

import com.jalravo.im.MessageManager;
import com.jalravo.im.fileserver.FileTransport;
import com.jalravo.im.fileserver.IFileTransListener;

public class MessageFileDownload implements IFileTransListener{

	public interface DownloadFinishListener{
		public void onDownloadFinsh(boolean result, String fileName);
	}
	
	public interface OnProgressListener{
		public void onProgress(int progress, String fileName, String tag);
	}
	
	/**
	 * volatile because the transfer callbacks write these flags while other threads read them.
	 */
	private volatile boolean isFinish;
	
	private DownloadFinishListener listener;
	
	private OnProgressListener progressListener;
	
	public boolean isFinish(){
		return isFinish;
	}
	
	public boolean isSuccess(){
		return isSuccess;
	}
	
	public void setProgressListener(OnProgressListener listener){
		progressListener = listener;
	}
	
	public void setListener(DownloadFinishListener listener){
		this.listener = listener;
	}
	
	private volatile boolean isSuccess;
	
	private String filePath;

	private String tag;

	private int sendId;

	private int recvId;

	public MessageFileDownload(String filePath, String tag, int sendId, int recvId){
		this.filePath = filePath;
		this.tag = tag;
		this.sendId = sendId;
		this.recvId = recvId;
	}
	
	public void download(){
		// Passes itself as the listener, so results arrive in onPrograss, onEnd and onError.
		FileTransport.requestDownLoadFile(tag, sendId, recvId, filePath,this);
	}
	
	@Override
	public void onStart(int totalLength, String filaName, String taskTag) {

	}

	@Override
	public void onPrograss(final int percent, final String fileName, final String tag) {
		MessageManager.Instance().getMainHandler().post(new Runnable() {
			
			@Override
			public void run() {
				// The listener is read when the runnable runs on the main thread, not when it was
				// posted.
				if (progressListener != null){
					progressListener.onProgress(percent, fileName, tag);
				}
			}
		});
	}

	@Override
	public void onEnd(final String fileName, final String tag) {
		// Flags are set before posting, so a poller may see the download finished before the
		// listener is told.
		isSuccess = true;
		isFinish = true;
		MessageManager.Instance().getMainHandler().post(new Runnable() {
			
			@Override
			public void run() {
				if (listener != null){
					listener.onDownloadFinsh(true, fileName);
				}
			}
		});
	}

	@Override
	public void onError(int e, String errMsg, final String fileName, final String tag) {
		isFinish = true;
		isSuccess = false;
		MessageManager.Instance().getMainHandler().post(new Runnable() {
			
			@Override
			public void run() {
				if (listener != null){
					listener.onDownloadFinsh(false ,fileName);
				}
			}
		});
	}

}
