/*
 * Shows a book's detail page in a web view and turns the page's custom-scheme links into native
 * screens and requests. onCreate and onNewIntent build the page address from the intent extras,
 * and onResume loads it, so each return to the foreground reloads the page. The web view client
 * set in bindEvent matches links by prefix: login, stock address or sharing, search, borrowing,
 * scrolling to the bottom and user pages, and hands any other link to the default handling.
 * Comments typed in the bottom bar go through summitComment to the network helper, and the answer
 * comes back in networkCallback.
 */
package com.welvevex.bookshare.ui.person;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravo.BaseJsonRequest;
import com.jalravo.im.MessageManager;
import com.jalravo.im.base.UserManager;
import com.jalravo.im.book.CacheManager;
import com.jalravo.im.book.data.Borrow;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.borrow.BorrowAskRequst;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.ui.entrance.ShareActivity;
import com.welvevex.bookshare.ui.entrance.TaskDialogActivity;
import com.welvevex.bookshare.ui.home.AllBookListActivity;
import com.welvevex.bookshare.ui.home.JAPGoodsAddressActivity;
import com.welvevex.bookshare.ui.message.MessageActivity;
import com.welvevex.bookshare.ui.message.UserInfoActivity;
import com.welvevex.bookshare.ui.publish.PublishActivity;
import com.welvevex.bookshare.ui.publish.ScanInputFragment;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.JAPLogger;
import com.welvevex.bookshare.util.JAPNetworkUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.NetworkUtils;
import com.welvevex.bookshare.util.SPUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.view.CustomWebView;
import com.welvevex.bookshare.view.LoadingDialog;
import com.selmetix.customizedata.Launcher;
import com.selmetix.login.ErrorCode1;
import com.selmetix.ui.CommunicationData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DetailActivity extends BaseActivity implements View.OnClickListener, NetworkUtils.NetworkCallbackInterface {

    private CustomWebView webView;
    /**
     * Starts as the bare page address; onCreate, onNewIntent and getUrl each replace it with the
     * address plus the five query parameters.
     */
    private String url = "http://203.0.113.10/share/bookDetail/bookdetail.do";

    private String bookid;
    private String userid;
    private String flag;
    private String holdid;
    private String herid;
    private TextView comm_input;
    private TextView comm_send;
    /**
     * Set only after a comment is posted successfully and never cleared here, so from then on
     * every finished page load scrolls to the bottom.
     */
    private boolean redirect;

    private Dialog dialog;

    private Context ctx;

    private String ACTIVITY_TAG = "001001002002";

    private JAPLogger logger = new JAPLogger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        baseInitViews();
        ctx = this;
        Intent intent = getIntent();
        bookid = intent.getStringExtra("bookid");
        userid = intent.getStringExtra("userid");
        flag = intent.getStringExtra("flag");
        holdid = intent.getStringExtra("holdid");
        herid = intent.getStringExtra("herid");
        // Each extra is appended as it stands, without URL encoding, in the order bookid, userid,
        // flag, holdid, herid.
        url = url + "?bookid=" + bookid + "&userid=" + userid + "&flag=" + flag + "&holdid=" + holdid + "&herid=" + herid;
        LogUtils.e("TAG", url);
        initViews();
        bindEvent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        bookid = intent.getStringExtra("bookid");
        userid = intent.getStringExtra("userid");
        flag = intent.getStringExtra("flag");
        holdid = intent.getStringExtra("holdid");
        herid = intent.getStringExtra("herid");

        // Rebuilds from the base address rather than appending to url, which already holds a query
        // from the earlier intent. Android calls onResume after onNewIntent, so the new address is
        // loaded there.
        url = "http://203.0.113.10/share/bookDetail/bookdetail.do" + "?bookid=" + bookid + "&userid=" + userid + "&flag=" + flag + "&holdid=" + holdid + "&herid=" + herid;
        LogUtils.e("TAG", url);
        super.onNewIntent(intent);
    }

    private void initViews() {
        setActivityTag(ACTIVITY_TAG);
        setBannerTitle(R.string.book_detail);
        back_btn.setImageResource(R.drawable.ic_common_arrow_back);
        webView = (CustomWebView) findViewById(R.id.bookDetailWebView);
        // LOAD_NO_CACHE makes each reload fetch a fresh page, so posted comments and loan states
        // show up.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        comm_input = (EditText) findViewById(R.id.comm_input);
        comm_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits; returning true consumes it, while other actions
                // return false and keep their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    String s = comm_input.getText().toString().trim();
                    if (s.length() > 0) {
                        // bookid must be numeric here. Unlike the link handler, this call has no
                        // fallback, so a missing or non-numeric id throws NumberFormatException.
                        summitComment(Long.parseLong(bookid), s);
                    }
                    return true;
                }
                return false;
            }
        });
        comm_send = (TextView) findViewById(R.id.comm_send);
        // Same steps as the Done action: hide the keyboard, then submit the trimmed text if it is
        // not empty.
        comm_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                String s = comm_input.getText().toString().trim();
                if (s.length() > 0) {
                    summitComment(Long.parseLong(bookid), s);
                }

            }
        });
    }

    @SuppressLint("NewApi")
    private void bindEvent() {
        back_btn.setOnClickListener(this);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.e("shouldOverrideUrlLoading", url);
                // If bookid is null or not numeric, parseLong throws and bookID stays 0, so the
                // native screens below receive 0.
                long bookID = 0;
                try {
                    bookID = Long.parseLong(DetailActivity.this.bookid);
                } catch (NumberFormatException e) {
                }
                // The login, stock-address and sharing branches close this page with finish()
                // after starting the next screen.
                if (url.startsWith("zhiliao://send.do")) {
                    Intent i = new Intent(DetailActivity.this, LoginActivity.class);
                    i.putExtra("from", 3);
                    i.putExtra("bookID", bookID);
                    startActivity(i);
                    finish();
                } else if (url.startsWith("zhiliao://goods.do")) {//获取新书入库地址
                    // The have_shared preference, false by default, chooses the stock address
                    // screen for users who have already shared and the sharing screen for everyone
                    // else.
                    if ((Boolean) SPUtils.get(DetailActivity.this, "have_shared", false)) {
                        Intent i = new Intent(DetailActivity.this, JAPGoodsAddressActivity.class);
                        i.putExtra("bookID", bookID);
                        startActivity(i);
                        finish();
                    } else {
                        Intent i = new Intent(DetailActivity.this, ShareActivity.class);
                        i.putExtra("bookID", bookID);
                        startActivity(i);
                        finish();
                    }
                } else if (url.startsWith("zhiliao://hotav.do")) {
                    showHotDialog();
                } else if (url.startsWith("zhiliao://searchbook.do")) {
                    startSearch(url);
                } else if (url.startsWith("zhiliao://borrow.do")) {
                    // Reads the value after the first '=' of the query, so a link ending in
                    // borrow.do?holdid=42 gives 42. A missing query makes holdidstr null,
                    // parseLong(null) throws NumberFormatException, and holdid falls back to 0.
                    String holdidstr = null;
                    if (url.contains("?")) {
                        String array = url.split("\\?")[1];
                        if (array.contains("=")) {
                            holdidstr = array.split("=")[1];
                        }
                    }
                    long holdid = 0;
                    try {
                        holdid = Long.parseLong(holdidstr);
                    } catch (NumberFormatException e) {
                    }
                    // The dialog is stored in the field so the response listener can dismiss it
                    // whether or not the request succeeds.
                    dialog = LoadingDialog.showLoading(DetailActivity.this);
                    final BorrowAskRequst request = new BorrowAskRequst();
                    request.request(holdid, new BaseJsonRequest.OnResponseListener<Borrow>() {
                        @Override
                        public void onResponse(Borrow t) {
                            AnalysisUtils.onEvent(DetailActivity.this, ACTIVITY_TAG + "002");
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            if (t != null) {
                                Intent chat = new Intent(DetailActivity.this, MessageActivity.class);
                                chat.putExtra("chatId", t.getImuserid());
                                chat.putExtra("msgType", 1);
                                chat.putExtra("bookId", t.getBowid());
                                chat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(chat);

                                //发送一条虚拟消息，使借书出现在消息列表
                                MessageManager.Instance().addNewBorrowMessage(t.getDiagimuserid(),
                                        t.getImuserid(), t.getBowid(), 1);
                                MessageManager.Instance().addNewSmsMessage(t.getDiagimuserid(),
                                        t.getImuserid(), t.getBowid());
                                // Copied to a final local so the delayed Runnable can capture it.
                                final long bowId = t.getBowid();
                                // The cached loan is queried one second after the chat screen
                                // opens. Its record then supplies the book name and owner phone
                                // for a prefilled text message.
                                webView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        CacheManager.Instance().query(bowId, 3,
                                                Borrow.class, new CacheManager.OnQueryListener<Borrow>() {
                                                    @Override
                                                    public void onQuery(Borrow t) {
                                                        AnalysisUtils.onEvent(DetailActivity.this, ACTIVITY_TAG + "001");
                                                        String bookName = t.getName();
                                                        Uri uri = Uri.parse("smsto:" + t.getOwnUserPhone());
                                                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                                                        intent.putExtra("sms_body", getString(
                                                                R.string.sms_borrow_text, bookName));
                                                        startActivity(intent);
                                                    }
                                                });
                                    }
                                }, 1000);
                            } else {
                                // A null result is sorted by the request's error code: 403 offers
                                // to open publishing, 404 shows the already-lent notice, and
                                // anything else shows a general error.
                                if (request.getErrorCode() == 403) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this, 3);
                                    builder.setNegativeButton(R.string.bb_cacnel, null);
                                    builder.setPositiveButton(R.string.bb_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent i = new Intent(DetailActivity.this, PublishActivity.class);
                                            i.putExtra("from", 12);
                                            // This static flag is set before the publish screen
                                            // starts, so that screen can read it as soon as it
                                            // opens.
                                            ScanInputFragment.IS_LIBRARY_PUBLISH = true;
                                            startActivity(i);
                                        }
                                    });
                                    builder.setMessage(R.string.im_borrow_lackmoney);
                                    builder.setCancelable(false);
                                    builder.create().show();
                                } else if (request.getErrorCode() == 404) {
                                    Toast.makeText(DetailActivity.this, R.string.im_borrow_lent, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(DetailActivity.this, R.string.im_borrow_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                } else if (url.startsWith("zhiliao://pointbottom.do")) {
                    // Content height times scale gives the page height in pixels, so scrolling
                    // there shows the bottom of the page.
                    webView.setScrollY((int) (webView.getContentHeight() * webView.getScale()));
                } else if (url.startsWith("zhiliao://userinfo.do")) {
                    String[] values = url.split("[?]");
                    if (values.length > 1) {
                        // Takes the first parameter's value: userinfo.do?userid=7&x=1 splits to
                        // "userid=7&x=1", then "7&x=1", then "7". parseInt is not guarded, so a
                        // non-numeric value throws.
                        final int userID = Integer.parseInt(values[1].split("=")[1].split("&")[0]);
                        Runnable success = new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(DetailActivity.this, BookListActivity.class);
                                intent.putExtra("type", "3");
                                intent.putExtra("userID", userID);
                                startActivity(intent);
                            }
                        };

                        Runnable failed = new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(DetailActivity.this, UserInfoActivity.class);
                                intent.putExtra("userID", userID);
                                startActivity(intent);
                            }
                        };
                        // The logger checks the user and runs one of the two Runnables: success
                        // opens the book list with type "3", failed opens the user profile.
                        logger.isLibraryAct(userID, ctx, success, failed);
                    }

                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                // Every matched prefix ends here, returning true so the web view does not try to
                // load the custom-scheme link itself.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (redirect) {
                    //设置webview一打开时，就显示底部
                    view.setScrollY((int) (webView.getContentHeight() * webView.getScale()));
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                String code = "errorCode=" + errorCode
                        + "description=" + description
                        + "failingUrl=" + failingUrl;
                AnalysisUtils.onReceivedError(code);
                // The error details are recorded first, then the bundled 404 page replaces the
                // failed one.
                view.loadUrl("file:///android_asset/html/404.html");
            }

            @Override
            public String getUrl() {
                // Unlike onCreate, which uses the userid extra, this address uses the ID of the
                // user who is logged in. It also overwrites the url field, so the next onResume
                // loads this address.
                int userID = UserManager.Instance().getUserId();
                DetailActivity.this.url = "http://203.0.113.10/share/bookDetail/bookdetail.do" + "?bookid=" + bookid
                        + "&userid=" + userID + "&flag=" + flag
                        + "&holdid=" + holdid + "&herid=" + herid;
                return DetailActivity.this.url;
            }
        });
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.back_btn:
                AnalysisUtils.onEvent(DetailActivity.this, ACTIVITY_TAG + "001");
                onBackPressed();
                break;
        }
    }

    public void startMessageActivity(View v) {
        Intent intent = new Intent(this, MessageActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // finish() after super makes sure the page closes, and the slide transition must be set
        // right after that.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onResume() {
        // Loading here instead of in onCreate makes the page reload each time the activity returns
        // to the foreground, for example after login or borrowing.
        webView.loadUrl(url);
        super.onResume();
    }

    /**
     * The drawable, string and "from" value 10 are passed as extras for the dialog activity to
     * read.
     */
    private void showHotDialog() {
        Intent intent = new Intent(this, TaskDialogActivity.class);
        intent.putExtra("dialogBgId", R.drawable.prompt);
        intent.putExtra("confirmStrId", R.string.confirm);
        intent.putExtra("from", 10);
        startActivity(intent);
    }

    private void startSearch(String url) {
        String userid = null;
        String flag = null;
        String bookname = null;
        // Parameters are read by position, not by name: first userid, then flag, then bookname.
        // Only a query containing '&' is parsed. In ?userid=5&flag=2&bookname=Java%20Basics, the
        // decoded bookname is "Java Basics".
        if (url.contains("?")) {
            String str = url.split("\\?")[1];
            if (str.contains("&")) {
                String[] array = str.split("&");
                if (array.length > 0 && array[0].contains("=")) {
                    userid = array[0].split("=")[1];
                }
                if (array.length > 1 && array[1].contains("=")) {
                    flag = array[1].split("=")[1];
                }
                if (array.length > 2 && array[2].contains("=")) {
                    bookname = array[2].split("=")[1];
                }
            }
        }
        String utf8 = null;
        try {
            // If decoding fails, utf8 stays null and the search opens without a book name.
            utf8 = bookname == null ? null : URLDecoder.decode(bookname, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, AllBookListActivity.class);
        intent.putExtra("type", "1");
        intent.putExtra("flag", flag);
        intent.putExtra("userid", userid);
        intent.putExtra("bookname", utf8);
        startActivity(intent);
    }

    private void summitComment(long bookID, String content) {
        // Starts the loading state, which networkCallback ends with loadSuccess before it checks
        // the result.
        startLoad();
        // The user ID comes from the connection session, not from the intent extras.
        long userID = Connection.INSTANCE.session.userID;
        NetworkUtils networkUtils = new JAPNetworkUtils();
        networkUtils.setNetworkCallback(this);
        networkUtils.comment(userID, bookID, content);
    }

    @Override
    public void networkCallback(CommunicationData cd) {
        loadSuccess();
        ErrorCode1 ec = null;
        try {
            // Error 0 means the payload holds the result; 500 is a timeout, 501 a server error,
            // and any other code shows the no-data notice and returns.
            if (cd.error == 0) {
                ec = (ErrorCode1) cd.get();
            } else if (cd.error == 500) {
                ToastUtils.showShort(this, R.string.tip_network_overtime);
                return;
            } else if (cd.error == 501) {
                ToastUtils.showShort(this, R.string.tip_server_error);
                return;
            } else {
                ToastUtils.showShort(this, R.string.no_data);
                return;
            }
        } catch (Exception e) {
            // If get() or the cast throws, ec stays null and no message is shown.
            e.printStackTrace();
        }

        if (ec != null) {
            Launcher.INSTANCE.LOG(ec);
            if (ec.errCode == 0) {
                ToastUtils.showShort(this, "评论成功");
                // Runs the page's showComment script with the book ID so the list refreshes
                // without a reload, then clears the input and sets redirect so later loads scroll
                // to the bottom.
                webView.loadUrl("javascript: showComment(" + bookid + ")");
                comm_input.setText("");
                redirect = true;
            } else {
                ToastUtils.showShort(this, "评论失败");
            }
        }
    }
}
