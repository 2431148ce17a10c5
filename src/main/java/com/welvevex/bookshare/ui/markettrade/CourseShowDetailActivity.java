/*
 * Shows one course-show entry in a WebView and lets the user comment on it and share it. findViews
 * reads the show id from the intent and loads the detail page, and setListeners then wires the
 * comment box, the send button and the WebView client. The client handles links with the zhiliao
 * scheme in the app: a share link fetches share info and passes it to share, and a class link
 * opens the course detail screen. comment builds the request for a new comment, onComment handles
 * its result, and the redirect flag links a successful comment to the next page load.
 */
package com.welvevex.bookshare.ui.markettrade;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravo.BaseJsonRequest;
import com.jalravo.im.base.UserManager;
import com.jalravo.util.UriParse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.share.ShareModule;
import com.welvevex.bookshare.share.ShareUtils;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.view.CustomWebView;
import com.welvevex.bookshare.view.LoadingDialog;
import com.welvevex.bookshare.view.PhotoOriginPickWindow;
import com.selmetix.comment.CommentRequest;
import com.selmetix.customizedata.Launcher;
import com.selmetix.login.ErrorCode1;
import com.selmetix.ui.CommunicationData;

@SuppressWarnings("ALL")
public class CourseShowDetailActivity extends BaseActivity {


    /**
     * Activity tag handed to setActivityTag while the views are set up.
     */
    private String ACTIVITY_TAG = "001001010004";

