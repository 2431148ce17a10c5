package com.welvevex.bookshare.view.datetime;

/**
 * Wheel scrolled listener interface.
 * <p>It uses to notify the listener when the wheel starts and finishes scrolling
 */
public interface OnWheelScrollListener {
	/**
	 * 滚动开始 Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view whose state has changed.
	 */
	 void onScrollingStarted(WheelView wheel);
	
	/**
	 * 滚动结束 Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view whose state has changed.
	 */
	 void onScrollingFinished(WheelView wheel);
}
