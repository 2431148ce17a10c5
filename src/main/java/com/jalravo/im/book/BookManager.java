/*
 * Singleton that turns a book id into a lookup call on the shared WindnetManager, passing
 * Book.class as the reply type and the caller's listener.
 */
package com.jalravo.im.book;

import com.jalravo.BaseJsonRequest;
import com.jalravo.WindnetManager;
import com.jalravo.im.book.data.Book;

public class BookManager {

	/**
	 * Built eagerly when the class loads, so Instance() needs no locking.
	 */
	private static final BookManager instance=new BookManager();
	public static BookManager Instance()
	{
		return instance;
	}

	/*
	* 获取书籍信息
	* */
	public void requestBookInfo(long ibsn,BaseJsonRequest.OnResponseListener<Book> onResponseListener)
	{
		WindnetManager.Instance().postRequest(0, 0,ibsn, Book.class,onResponseListener);
	}

	public void requestFetchBookId(final String msgTag,BaseJsonRequest.OnResponseListener<Book> onResponseListener)
	{
	}

	public void requestAttachBookIm(final String msgTag,long ibsn)
	{
		// Same call as requestBookInfo but with a null listener, so no result reaches the caller.
		WindnetManager.Instance().postRequest(0, 0,ibsn, Book.class,null);
	}


}
