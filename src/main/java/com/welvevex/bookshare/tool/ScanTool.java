/*
 * Builds request objects that look up a book by ISBN, publish it, or add it to a user's family
 * library, and turns the replies into SearchBookInfo results passed to a static callback. A caller
 * sends the CommunicationData returned by listbook, directPublish or publish, and later passes the
 * reply to the matching on* method. onListbook fills sbi from the book it finds, and publish and
 * onPublish read sbi, so they depend on an earlier successful lookup. The inner thread counts
 * toward a timeout that reports through the same callback.
 */
package com.welvevex.bookshare.tool;

import android.content.Context;

import com.jalravo.im.base.UserManager;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.entity.SearchBookInfo;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.selmetix.book.ListOfBookRequest;
import com.selmetix.book.ListOfBooks;
import com.selmetix.book.PublishBook;
import com.selmetix.book.PublishBookRequest;
import com.selmetix.customizedata.Launcher;
import com.selmetix.library.FamilyBook;
import com.selmetix.library.FamilyBookRequest;
import com.selmetix.ui.CommunicationData;

public class ScanTool {
	protected Context con;
	/**
	 * Because this is static, the latest setISBNCallBack call applies to every ScanTool instance.
	 * Each use checks it for null first.
	 */
	private static isbnCallBack isbnResultCallBack;
	protected SearchBookInfo sbi;
	protected String isbn;

	/**
	 * Stores the context that onListbook uses for its toasts. It must be set before any error
	 * reply reaches onListbook.
	 */
	public void init(Context con) {
		LogUtils.e("-------PublishTool init");
		this.con = con;
	}

	/**
	 * Builds a library request carrying the session user's id and the ISBN. The reply goes to
	 * onDirectPublish.
	 */
	public CommunicationData directPublish(String isbn) {
		FamilyBookRequest fbr = new FamilyBookRequest();
		fbr.params.userid = Connection.INSTANCE.session.userID;
		fbr.params.isbn = isbn;
		fbr.appType = 3;
		return new CommunicationData(fbr);
	}

