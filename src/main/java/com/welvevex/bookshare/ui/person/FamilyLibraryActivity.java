/*
 * Shows a personal library screen: a header with the user's avatar and name taken from stored
 * preferences, a row of shortcut buttons, and a web page of the user's collection whose
 * custom-scheme links open native screens. onCreate builds the views, wires listeners and the
 * JavaScript bridge, then fills the header. onResume rebuilds the page address with the current
 * user id and reloads it, so returning from login or another screen shows fresh content.
 * overrideUrlLoading maps page links to activities, passing query values as extras. onClick sends
 * users whose id is 0 to login before any shortcut that needs an account.
 */
package com.welvevex.bookshare.ui.person;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravo.im.base.UserManager;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.ui.home.AllBookListActivity;
import com.welvevex.bookshare.ui.markettrade.OnlineLoadingActivity;
import com.welvevex.bookshare.ui.message.BorrowBookActivity;
import com.welvevex.bookshare.ui.publish.PublishActivity;
import com.welvevex.bookshare.ui.publish.ScanInputFragment;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.ImageCacheUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.SPUtils;
import com.welvevex.bookshare.util.UriParse;
import com.welvevex.bookshare.view.CustomWebView;
import com.welvevex.bookshare.view.RoundImageView;

import java.util.HashMap;

public class FamilyLibraryActivity extends BaseActivity implements View.OnClickListener {

