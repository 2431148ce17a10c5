/*
 * Looks up a book by ISBN and reports the outcome through one static isbnCallBack listener.
 * listbook builds a ListOfBookRequest and arms a timeout thread that the constructor starts. The
 * response later enters onListbook, which disarms the timer and turns the reply into a
 * SearchBookInfo, the raw ISBN, or a plain failure. If no response arrives in roughly five
 * seconds, the timer calls returnISBNResultTimeOut instead. init must run before a failing
 * response arrives, since the failure toasts use its Context.
 */
package com.welvevex.bookshare.tool;

import android.content.Context;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.entity.SearchBookInfo;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.selmetix.book.ListOfBookRequest;
import com.selmetix.book.ListOfBooks;
import com.selmetix.customizedata.Launcher;
import com.selmetix.ui.CommunicationData;

public class PublishTool {

    protected Context con;

    protected String isbn;
    protected SearchBookInfo sbi;

    /**
     * Started once per instance in the constructor, and it loops until an exception ends run.
     */
    private ThreadTimeOut outThread = new ThreadTimeOut();

    public PublishTool() {
        outThread.start();
    }

    public void init(Context con) {
        LogUtils.e("-------PublishTool init");
        this.con = con;
    }

    public CommunicationData listbook(String isbn) {
        LogUtils.e("-------PublishTool listbook request");
        // work resets the count only when the timer is idle. A second call while a request is
        // still pending keeps the first countdown running.
        outThread.work();
        this.isbn = isbn;

        ListOfBookRequest lbr = new ListOfBookRequest();

        lbr.appType = 3;
        lbr.params.searchType = ListOfBookRequest.Param.BookInfoType.ISBN;
        lbr.params.isbn = isbn;

        return new CommunicationData(lbr);
    }

    /**
     * 网络请求返回结果
     */
    public void onListbook(CommunicationData cd) {
        LogUtils.e("-------PublishTool onListbook response return");
        LogUtils.e("-------PublishTool onListbook response");
        // The timer is disarmed before parsing so it cannot fire while this response is handled. A
        // response that arrives after a timeout still reaches the callback below.
        outThread.stopWork();
        ListOfBooks lb = null;
        try {
            // A payload of another type throws ClassCastException and takes the same failure path,
            // a callback plus a toast.
            lb = (ListOfBooks) cd.get();
        } catch (Exception e) {
            e.printStackTrace();
            if (isbnResultCallBack != null) {
                LogUtils.e("-------PublishTool onListbook Exception returnISBNResult：");
                isbnResultCallBack.returnISBNResult();
            }
            ToastUtils.showShort(con, R.string.scan_failed);
            return;
        }
        if (lb == null) {
            LogUtils.e("-------PublishTool lb == null");
            ToastUtils.showShort(con, R.string.scan_failed);
            if (isbnResultCallBack != null) {
                LogUtils.e("-------PublishTool onListbook lb == null returnISBNResult：");
                isbnResultCallBack.returnISBNResult();
            }
        } else {
            Launcher.INSTANCE.LOG(lb);
            LogUtils.e("-------PublishTool errCode：" + lb.errCode);

            if (lb.errCode == 0) {
                sbi = new SearchBookInfo();
                sbi.setId((int) lb.results.book.bookid);
                sbi.setPrice(lb.results.book.price);
                sbi.setBitmap(lb.results.book.coverid);
                sbi.setTitle(lb.results.book.name);
                sbi.setSummary(lb.results.book.conintro);
                if (isbnResultCallBack != null) {
                    LogUtils.e("-------PublishTool onListbook isbnResultCallBack：" + 0);
                    isbnResultCallBack.returnISBNResult(sbi);
                }
            } else if (lb.errCode == 202) {
                // Code 202 hands back the ISBN stored by listbook instead of book details.
                if (isbnResultCallBack != null) {
                    LogUtils.e("-------PublishTool onListbook isbnResultCallBack 202：");
                    isbnResultCallBack.returnISBNResult(isbn);
                }
            } else {
                // Any other nonzero code reports the no-argument failure, with no toast.
                if (isbnResultCallBack != null) {
                    LogUtils.e("-------PublishTool onListbook isbnResultCallBack errCode !=0：");
                    isbnResultCallBack.returnISBNResult();
                }
            }
        }
    }

    //isbn扫码 函数回调 接口
    private static isbnCallBack isbnResultCallBack;

    //扫码 页面 设置回调函数
    public static void setISBNCallBack(isbnCallBack isbnResultCallBack) {
        // The listener is static, so every instance and its timer thread share it. Each call
        // replaces the previous listener, and null silences all results.
        PublishTool.isbnResultCallBack = isbnResultCallBack;
    }

    /**
     * 条码扫描页面 回调
     */
    public interface isbnCallBack {

        //直接上传书籍
        void returnISBNResult(String isbn);

        //扫描返回结果
        void returnISBNResult();

        //扫描返回结果
        void returnISBNResult(SearchBookInfo sbi);

        //扫描超时
        void returnISBNResultTimeOut();
    }

    /**
     * Runs beside the caller and counts 10 ms sleeps while enabled. The fields are volatile
     * because work and stopWork are called from other threads.
     */
    class ThreadTimeOut extends java.lang.Thread {
        private volatile boolean enable = false;
        volatile int count = 0;

        public ThreadTimeOut() {
        }

        public void work() {
            if (!enable) {
                count = 0;
                enable = true;
            }
        }

        public void stopWork() {
            enable = false;
        }

        public void run() {
            try {
                while (true) {
                    // Example: after work, count reaches 501 after about 501 sleeps of at least 10
                    // ms each. The timeout then fires once, after roughly 5 s, on this thread
                    // rather than the UI thread.
                    if (count > 500 && enable) {
                        if (isbnResultCallBack != null) {
                            LogUtils.e("-------PublishTool ThreadTimeOut：");
                            isbnResultCallBack.returnISBNResultTimeOut();
                        }
                        LogUtils.e("-------ThreadTimeOut 请求超时 count：" + count);
                        enable = false;
                    }
                    if (enable) {
                        count++;
                    }
                    sleep(10);
                }
            } catch (Exception e) {
                // An interrupt during sleep lands here and ends the thread, after which this
                // instance never times out again.
                e.printStackTrace();
                LogUtils.e("-------PublishTool ThreadTimeOut catch：" + e.toString());
                return;
            }
        }
    }
}
