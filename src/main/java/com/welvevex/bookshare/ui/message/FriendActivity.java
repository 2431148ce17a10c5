/*
 * Shows the signed-in user's friend list as a web page in a CustomWebView, with the user ID from
 * Connection.INSTANCE.session added as a query parameter. onCreate sets the content view, runs the
 * base view setup, then initViews and bindEvent in that order, so the banner and back button exist
 * before they are styled and wired. The page's custom-scheme links are caught in
 * shouldOverrideUrlLoading and turned into intents for MessageActivity, LoginActivity or
 * UserInfoActivity. Load errors are reported through AnalysisUtils and replaced by a bundled 404
 * page.
 */
package com.welvevex.bookshare.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.view.CustomWebView;

public class FriendActivity extends BaseActivity implements View.OnClickListener {

    private CustomWebView webView;
    /**
     * Base page address; initViews overwrites this field with the query string added, so it should
     * be built only once per instance.
     */
    private String url = "http://203.0.113.11/book/myfriend.do";
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend);
        baseInitViews();
        initViews();
        bindEvent();
    }
    
    private void initViews() {
        setBannerTitle(R.string.my_friend);
        back_btn.setImageResource(R.drawable.ic_common_arrow_back);
        webView = (CustomWebView) findViewById(R.id.friend_webview);
        // LOAD_NO_CACHE makes every load fetch a fresh copy of the friend list instead of a cached
        // page.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        url =  url+"?userid="+Connection.INSTANCE.session.userID;
        webView.loadUrl(url);
    }

    private void bindEvent() {
        back_btn.setOnClickListener(this);
        webView.setWebViewClientEx(new CustomWebView.WebViewClientEx(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Stays true for the three custom schemes, so the WebView never tries to load
                // those links itself.
                boolean flag = true;
                Log.e("shouldOverrideUrlLoading", url);
                if(url.startsWith("zhiliao://borrow.do")){
                    String[] values = url.split("[?]");
                    if(values.length>1){
                        values = values[1].split("=");
                        long chatId = Long.parseLong(values[1].split("&")[0]);
                        Intent intent = new Intent();
                        intent.setClass(FriendActivity.this, MessageActivity.class);
                        intent.putExtra("chatId", chatId);
                        startActivity(intent);
                    }
                }else if(url.startsWith("zhiliao://send.do")){
                    Intent login = new Intent(FriendActivity.this, LoginActivity.class);
                    login.putExtra("from", 0);
                    startActivity(login);
                    finish();
                }else if(url.startsWith("zhiliao://userinfo.do")){
                    String[] values = url.split("[?]");

                    if(values.length>1){
                        values = values[1].split("=");

                        // Parsed the same way as chatId above, but as an int; a link with no "?"
                        // opens nothing.
                        int userID = Integer.parseInt(values[1].split("&")[0]);
                        Intent intent = new Intent(FriendActivity.this, UserInfoActivity.class);
                        intent.putExtra("userID", userID);
                        startActivity(intent);
                    }
                }else{
                    // Any other link falls back to the CustomWebView client's default handling.
                    flag = super.shouldOverrideUrlLoading(view, url);
                }
                    
                return flag;
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                String errorMsg = "errorCode=" + errorCode +"description=" + description +"failingUrl=" + failingUrl;
                AnalysisUtils.onReceivedError(errorMsg);
                // Replaces the failed page with a local asset, so the user sees an error page
                // instead of the WebView's built-in one.
                view.loadUrl("file:///android_asset/html/404.html");
            }

            @Override
            public String getUrl() {
                // Rebuilds the address from the session on each call instead of reading the url
                // field.
                return "http://203.0.113.11/book/myfriend.do"+"?userid="+Connection.INSTANCE.session.userID;
            }
        });


    }


    @Override
    public void onClick(View v) {
        // Only the back button is handled; it closes the activity.
        switch (v.getId()) {
        case R.id.back_btn:
            finish();
            break;

        default:
            break;
        }
    }
}