	/**
	 * A null reply still reaches the callback, with an empty SearchBookInfo. A failed cast is
	 * caught and printed, and the reply is logged in both cases.
	 */
	public void onDirectPublish(CommunicationData cd) {
		FamilyBook fb = null;
		try {
			fb = ((FamilyBook) cd.get());
			sbi = new SearchBookInfo();
			if (fb != null) {
				sbi.setTitle(fb.results.bookname);
				sbi.err = fb.errCode;
				sbi.isbn = fb.results.isbn;
			}
			if (isbnResultCallBack != null) {
				LogUtils.e("-------PublishTool onListbook isbnResultCallBack：0");
				isbnResultCallBack.returnISBNResult(sbi);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		Launcher.INSTANCE.LOG(fb);

	}

	public CommunicationData listbook(String isbn) {
		LogUtils.e("-------PublishTool listbook request");
		// Kept so that the 202 branch and onPublish can report the ISBN that was searched.
		this.isbn = isbn;

		ListOfBookRequest lbr = new ListOfBookRequest();
		lbr.appType = 3;
		lbr.params.searchType = ListOfBookRequest.Param.BookInfoType.ISBN;
		lbr.params.isbn = isbn;

		return new CommunicationData(lbr);
	}

	public void onListbook(CommunicationData cd) {
		LogUtils.e("-------PublishTool onListbook response return cd.error:"
				+ cd.error);
		try {
			if (cd.error == 0) {
				// 连接正常
				ListOfBooks lb = (ListOfBooks) cd.get();
				if (lb == null) {
					LogUtils.e("-------PublishTool onListbook isbnResultCallBack lb==null：");
					if (isbnResultCallBack != null)
						isbnResultCallBack.returnISBNResult();
					return;
				}
				Launcher.INSTANCE.LOG(lb);
				LogUtils.e("-------PublishTool errCode：" + lb.errCode);
				// Zero means the book was found, so sbi is filled from it and publish builds the
				// add request from its id.
				if (lb.errCode == 0) {
					sbi = new SearchBookInfo();
					sbi.setId((int) lb.results.book.bookid);
					sbi.setPrice(lb.results.book.price);
					sbi.setBitmap(lb.results.book.coverid);
					sbi.setTitle(lb.results.book.name);
					sbi.setSummary(lb.results.book.conintro);
					publish();
				} else if (lb.errCode == 202) {
					if (isbnResultCallBack != null) {
						LogUtils.e("-------PublishTool onListbook isbnResultCallBack 202：");
						isbnResultCallBack.returnISBNResult(isbn);
					}
				} else {
					if (isbnResultCallBack != null) {
						LogUtils.e("-------PublishTool onListbook isbnResultCallBack errCode !=0：");
						isbnResultCallBack.returnISBNResult();
					}
				}
			} else if (cd.error == 500) {
				// 连接超时
				if (isbnResultCallBack != null) {
					LogUtils.e("-------PublishTool ThreadTimeOut：");
					isbnResultCallBack.returnISBNResultTimeOut();
				}
				ToastUtils.showShort(con, R.string.tip_network_overtime);
				LogUtils.e("-------请求超时");
			} else if (cd.error == 501) {
				// 连接异常
				if (isbnResultCallBack != null) {
					LogUtils.e("-------PublishTool onListbook Exception returnISBNResult：");
					isbnResultCallBack.returnISBNResult();
				}
				ToastUtils.showShort(con, R.string.tip_server_error);
				LogUtils.e("-------close connection");
			} else {
				// 数据错误或其他错误
				if (isbnResultCallBack != null) {
					LogUtils.e("-------PublishTool onListbook Exception returnISBNResult：");
					isbnResultCallBack.returnISBNResult();
				}
				ToastUtils.showShort(con, R.string.no_data);
				LogUtils.e("-------other error protocal error");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (isbnResultCallBack != null) {
				LogUtils.e("-------PublishTool onListbook Exception returnISBNResult：");
				isbnResultCallBack.returnISBNResult();
			}
		}
	}

	public CommunicationData publish() {
		PublishBookRequest pbr = new PublishBookRequest();
		pbr.appType = 3;
		pbr.params.type = PublishBookRequest.Param.AddBookType.ISBN;
		pbr.params.bookId = sbi.getId();
		pbr.params.userID = UserManager.Instance().getUserId();
		return new CommunicationData(pbr);
	}

	public void onPublish(CommunicationData cd) {
		PublishBook pb = null;
		// Requires sbi from a successful onListbook. If sbi is null, the exception is caught and
		// the callback is skipped.
		try {
			pb = (PublishBook) cd.get();
			if (pb != null)
				sbi.err = pb.errCode;
			sbi.isbn = isbn;
			if (isbnResultCallBack != null) {
				LogUtils.e("-------PublishTool onPublish isbnResultCallBack：0");
				isbnResultCallBack.returnISBNResult(sbi);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		Launcher.INSTANCE.LOG(pb);
	}

	public static void setISBNCallBack(isbnCallBack callback) {
		isbnResultCallBack = callback;
	}

	public interface isbnCallBack {
		void returnISBNResult(SearchBookInfo sbi);

		void returnISBNResult(String isbn);

		void returnISBNResult();

		void returnISBNResultTimeOut();
	}

	/**
	 * Counts 10 ms ticks while enabled and fires the timeout callback once count passes 500. That
	 * is about 5 seconds after work(): 501 ticks of 10 ms make 5.01 s, plus scheduling delay. It
	 * then disables itself, but the loop keeps running.
	 */
	class ThreadTimeOut extends Thread {
		private boolean enable = false;
		int count = 0;

		/**
		 * Resets the counter only when idle, so repeated calls during a pending request don't
		 * extend the wait.
		 */
		public void work() {
			if (!enable) {
				count = 0;
				enable = true;
			}
		}

		public void stopWork() {
			enable = false;
		}

		@Override
		public void run() {
			try {
				while (true) {

					if (count > 500 && enable) {
						if (isbnResultCallBack != null) {
							LogUtils.e("-------PublishTool ThreadTimeOut：");
							isbnResultCallBack.returnISBNResultTimeOut();
						}
						LogUtils.e("-------ThreadTimeOut 请求超时 count："
								+ count);
						enable = false;
					}
					if (enable)
						count++;
					ThreadTimeOut.sleep(10);
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.e("-------PublishTool ThreadTimeOut catch："
						+ e.toString());
			}
		}
	}
}
