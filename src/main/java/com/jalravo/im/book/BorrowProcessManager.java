/*
 * Entry points for a borrowing flow, keyed by book id, then borrow id.
 */
package com.jalravo.im.book;

public class BorrowProcessManager {

	//创建借书流程
	public void createBorrowProcess(long ibsn)
	{
	}

	//领取流程的 动作
	public void borrowAction(long borrowid)
	{
	}
}