    private CustomWebView webView;
    private String url;
    private EditText input;
    private TextView send;
    /**
     * Numeric form of the "showId" intent extra; it stays 0 when the extra is missing or blank,
     * and is used as the share target, the comment target and the id in the rebuilt page URL.
     */
    private long showId;
    /**
     * Set only after a successful comment, so that each later page load scrolls to the end of the
     * page, where the new comment was rendered.
     */
    private boolean redirect;
    /**
     * Prefix of the link placed in every share; share appends the show id, so id 42 gives
     * "...ShowWorkShow.do?showId=42".
     */
    private static final String WEIXIN_URI = "http://share.example/weixin/ShowWorkShow.do?showId=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_show_detail);
        findViews();
        setListeners();
    }

    /**
     * Must run before setListeners, which attaches listeners to the input, send and webView fields
     * bound here.
     */
    private void findViews() {
        String id = getIntent().getStringExtra("showId");
        if (id != null && id.trim().length() > 0) {
            // Long.parseLong throws NumberFormatException if the trimmed extra is not a plain
            // integer.
            showId = Long.parseLong(id.trim());
        }
        webView = (CustomWebView) findViewById(R.id.bookDetailWebView);
        input = (EditText) findViewById(R.id.input);
        send = (TextView) findViewById(R.id.tv_send);

        baseInitViews();
        back_btn.setImageResource(R.drawable.ic_common_arrow_back);
        setActivityTag(ACTIVITY_TAG);
        setBannerTitle(R.string.activityname_course_show_detail);
        // Built from the raw extra string, not from the parsed showId, together with the current
        // user id from UserManager.
        url = "http://203.0.113.11/workshow/showdetail.do?userId=" + UserManager.Instance().getUserId() + "&showId="
                + id;
        LogUtils.e("TAG", url);
        webView.loadUrl(url);
    }

    private Dialog dialog;

    /**
     * Wires the back button, the comment box and the send button, then configures the WebView: no
     * cache, JavaScript on, script-opened windows allowed, and a client that catches app-scheme
     * links.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setListeners() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Red send text means there is something to send; text of only spaces, such as "
                // ", trims to empty and turns it grey again.
                String chs = s.toString();
                if (chs != null && chs.trim().length() > 0) {
                    send.setTextColor(Color.rgb(255, 80, 96));
                } else {
                    send.setTextColor(Color.rgb(142, 142, 147));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks login through the Connection session here, and sends a user whose id is 0
                // to the login screen as soon as the box gains focus, with "from" set to 10.
                if (Connection.INSTANCE.session.userID == 0 && hasFocus) {
                    Intent intent = new Intent(CourseShowDetailActivity.this, LoginActivity.class);
                    intent.putExtra("from", 10);
                    startActivity(intent);
                }
            }
        });

        // A user id of 0 or less opens login; otherwise non-blank text is handed to comment
        // untrimmed, so "  hi " is sent with its spaces.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.Instance().getUserId() <= 0) {
                    Intent intent = new Intent(CourseShowDetailActivity.this, LoginActivity.class);
                    intent.putExtra("from", 10);
                    startActivity(intent);
                } else {
                    String chs = input.getText().toString();
                    if (chs.trim().length() > 0) {
                        comment(UserManager.Instance().getUserId(), showId, chs);
                    }
                }
            }
        };
        send.setOnClickListener(l);

        // 设置缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置与Js交互的权限
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置允许JS弹窗
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置WebViewClient，处理跳转在WebView内部not 外部app

        webView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {
            // Gives the client the detail page URL rebuilt from the parsed showId and the current
            // user id.
            @Override
            public String getUrl() {
                return "http://203.0.113.11/workshow/showdetail.do?userId=" + UserManager.Instance().getUserId()
                        + "&showId="
                        + showId;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A very large vertical offset, used to reach the bottom of the page after a
                // comment was posted.
                if (redirect) {
                    view.scrollTo(0, 100000000);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true at the end keeps the WebView from trying to load this app-scheme
                // link; the share info arrives in the listener below.
                if (url.startsWith("zhiliao://showshare.do")) {
                    dialog = LoadingDialog.showLoading(CourseShowDetailActivity.this);
                    CoursePublishRequest.requestShareInfo(showId, new BaseJsonRequest
                            .OnResponseListener<CoursePublishRequest.ShareResponse>() {
                        @Override
                        public void onResponse(CoursePublishRequest.ShareResponse shareResponse) {
                            // The loading dialog is closed before the result is checked, so it
                            // goes away on success and on failure alike.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            if (shareResponse != null && shareResponse.results != null) {
                                share(shareResponse.results, showId);
                            } else {
                                ToastUtils.show(CourseShowDetailActivity.this, R.string.tip_server_error, Toast
                                        .LENGTH_SHORT);
                            }
                        }
                    });
                } else if (url.startsWith("zhiliao://bookclass.do")) {
                    // The club id comes from the link's query; a null or blank value shows a parse
                    // error toast instead of opening the course detail screen.
                    String clubId = (String) UriParse.parse(url).get("clubId");
                    if (clubId != null && clubId.trim().length() != 0) {
                        Intent detail = new Intent(CourseShowDetailActivity.this, JAPCourseDetailActivity.class);
                        detail.putExtra("clubId", clubId);
                        startActivity(detail);
                    } else {
                        ToastUtils.showShort(CourseShowDetailActivity.this, R.string.uri_parse_err);
                    }

                } else {
                    // False hands every other URL back to the WebView to load normally.
                    return false;
                }

                return true;
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                String error = "errorCode=" + errorCode + "description=" + description
                        + "failingUrl=" + failingUrl;
                // The error code, description and failing URL are reported as one string before
                // the bundled 404 page replaces the content.
                AnalysisUtils.onReceivedError(error);
                view.loadUrl("file:///android_asset/html/404.html");
            }

        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PhotoOriginPickWindow turns the picker result into a file path for "one_course.jpg";
        // only a non-null path opens the publish screen with it.
        String path = PhotoOriginPickWindow.onActivityResult(CourseShowDetailActivity.this, "one_course.jpg",
                requestCode, resultCode, data);
        if (path != null) {
            Intent intent = new Intent(CourseShowDetailActivity.this,
                    JAPCoursePublishActivity.class);
            intent.putExtra("filePath", path);
            startActivity(intent);
        }
    }

    /**
     * Fills a CommentRequest with fixed type codes, the author, the show id as the text id and the
     * comment body, then wraps it in a CommunicationData and returns it without doing anything
     * else with it.
     */
    public CommunicationData comment(long userid, long textid, String txt) {
        CommentRequest cr = new CommentRequest();
        cr.appType = 3;
        cr.params.edittype = 1;
        cr.params.userid = userid;
        cr.params.textid = textid;
        cr.params.comment = txt;
        cr.params.commenttype = 2;

        return new CommunicationData(cr);
    }

    /**
     * Reads the result of a comment request; a result that is null, has a non-zero errCode or is
     * not an ErrorCode1 shows the failure toast.
     */
    public void onComment(CommunicationData communicationData) {
        ErrorCode1 ec = null;
        try {
            ec = (ErrorCode1) communicationData.get();
            if (ec != null && ec.errCode == 0) {
                Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
                // Asks the page's own script to show the comments for this show, for example
                // "javascript: showComment(42)".
                webView.loadUrl("javascript: showComment(" + showId + ")");
                redirect = true;
                // Clearing the box also greys the send text again through the TextWatcher.
                input.setText("");
            } else {
                Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
        }
        // Runs on every path, so ec is null when get threw before returning.
        Launcher.INSTANCE.LOG(ec);
    }

    /**
     * Fetches the share picture from the image host joined with picurl, then opens the share panel
     * with four entries that all carry the same title, text and link.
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
                ShareUtils.showShare(getApplicationContext(), weChat, weChatTimeLine, weibo, qq, null);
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
                ShareUtils.showShare(getApplicationContext(), weChat, weChatTimeLine, weibo, qq, null);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

    }


}
