/*
 * Shows a pull-to-refresh WebView list of course shows: the user's own shows when the intent's
 * "from" is 2, otherwise the shows filtered by the "textId" extra. onCreate binds the views, wires
 * the listeners and only then loads the page, because setListeners is where webView is taken from
 * the pull-to-refresh wrapper. The same URL rule is rebuilt in onCreate, in the client's getUrl
 * and in loadWebView, which pull-down refresh and the reload link both call. Links with the
 * zhiliao scheme open the message screen or a show's detail screen, or fetch share info and pass
 * it to share. The title button opens a photo picker, whose result onActivityResult sends on to
 * the publish screen.
 */
package com.welvevex.bookshare.ui.markettrade;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalravo.BaseJsonRequest;
import com.jalravo.im.base.UserManager;
import com.king.photo.util.Bimp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.share.ShareModule;
import com.welvevex.bookshare.share.ShareUtils;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.pulltorefresh.PullToRefreshBase;
import com.welvevex.bookshare.ui.pulltorefresh.PullToRefreshWebView;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.util.UriParse;
import com.welvevex.bookshare.view.CustomWebView;
import com.welvevex.bookshare.view.LoadingDialog;
import com.welvevex.bookshare.view.PhotoOriginPickWindow;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CourseShowFilterActivity extends BaseActivity {
    /**
     * Holds the class's simple name, "CourseShowFilterActivity".
     */
    public static String FRAGMENT_TAG = CourseShowFilterActivity.class
            .getSimpleName();

    private ImageView backBtn;
    private Button tvActivityName;
    private CustomWebView webView;
    /**
     * The pull-to-refresh wrapper; webView is its inner refreshable view and is set only in
     * setListeners.
     */
    private PullToRefreshWebView mPullWebView;
    private String url;
    /**
     * Loading dialog for the share-info request; closed when the response arrives.
     */
    private Dialog dialog;
    private static final String WEIXIN_URI = "http://share.example/weixin/ShowWorkShow.do?showId=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_show);
        findViews();
        setListeners();
        // Read after setListeners, so the client's getUrl picks these values up when it runs, not
        // when it is created.
        textId = getIntent().getStringExtra("textId");
        from = getIntent().getIntExtra("from", 0);
        // 2 selects the user's own show list; any other value, including the default 0, selects
        // the list filtered by textId.
        if (from == 2) {

            url = "http://203.0.113.11/workshow/myshowlist.do?userId=" + UserManager.Instance().getUserId();
        } else {
            url = "http://203.0.113.11/workshow/showlist.do?userId=" + UserManager.Instance().getUserId() + "&textId=" + textId;
        }
        LogUtils.e("TAG", url);
        webView.loadUrl(url);
        // Fills the refresh header's label with the current time before any pull has happened.
        setLastUpdateTime();
    }

    private String textId;
    private int from;
    /**
     * Anchor view for the photo picker popup opened from the title button.
     */
    private View container;

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds the header and the pull-to-refresh view; the back button closes the activity with
     * finish().
     */
    private void findViews() {
        backBtn = (ImageView) findViewById(R.id.back_btn);
        tvActivityName = (Button) findViewById(R.id.activity_name);
        container = findViewById(R.id.rl_contianer);
        tvActivityName.setText(R.string.publish_courseshow);
        mPullWebView = (PullToRefreshWebView) findViewById(R.id.pull_webview);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sets up the photo picker button, pull-down refresh and the WebView client and progress
     * handling; webView is not usable until this runs.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setListeners() {
        tvActivityName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picked photo comes back through onActivityResult under the same
                // "one_course.jpg" name.
                PhotoOriginPickWindow.showPhotoPopup(CourseShowFilterActivity.this, "one_course.jpg", container);
            }
        });
        mPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<CustomWebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<CustomWebView> refreshView) {
                // Pull-down reloads the list URL; pull-up does nothing.
                loadWebView();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<CustomWebView> refreshView) {

            }
        });
        webView = mPullWebView.getRefreshableView();
        // 设置缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置与Js交互的权限
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置允许JS弹窗
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置WebViewClient，处理跳转在WebView内部not 外部app
        webView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {
            @Override
            public String getUrl() {
                // Rebuilds the list URL by the same rule as onCreate and also stores it in the url
                // field.
                if (from == 2) {
                    url = "http://203.0.113.11/workshow/myshowlist.do?userId=" + UserManager.Instance().getUserId();
                } else {
                    url = "http://203.0.113.11/workshow/showlist.do?userId=" + UserManager.Instance().getUserId() + "&textId=" + textId;
                }
                return url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Closing the refresh header and updating its time runs for every finished page,
                // whether it was loaded by a pull or not.
                mPullWebView.onPullDownRefreshComplete();
                setLastUpdateTime();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each handled link opens a screen or starts a request and returns true, so the
                // WebView does not try to load it.
                if (url.startsWith("zhiliao://newmsg.do")) {
                    Intent detail = new Intent(CourseShowFilterActivity.this, CourseShowMsgActivity.class);
                    startActivity(detail);
                } else if (url.startsWith("zhiliao://showdetail.do")) {
                    String idString = UriParse.parse(url).get("showId");
                    Intent detail = new Intent(CourseShowFilterActivity.this, JAPCourseShowDetailActivity.class);
                    // Passes the showId query value on as it is; it can be null if the link has no
                    // showId.
                    detail.putExtra("showId", idString);
                    startActivity(detail);
                } else if (url.startsWith("zhiliao://showshare.do")) {
                    String id = UriParse.parse(url).get("showId");
                    // A blank or missing id shows a parse error toast and skips the request;
                    // otherwise Long.parseLong needs the id to be plain digits.
                    if (id != null && id.trim().length() != 0) {
                        dialog = LoadingDialog.showLoading(CourseShowFilterActivity.this);
                        final long showId = Long.parseLong(id);
                        CoursePublishRequest.requestShareInfo(showId, new BaseJsonRequest.OnResponseListener<CoursePublishRequest.ShareResponse>() {
                            @Override
                            public void onResponse(CoursePublishRequest.ShareResponse shareResponse) {
                                // The dialog is closed before the result is checked, so it
                                // disappears on success and on failure alike.
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                if (shareResponse != null && shareResponse.results != null) {
                                    share(shareResponse.results, showId);
                                } else {
                                    ToastUtils.show(CourseShowFilterActivity.this, R.string.tip_server_error, Toast
                                            .LENGTH_SHORT);
                                }
                            }
                        });
                    } else {
                        ToastUtils.showShort(CourseShowFilterActivity.this, R.string.uri_parse_err);
                    }
                } else {
                    // Any other URL goes to the base client's own handling.
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // A failed load of the reload link is used to reload the list instead of showing
                // the error page.
                if (failingUrl.startsWith("zhiliao://reload.do")) {
                    loadWebView();
                } else {
                    // Other errors are reported as one string and the bundled 404 page is loaded.
                    String error = "errorCode=" + errorCode + "description=" + description
                            + "failingUrl=" + failingUrl;
                    AnalysisUtils.onReceivedError(error);
                    view.loadUrl("file:///android_asset/html/404.html");
                }
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Passes the progress on to the custom WebView and then to the base client.
                webView.onProgressChanged(newProgress);
                super.onProgressChanged(view, newProgress);
                ProgressBar progressBar = webView.getProgressBar();
                // For example, 40 shows the bar at 40, and 100 sets it full and then hides it
                // until the next load starts below 100.
                if (newProgress == 100) {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

        });
    }

    /**
     * Fetches the share picture from the image host joined with picurl and opens the share panel
     * with four entries sharing the same title, text and link; unlike the detail screen, the
     * activity itself is passed as the context.
     */
    public void share(final CoursePublishRequest.ShareInfo shareInfo, final long showId) {
        ImageLoader.getInstance().loadImage("http://203.0.113.16" + shareInfo.picurl, new ImageLoadingListener() {


            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String weixin_url = WEIXIN_URI + showId;
                ShareModule<String> weChat = new ShareModule<>(shareInfo.showtitle, null, null, shareInfo
                        .showcontent, null, weixin_url);
                ShareModule<String> weChatTimeLine = new ShareModule<>(shareInfo.showtitle, null, null, shareInfo
                        .showcontent, null, weixin_url);
                ShareModule<String> weibo = new ShareModule<>(shareInfo.showtitle, null, null, shareInfo
                        .showcontent, null, weixin_url);
                ShareModule<String> qq = new ShareModule<String>(shareInfo.showtitle, null, null, shareInfo
                        .showcontent, null, weixin_url);
                ShareUtils.showShare(CourseShowFilterActivity.this, weChat, weChatTimeLine, weibo, qq, null);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                String weixin_url = WEIXIN_URI + showId;
                ShareModule<Bitmap> weChat = new ShareModule<>(shareInfo.showtitle, null, null, shareInfo
                        .showcontent, loadedImage, weixin_url);
                ShareModule<Bitmap> weChatTimeLine = new ShareModule<>(shareInfo.showtitle, null, null, shareInfo
                        .showcontent, loadedImage, weixin_url);
                ShareModule<Bitmap> weibo = new ShareModule<>(shareInfo.showtitle, null, null, shareInfo
                        .showcontent, loadedImage, weixin_url);
                ShareModule<Bitmap> qq = new ShareModule<Bitmap>(shareInfo.showtitle, null, null, shareInfo
                        .showcontent, loadedImage, weixin_url);
                ShareUtils.showShare(CourseShowFilterActivity.this, weChat, weChatTimeLine, weibo, qq, null);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Turns the picker result into a file path for "one_course.jpg", or null when nothing was
        // picked.
        String path = PhotoOriginPickWindow.onActivityResult(
                CourseShowFilterActivity.this, "one_course.jpg",
                requestCode, resultCode, data);
        // The publish screen also opens when only bitmaps were chosen into Bimp.tempSelectBitmap;
        // in that case "filePath" is sent as null.
        if (path != null || Bimp.tempSelectBitmap.size() > 0) {
            Intent intent = new Intent(CourseShowFilterActivity.this,
                    JAPCoursePublishActivity.class);
            intent.putExtra("filePath", path);
            startActivity(intent);
        }

    }

    /**
     * Shared by pull-down refresh and the reload link; it rebuilds the URL from the current user
     * id, so a login change shows up on reload.
     */
    private void loadWebView() {
        if (from == 2) {
            url = "http://203.0.113.11/workshow/myshowlist.do?userId=" + UserManager.Instance().getUserId();
        } else {
            url = "http://203.0.113.11/workshow/showlist.do?userId=" + UserManager.Instance().getUserId() + "&textId=" + textId;
        }
        LogUtils.e("TAG", url);
        webView.loadUrl(url);
    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mPullWebView.setLastUpdatedLabel(text);
    }

    /**
     * A time of 0 gives an empty label; any other value is shown as month-day and hour:minute, two
     * digits each, in the device's default time zone.
     */
    private String formatDateTime(long time) {
        if (0 == time) {
            return "";
        }

        SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        return mDateFormat.format(new Date(time));
    }
}