    private RoundImageView head;
    private TextView name;
    private RelativeLayout manager;
    private TextView my_book;
    private TextView borrowed_book;
    private TextView modify_address;
    private CustomWebView webView;
    /**
     * Refreshed in onCreate, onResume and the web client's getUrl; onClick compares it with 0 to
     * decide whether to show login instead of the requested screen.
     */
    private long userID;
    /**
     * The starting value has no userId query; onResume and getUrl replace it with one that carries
     * the current id before any load.
     */
    private String url = "http://203.0.113.10/homestore/collectionlist.do";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_library);
        userID = UserManager.Instance().getUserId();
        // Order matters: initViews assigns webView and the header views, and bindEvent and
        // initData then dereference them.
        baseInitViews();
        initViews();
        bindEvent();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page is reloaded on every resume with a freshly read id, so a login finished in
        // another screen takes effect on return.
        userID = UserManager.Instance().getUserId();
        url = "http://203.0.113.10/homestore/collectionlist.do?userId=" + userID;
        webView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        setBannerTitle(R.string.homestore_book);
        head = (RoundImageView) findViewById(R.id.head);
        name = (TextView) findViewById(R.id.name);
        manager = (RelativeLayout) findViewById(R.id.manager);
        my_book = (TextView) findViewById(R.id.my_book);
        borrowed_book = (TextView) findViewById(R.id.borrowed_book);
        modify_address = (TextView) findViewById(R.id.modify_address);
        webView = (CustomWebView) findViewById(R.id.webView);
        // 不使用缓存，重新加载页面
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // JavaScript must be on for the page's scripts, for the "control" bridge added in
        // bindEvent and for the javascript: call made in toastMessage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        // Link clicks go through overrideUrlLoading: returning true stops the WebView from loading
        // the custom-scheme link itself, and false lets ordinary links load in place.
        webView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.e("TAG", url);
                return overrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The parts are joined with no separators, e.g.
                // "errorCode=-2description=...failingUrl=...", reported through AnalysisUtils, and
                // then the bundled 404 page from the app assets replaces the failed page.
                String code = "errorCode=" + errorCode + "description=" + description
                        + "failingUrl=" + failingUrl;
                AnalysisUtils.onReceivedError(code);
                view.loadUrl("file:///android_asset/html/404.html");
            }

            @Override
            public String getUrl() {
                // Also overwrites the activity's url field; with id 42 the result ends in
                // "collectionlist.do?userId=42".
                userID = UserManager.Instance().getUserId();
                url = "http://203.0.113.10/homestore/collectionlist.do?userId=" + userID;
                return url;
            }
        });
        back_btn.setImageResource(R.drawable.ic_common_arrow_back);
    }

    private void bindEvent() {
        webViewScroolChangeListener();
        back_btn.setOnClickListener(this);
        // Page scripts reach JsInteration as the global object "control", e.g.
        // control.toastMessage("hi"); only methods marked @JavascriptInterface are callable.
        webView.addJavascriptInterface(new JsInteration(), "control");
        manager.setOnClickListener(this);
        my_book.setOnClickListener(this);
        borrowed_book.setOnClickListener(this);
        modify_address.setOnClickListener(this);
    }

    private void initData() {
        // An empty default is passed so a missing preference reads as an empty string; an empty
        // avatar URL falls back to the bundled head image, and any other URL is loaded through
        // ImageCacheUtils.
        String faceURL = ((String) SPUtils.get(this, "faceURL", "")).trim();
        String nickName = ((String) SPUtils.get(this, "nickName", "")).trim();
        if (faceURL.equals("")) {
            head.setImageResource(R.drawable.head_i);
        } else {
            ImageCacheUtils.Instance().displayImage(faceURL, head);
        }
        // The name falls back in order: nickname, then masked mobile number, then a tap-to-login
        // prompt. The click listener is attached only in that last case.
        if (nickName.equals("")) {
            String userPhone = (String) SPUtils.get(this, "mobile", "");
            if (userPhone.equals("")) {
                name.setText(R.string.click_to_login);
                name.setOnClickListener(this);
            } else {
                try {
                    // Keeps the first three and last three characters around five stars, e.g.
                    // "13812345678" becomes "138*****678"; a value shorter than three characters
                    // throws in substring and the catch leaves the name text as it was.
                    name.setText((userPhone.substring(0, 3) + "*****" + userPhone.substring(userPhone.length() - 3)));
                } catch (StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        } else {
            name.setText(nickName);
        }
    }

    /**
     * Checks the link's prefix against each custom command in turn. Each handled branch starts a
     * native screen and returns true; any other link returns false so the WebView loads it. In
     * detail.do, ctxdetail.do and more.do, query values are read by position rather than by key,
     * so the page must send parameters in the expected order.
     */
    protected boolean overrideUrlLoading(WebView view, String url) {
        if (url.startsWith("zhiliao://detail.do")) { //图书详情
            String bookid = null;
            String userid = null;
            String flag = null;
            String holdid = null;
            if (url.contains("?")) {
                String str = url.split("\\?")[1];
                if (str.contains("&")) {
                    String array[] = str.split("&");
                    if (array[0].contains("=")) {//书籍ID
                        bookid = array[0].split("=")[1];
                    }
                    if (array[1].contains("=")) {
                        userid = array[1].split("=")[1];
                    }
                    if (array.length > 2 && array[2].contains("=")) {
                        flag = array[2].split("=")[1];
                    }
                    if (array.length > 3) {
                        holdid = array[3].split("=")[1];
                    }
                }
            }
            Intent detail = new Intent(FamilyLibraryActivity.this,
                    DetailActivity.class);
            detail.putExtra("bookid", bookid);
            detail.putExtra("userid", userid);
            detail.putExtra("flag", flag);
            detail.putExtra("holdid", holdid);
            startActivity(detail);
        } else if (url.startsWith("zhiliao://borrow.do")) {///借书,跳转到借书详情页面

            String bowidstr = null;
            long bowid = 0;
            // Takes the text after the first "=" up to the next "&", e.g. "?bookId=12&x=1" gives
            // "12".
            if (url.contains("?")) {
                String array = url.split("\\?")[1];
                if (array.contains("=")) {//书籍ID
                    bowidstr = array.split("=")[1];
                    bowidstr = bowidstr.split("&")[0];
                }
            }
            try {
                // A missing value (null) or a non-numeric one makes parseLong throw
                // NumberFormatException, which is swallowed, so bowid stays 0.
                bowid = Long.parseLong(bowidstr);
            } catch (NumberFormatException e) {
            }

            Intent message = new Intent(FamilyLibraryActivity.this,
                    BorrowBookActivity.class);
            message.putExtra("msgType", 1);
            message.putExtra("bookId", bowid);
            startActivity(message);
        }else if (url.startsWith("zhiliao://ctxdetail.do")) {
            String txtID = null;
            String type = null;
            // Without a "?" the query is empty, and without an "&" neither value is read, so both
            // extras go as null.
            String str = url.contains("?") ? url.split("\\?")[1] : "";
            if (str.contains("&")) {
                String array[] = str.split("&");
                if (array[0].contains("=")) {
                    txtID = array[0].split("=")[1];
                }
                if (array.length > 1 && array[1].contains("=")) {//type
                    type = array[1].split("=")[1];
                }

            }
            Intent ctxIntent = new Intent(this, JAPCtxDetailActivity.class);
            ctxIntent.putExtra("txtID", txtID);
            ctxIntent.putExtra("type", type);
            startActivity(ctxIntent);
        } else if (url.startsWith("zhiliao://publish.do")) {
            Intent intent = new Intent(this, PublishActivity.class);
            intent.putExtra("from", 12);
            // This is a static field rather than an intent extra, so it is global state; nothing
            // in this activity sets it back.
            ScanInputFragment.IS_LIBRARY_PUBLISH = true;
            startActivity(intent);
        } else if (url.startsWith("zhiliao://managehomestore.do")) {
            Intent intent = new Intent(this, BookListMgrActivity.class);
            startActivity(intent);
        } else if (url.startsWith("zhiliao://login.do")) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("from", 10);
            startActivity(intent);
        } else if (url.startsWith("zhiliao://onlineguide.do")) {
            // Unlike the other branches, this one looks the parameter up by key; clubId becomes
            // the "textId" extra only when it is non-empty.
            HashMap<String, String> map = UriParse.parse(url);
            String clubId = map.get("clubId");
            Intent intent = new Intent(this, OnlineLoadingActivity.class);
            if (clubId != null && clubId.length() > 0)
                intent.putExtra("textId", clubId);
            startActivity(intent);
        } else if (url.startsWith("zhiliao://morereadonline.do")) {
            Intent intent = new Intent(this, OnlineReadingListActivity.class);
            startActivity(intent);
        } else if (url.startsWith("zhiliao://more.do")) {
            String type = null;
            String userid = null;
            String flag = null;
            if (url.contains("?")) {
                // Uses the same positional layout as detail.do: type, userid, then an optional
                // flag.
                String str = url.split("\\?")[1];
                if (str.contains("&")) {
                    String array[] = str.split("&");
                    if (array[0].contains("=")) {
                        type = array[0].split("=")[1];
                    }
                    if (array[1].contains("=")) {
                        userid = array[1].split("=")[1];
                    }
                    if (array.length > 2 && array[2].contains("=")) {
                        flag = array[2].split("=")[1];
                    }
                }
            }
            Intent booklist = new Intent(this, AllBookListActivity.class);
            booklist.putExtra("type", type);
            booklist.putExtra("userid", userid);
            booklist.putExtra("flag", flag);
            booklist.putExtra("from", 1);
            startActivity(booklist);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Every shortcut except back first checks for id 0 and breaks out after starting login.
        // The name view gets this listener only while it shows the login prompt. my_book and
        // borrowed_book open the same list screen with type "0" and "1".
        switch (view.getId()) {
            case R.id.name:
                if (userID == 0) {
                    startLoginActivity();
                }
                break;
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.manager:
                if (userID == 0) {
                    startLoginActivity();
                    break;
                }
                Intent intent = new Intent(this, BookListMgrActivity.class);
                startActivity(intent);
                break;
            case R.id.my_book:
                if (userID == 0) {
                    startLoginActivity();
                    break;
                }
                Intent hold = new Intent(this,BookListActivity.class);
                hold.putExtra("type","0");
                startActivity(hold);
                break;
            case R.id.borrowed_book:
                if (userID == 0) {
                    startLoginActivity();
                    break;
                }
                Intent borrow = new Intent(this,BookListActivity.class);
                borrow.putExtra("type","1");
                startActivity(borrow);
                break;
            case R.id.modify_address:
                if (userID == 0) {
                    startLoginActivity();
                    break;
                }
                startExchageAddressActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Passes "from" 0, while the page's login.do link passes 10, so LoginActivity can tell the two
     * entry points apart.
     */
    public void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("from", 0);
        startActivity(intent);
    }

    /**
     * Starts the JAP subclass of ExchangeAddressActivity, which adds the reply routing for
     * listpoi, with "from" 2.
     */
    public void startExchageAddressActivity() {
        Intent intent = new Intent(this, JAPExchangeAddressActivity.class);
        intent.putExtra("from", 2);
        startActivity(intent);
    }

    /**
     * Page content height is in CSS pixels, so it is multiplied by the scale before being compared
     * with the view height plus scroll offset. For example, content 1000 at scale 2 gives 2000,
     * and height 1200 plus scrollY 800 also gives 2000, which counts as the bottom; reaching it is
     * only logged.
     */
    private void webViewScroolChangeListener() {
        webView.setOnCustomScroolChangeListener(new CustomWebView.ScrollInterface() {
            @Override
            public void onSChanged(int l, int t, int oldl, int oldt) {
                // WebView的总高度
                float webViewContentHeight = webView.getContentHeight() * webView.getScale();
                // WebView的现在的高度
                float webViewCurrentHeight = (webView.getHeight() + webView.getScrollY());
                System.out.println("webViewContentHeight=" + webViewContentHeight);
                System.out.println("webViewCurrentHeight=" + webViewCurrentHeight);
                if ((webViewContentHeight - webViewCurrentHeight) == 0) {
                    System.out.println("WebView滑动到了底端");
                }
            }

        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The slide-out animation must be set right after the activity finishes so that it
        // replaces the default exit transition.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Instances are registered under the name "control". Bridge methods run on a WebView
     * background thread, which is why toastMessage switches to the UI thread before touching the
     * WebView or showing a Toast.
     */
    public class JsInteration {
        @JavascriptInterface
        public void onSumResult(int result) {

        }

        @JavascriptInterface
        public void toastMessage(final String message) {
            FamilyLibraryActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Calls the page's showFromHtml function before the toast is shown.
                    webView.loadUrl("javascript: showFromHtml()");
                    Toast.makeText(getApplicationContext(), message,
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
