package com.welvevex.bookshare.ui.home;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalravo.BaseJsonRequest;
import com.jalravo.util.UriParse;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.constant.Constants;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.ui.base.BaseFragment;
import com.welvevex.bookshare.ui.base.BaseFragmentActivity;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.ui.home.bd.ActAddressActivity;
import com.welvevex.bookshare.ui.home.bd.ActBooksActivity;
import com.welvevex.bookshare.ui.home.bd.ActCodeActivity;
import com.welvevex.bookshare.ui.home.bd.ActIntroActivity;
import com.welvevex.bookshare.ui.home.bd.ActListActivity;
import com.welvevex.bookshare.ui.home.bd.ActOnlineAddressActivity;
import com.welvevex.bookshare.ui.home.bd.ActSummaryActivity;
import com.welvevex.bookshare.ui.home.bd.ContestIntroActivity;
import com.welvevex.bookshare.ui.home.bd.ShopListActivity;
import com.welvevex.bookshare.ui.markettrade.CourseListActivity;
import com.welvevex.bookshare.ui.markettrade.JAPCourseDetailActivity;
import com.welvevex.bookshare.ui.person.CtxMoreActivity;
import com.welvevex.bookshare.ui.person.DetailActivity;
import com.welvevex.bookshare.ui.person.FamilyLibraryActivity;
import com.welvevex.bookshare.ui.person.JAPCtxDetailActivity;
import com.welvevex.bookshare.ui.person.JAPExchangeAddressActivity;
import com.welvevex.bookshare.ui.publish.PublishActivity;
import com.welvevex.bookshare.ui.pulltorefresh.PullToRefreshBase;
import com.welvevex.bookshare.ui.pulltorefresh.PullToRefreshWebView;
import com.welvevex.bookshare.ui.secondhand.secondHandListActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.CustomDialog;
import com.welvevex.bookshare.util.JAPNetworkUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.NetworkRequest;
import com.welvevex.bookshare.util.NetworkUtils;
import com.welvevex.bookshare.util.SPUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.view.CustomWebView;
import com.selmetix.act.GameAddrData;
import com.selmetix.act.NextAct;
import com.selmetix.customizedata.Launcher;
import com.selmetix.ui.CommunicationData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 首页fragment
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,NetworkUtils.NetworkCallbackInterface {

    public static String FRAGMENT_TAG = HomeFragment.class.getSimpleName();

    private FragmentActivity mContext;
    private ImageView banner_title;
    private ImageView banner_right_img_btn;

    private PullToRefreshWebView mPullWebView;
    private CustomWebView webView;
    /**
     * Used as the page id for AnalysisUtils page start and end, and, with "001" or "002" appended,
     * as event ids for the more.do and secondhand.do links.
     */
    private String ACTIVITY_TAG = "001001007001";
    /**
     * Base page address; loadWebView appends the userid, sessionid and grades query parameters to
     * it.
     */
    private String url = "http://203.0.113.10/book/homepage.do";

    /**
     * Serves both as the action the receiver's IntentFilter matches and as the string onReceive
     * compares, so sending an Intent with this action reloads the home page.
     */
    public static String noticeRefresh = "noticeRefresh";
    public static int ForceRefresh = 0;//强制刷新首页

    private BroadcastReceiver br;

    /**
     * Written by the act.do link branch and read later by networkCallback, because the
     * asynchronous step result does not carry the activity id that was sent; the bdact.do branch
     * uses its own local variable and leaves this field unchanged.
     */
    private long actID;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, null);
        Log.v("TAG", "home");
        // The host activity is kept for registering the receiver, building intents and showing
        // toasts, and later code casts it to BaseFragmentActivity, so the host must be one.
        mContext = getActivity();
        mPullWebView = (PullToRefreshWebView) v.findViewById(R.id.pull_webview);
        //获取标题,搜索按钮
        banner_title = (ImageView) v.findViewById(R.id.banner_title);
        banner_right_img_btn = (ImageView) v.findViewById(R.id.banner_right_img_btn);
        banner_right_img_btn.setOnClickListener(this);
        //设置标题和按钮背景
        banner_title.setImageResource(R.drawable.zhiliao);
        banner_right_img_btn.setImageResource(R.drawable.ic_common_search_press);
        //下拉刷新监听
        mPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<CustomWebView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<CustomWebView> refreshView) {
                // A pull-down rebuilds the full address from the current session instead of
                // reusing the loaded URL, so a login or grade change made since the last load
                // takes effect.
                loadWebView();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<CustomWebView> refreshView) {

            }
        });
        //获取webview
        webView = mPullWebView.getRefreshableView();
        // 设置javaScript可用
        webView.getSettings().setJavaScriptEnabled(true);
        // 禁用缩放控件
        webView.getSettings().setBuiltInZoomControls(false);

        //不使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // remove a body background image等同于把背景透明
        webView.setBackgroundColor(Color.parseColor("#00000000"));
        //webview的滚动监听
        webViewScroolChangeListener();
        //设置首页强制刷新(强制刷新还未使用)
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(noticeRefresh);
        // Registers the reload receiver before the first load. Any receiver this fragment already
        // holds is unregistered first, so creating the view again does not stack receivers.
        noticeRefresh();
        //加载首页
        loadWebView();
        //设置更新日期
        setLastUpdateTime();
        //监听webView的加载进度
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.d(TAG,newProgress+"==="+view.getProgress() +
                        ":onProgressChanged URL"+view.getUrl());
                //获取显示进度条的progressBar
                ProgressBar progressBar = webView.getProgressBar();
                // At 100 the page is complete: the saved scroll position is restored and the bar
                // is hidden. Below 100 the bar is shown again if hidden, so a later reload brings
                // it back.
                if (newProgress == 100) {
                    Log.e(TAG, "当前页面加载到100:>>>>>>>>onProgressChanged URL"+view.getUrl());
                    //跳转到上次结束的地方
                    if(view != null){
                        // Scrolls to Constants.scrolly, which the scroll listener keeps up to
                        // date.
                        goFixedPositioin(view);
                    }
                    //设置进度条进度
                    progressBar.setProgress(newProgress);
                    //隐藏进度条
                    progressBar.setVisibility(View.GONE);
                }else{
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        //监听页面用于跳转
        webView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {
            @SuppressWarnings("unused")
            @SuppressLint("ShowToast")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.e(mContext.getClass().getName(), url);
                // Parameters are taken with split(...)[1], so a pair without a value such as
                // "type=" splits to a single element and throws ArrayIndexOutOfBoundsException.
                // The catch below turns that into a uri_parse_err toast and still consumes the
                // URL.
                try {
                    //点击一级分类跳到全部图书列表
                    if(url.startsWith("zhiliao://more.do")){
                        // Event id is ACTIVITY_TAG followed by "001".
                        AnalysisUtils.onEvent(mContext, ACTIVITY_TAG+"001");
                        String sessionid = null;
                        String category = null;
                        String skip = null;
                        // Values are read by position, not by name: first pair is the category,
                        // second the session id, third the skip flag. For
                        // "more.do?type=3&sid=7&skip=1" they are "3", "7" and "1". With one
                        // parameter and no '&', nothing is read and all three extras stay null.
                        if (url.contains("?")) {
                            String urls = url.split("\\?")[1];
                            if (urls.contains("&")) {
                                String[] split = urls.split("&");
                                if(split[0].contains("=")){
                                    category = split[0].split("=")[1];
                                }
                                if(split.length>1&&split[1].contains("=")){
                                    sessionid = split[1].split("=")[1];
                                }
                                if(split.length>2&&split[2].contains("=")){
                                    skip = split[2].split("=")[1];
                                }
                            }
                        }
                        // Opened with from=1; the title-bar search button opens the same screen
                        // with from=0.
                        Intent booklist = new Intent(mContext,AllBookListActivity.class);
                        booklist.putExtra("type", category);
                        booklist.putExtra("userid",sessionid);
                        booklist.putExtra("flag",skip);
                        booklist.putExtra("from",1);
                        startActivity(booklist);
                    }else if(url.startsWith("zhiliao://hotav.do")){//点击hot
                        showHotDialog();
                    }else if(url.startsWith("zhiliao://apphelp.do")){//点击程序帮助
                        startActivity(new Intent(mContext,AppHelpActivity.class));
                    }else if(url.startsWith("zhiliao://detail.do")){//点击具体某一本书
                        String bookid = null;
                        String userid = null;
                        String flag = null;
                        String holdid = null;
                        if (url.contains("?")) {
                            String urls = url.split("\\?")[1];
                            if (urls.contains("&")) {
                                String[] split = urls.split("&");
                                if(split[0].contains("=")){
                                    bookid = split[0].split("=")[1];
                                }
                                if(split.length>1&&split[1].contains("=")){
                                    userid = split[1].split("=")[1];
                                }
                                if(split.length>2&&split[2].contains("=")){
                                    flag = split[2].split("=")[1];
                                }
                                if(split.length>3&&split[3].contains("=")){
                                    // The -1 limit keeps trailing empty strings, so "holdid="
                                    // yields an empty string instead of throwing. The first three
                                    // slots use the plain split and would throw on an empty value.
                                    holdid = split[3].split("=", -1)[1];
                                }
                            }
                        }
                        Intent detail = new Intent(mContext,DetailActivity.class);
                        detail.putExtra("bookid", bookid);
                        detail.putExtra("userid", userid);
                        detail.putExtra("flag",flag);
                        detail.putExtra("holdid",holdid);
                        startActivity(detail);
                    }else if(url.startsWith("zhiliao://borrowaddress.do")){//点击借书地址
                        Intent intent = new Intent(mContext,JAPExchangeAddressActivity.class);
                        // Same target and from value as the confirm button of the hot dialog.
                        intent.putExtra("from", 5);
                        startActivity(intent);
                    }else if(url.startsWith("zhiliao://send.do")){//点击我要打包
                        // Starts the login screen with from=0 whatever the current login state.
                        Intent intent = new Intent(mContext,LoginActivity.class);
                        intent.putExtra("from", 0);
                        startActivity(intent);
                    }else if(url.startsWith("zhiliao://publish.do")){//打包捐图书
                        Intent intent = new Intent(mContext,PublishActivity.class);
                        intent.putExtra("from", 0);
                        startActivity(intent);
                    }else if(url.startsWith("zhiliao://search.do")){//点击搜索
                        Intent intent = new Intent(mContext,HomeSearchActivity1.class);
                        intent.putExtra("type", "1");
                        intent.putExtra("flag","3");
                        // Appending "" passes the numeric user id as a String extra, matching the
                        // type the search button sends.
                        intent.putExtra("userid",Connection.INSTANCE.session.userID+"");
                        startActivity(intent);
                    }else if(url.startsWith("zhiliao://bdact.do")){
                        String actIDStr = null;
                        if (url.contains("?")) {
                            String urls = url.split("\\?")[1];
                            if (urls.contains("=")) {
                                // Takes the text between the first and second '=', so
                                // "bdact.do?id=12" gives "12".
                                actIDStr = urls.split("=")[1];
                            }
                        }
                        long actID;
                        try {
                            // Long.parseLong throws NumberFormatException for both null and
                            // non-numeric text, so a missing or bad id becomes 0 here instead of
                            // failing.
                            actID = Long.parseLong(actIDStr);
                        } catch (NumberFormatException e) {
                            actID = 0;
                        }
                        // A user id of 0 counts as not logged in. A dialog offers login and
                        // carries the activity id along.
                        if(Connection.INSTANCE.session.userID == 0){
                            showBDDialog(actID);
                        }else{
                            Context context = mContext;
                            // The stored have_published flag, false when never set, decides
                            // whether the user goes straight to the activity's address screen or
                            // to the info screen first.
                            boolean have_published = (Boolean) SPUtils.get(context, "have_published", false);
                            if(have_published){//如果发布过图书直接进入活动
                                Intent intent = new Intent(context,JAPSchoolAddressActivity.class);
                                intent.putExtra("actID", actID);
                                context.startActivity(intent);
                            }else{//如果没有发布过,现发布再进入活动
                                Intent intent = new Intent(context,ActInfoActivity.class);
                                intent.putExtra("actID", actID);
                                context.startActivity(intent);
                            }
                        }
                    }else if(url.startsWith("zhiliao://act.do")){//所有活动类型,参与方式根据下一步步骤而定
                        // Accepts either two positional pairs (activity id, then step) or a single
                        // pair holding only the id, in which case the step stays 0.
                        String actIDStr = null;
                        String stepStr = null;
                        if (url.contains("?")) {
                            String urls = url.split("\\?")[1];
                            if (urls.contains("&")) {
                                String[] split = urls.split("&");
                                if(split.length>0&&split[0].contains("=")){
                                    actIDStr = split[0].split("=")[1];
                                }
                                if(split.length>1&&split[1].contains("=")){
                                    stepStr = split[1].split("=")[1];
                                }
                            }else if (urls.contains("=")) {
                                actIDStr = urls.split("=")[1];
                            }
                        }

                        // A parse failure in either value resets both to 0. For
                        // "act.do?id=9&step=x" the id parses to 9, then Integer.parseInt("x")
                        // throws, both become 0, and getNextStep rejects the 0 id with an "invalid
                        // id" toast.
                        int actStep = 0;
                        try {
                            // Writes the field, not a local, because networkCallback needs this id
                            // when the server answers.
                            actID = Long.parseLong(actIDStr);
                            if(stepStr != null){
                                actStep = Integer.parseInt(stepStr);
                            }
                        } catch (NumberFormatException e) {
                            actID = 0;
                            actStep = 0;
                        }
                        getNextStep(actID, actStep);
                    }else if(url.startsWith("zhiliao://ctxdetail.do")){//点击"干货"和"一点诊"
                        // Unlike the positional branches, this link is read by parameter name, so
                        // order does not matter. An absent key comes back null from the HashMap
                        // and is passed on as a null extra.
                        HashMap<String, String> map = UriParse.parse(url);
                        String txtID = map.get("txtID");
                        String type = map.get("type");

                        Intent ctxIntent = new Intent(mContext,JAPCtxDetailActivity.class);
                        ctxIntent.putExtra("txtID", txtID);
                        ctxIntent.putExtra("type", type);
                        mContext.startActivity(ctxIntent);
                    }else if(url.startsWith("zhiliao://ctxmore.do")){//来照片

                        String type = null;
                        if(url.contains("?")){
                            String urls[] = url.split("\\?");
                            if(urls[1].contains("=")){
                                // Takes the value of the first (and expected only) query pair as
                                // the content type.
                                type = urls[1].split("=")[1];
                            }
                        }
                        Intent ctxIntent = new Intent(mContext,CtxMoreActivity.class);
                        ctxIntent.putExtra("type", type);
                        mContext.startActivity(ctxIntent);
                    }else if(url.startsWith("zhiliao://activities.do")){//活动全列表
                        Intent intent = new Intent(mContext,ActListActivity.class);
                        mContext.startActivity(intent);
                    }else if(url.startsWith("zhiliao://secondhand.do")){//二手市场
                        // Event id is ACTIVITY_TAG followed by "002".
                        AnalysisUtils.onEvent(mContext, ACTIVITY_TAG+"002");
                        Intent intent = new Intent(mContext,secondHandListActivity.class);
                        intent.putExtra("type", 1);
                        mContext.startActivity(intent);
                    }else if(url.startsWith("zhiliao://bookclub.do")){//首页进入课程顾问
                        Intent detail = new Intent(mContext,CourseListActivity.class);
                        startActivity(detail);
                    }else if(url.startsWith("zhiliao://bookclass.do")){//首页点击课程跳课程详情
                        HashMap<String, String> map = UriParse.parse(url);//解析URL
                        String clubId = map.get("clubId");
                        // A club id that is null, blank or the literal text "null" is rejected
                        // with a toast. Returning here consumes the URL but skips the slide
                        // transition below, since no screen opens.
                        if(clubId == null || clubId.trim().length() == 0 || "null".equals(clubId)){
                            ToastUtils.showShort(mContext, R.string.uri_parse_err);
                            return true;
                        }else{
                            Intent detail = new Intent(mContext,JAPCourseDetailActivity.class);
                            detail.putExtra("clubId",clubId);
                            startActivity(detail);
                        }
                    }else if(url.startsWith("zhiliao://match.do")){//首页闻道杯介绍
                        Intent i = new Intent(mContext,ContestIntroActivity.class);
                        startActivity(i);
                    }else if(url.startsWith("zhiliao://workshow.do")){//我的晒书
                        // Switches the main activity to tab index 1 instead of starting a new
                        // screen. The slide transition below still runs.
                        MainActivity.Instance().chooseTab(1);
                    }else if(url.startsWith("zhiliao://homestore.do")){//家庭书库
                        Intent intent = new Intent(mContext, FamilyLibraryActivity.class);
                        startActivity(intent);
                    }else if(url.startsWith("zhiliao://login.do")){//首页点击程序登录按钮
                        startLoginActivity();
                    }else if(url.startsWith("zhiliao://checkin.do")){//点击程序签到按钮跳到签到页面
                        // Check-in needs a logged-in user: an id of 0 goes to login, otherwise the
                        // server is asked whether today's check-in is done.
                        if(Connection.INSTANCE.session.userID == 0){
                            startLoginActivity();
                        }else{
                            searchCheckIn();
                        }
                    }else if(url.startsWith("zhiliao://shopstore.do")){//点击书店ICON跳转到书店列表
                        Intent i = new Intent(mContext,ShopListActivity.class);
                        startActivity(i);
                    }else{
                        // Any URL that is not a known zhiliao link goes to the default handling,
                        // and its result is returned directly, skipping the transition.
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort(mContext, R.string.uri_parse_err);
                }
                // Applied through the MainActivity instance after each handled link, including
                // branches that only show a dialog or switch tabs.
                MainActivity.Instance().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                return true;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
                // A failure on a reload.do link reloads the home page. Any other failure is
                // reported to AnalysisUtils with code, description and URL, and the bundled 404
                // page from the app's assets is shown.
                if (failingUrl.startsWith("zhiliao://reload.do")) {
                    loadWebView();
                } else {
                    String errorStr = "errorCode=" + errorCode + "description=" + description + "failingUrl=" + failingUrl;
                    AnalysisUtils.onReceivedError(errorStr);
                    view.loadUrl("file:///android_asset/html/404.html");
                }
            }
            @Override
            public String getUrl() {
                // Builds the same address as loadWebView: base page plus userid, sessionid and
                // grades, with 5001 when no grade is stored.
                String url = "http://203.0.113.10/book/homepage.do"+"?userid="+Connection.INSTANCE.session.userID+"&sessionid="+
                        Connection.INSTANCE.session.sessionID+"&grades="+(Integer) SPUtils.get(mContext, "childGrade", 5001);
                return url;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                //刷新完成,如果不调用这个方法下来没有自动返回
                mPullWebView.onPullDownRefreshComplete();
                //设置更新时间
                setLastUpdateTime();
            }
        });

        return v;
    }


    /**
     * Only the title-bar search button is handled. It opens the book list with type "1", flag "3",
     * the user id as text and from=0, then plays the open animation on the host activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击搜索按钮
            case R.id.banner_right_img_btn:
                Intent search = new Intent(mContext,AllBookListActivity.class);
                search.putExtra("type", "1");
                search.putExtra("flag","3");
                search.putExtra("userid",Connection.INSTANCE.session.userID+"");
                search.putExtra("from", 0);
                startActivity(search);
                mContext.overridePendingTransition(R.anim.open_enter,R.anim.open_exit);
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // Paired with onPause so AnalysisUtils sees a page start and end under the same
        // ACTIVITY_TAG each time the fragment becomes visible or hidden.
        super.onResume();
        LogUtils.e("TAG_HOME", "on_resume");
        AnalysisUtils.onPageStart(ACTIVITY_TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalysisUtils.onPageEnd(ACTIVITY_TAG);
    }

    @Override
    public void onDestroy() {
        // Removes the receiver that noticeRefresh registered on the same activity before the
        // fragment goes away.
        mContext.unregisterReceiver(br);
        super.onDestroy();
    }

    /**
     * 显示提示框
     */
    private void showPromptDialog(int id){
        // One-button dialog with the given message; whatever the chosen type, it only dismisses.
        final Context context = mContext;
        final CustomDialog dialog = new CustomDialog(context, context.getString(id),
                context.getString(R.string.confirm));
        dialog.setChooseDialogInterfaceMsg(new CustomDialog.ChooseDialogInterfaceMsg() {
            @Override
            public void chooseType(int type) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 点击hot跳转到地址页对话框
     */
    private void showHotDialog() {
        // Whatever button is chosen, the user goes to the exchange address screen with from=5 and
        // the dialog closes.
        final Context context = mContext;
        final CustomDialog dialog = new CustomDialog(context, context.getString(R.string.need_address_prompt),
                context.getString(R.string.need_address_confirm));
        dialog.setChooseDialogInterfaceMsg(new CustomDialog.ChooseDialogInterfaceMsg() {
            @Override
            public void chooseType(int type) {
                Intent intent = new Intent(context,JAPExchangeAddressActivity.class);
                intent.putExtra("from", 5);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 未登录,点击参与活动对话框
     */
    private void showBDDialog(final long actID) {
        // Two-button dialog: type 0 only dismisses; type 1 opens login with from=5 and the
        // activity id; other types leave the dialog open.
        final Context context = mContext;
        final CustomDialog dialog = new CustomDialog(context, context.getString(R.string.need_login_prompt),
                context.getString(R.string.need_login_negative), context.getString(R.string.need_login_positive));
        dialog.setChooseDialogInterfaceMsg(new CustomDialog.ChooseDialogInterfaceMsg() {
            @Override
            public void chooseType(int type) {
                switch (type) {
                    case 0:
                        dialog.dismiss();
                        break;
                    case 1:
                        Intent intent = new Intent(context,LoginActivity.class);
                        intent.putExtra("from", 5);
                        intent.putExtra("actID", actID);
                        context.startActivity(intent);
                        dialog.dismiss();
                        break;

                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * 跳到固定位置
     * @param view
     */
    private void goFixedPositioin(final View view) {
        // Posting defers the scroll to a later message on the calling thread's looper, so it runs
        // after the progress callback that triggered it has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                LogUtils.e("====webViewHeight====", ""+Constants.scrolly);
                view.scrollTo(0, Constants.scrolly);
            }
        });
    }

    /**
     * webView的滚动监听
     */
    private void webViewScroolChangeListener() {
        //webView滚动自定义监听
        webView.setOnCustomScroolChangeListener(new CustomWebView.ScrollInterface() {  
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)  
            @Override  
            public void onSChanged(int l, int t, int oldl, int oldt) {  
                // While a load is in progress the WebView can sit at the top. A positive Y, or any
                // Y once progress is 100, is saved to the shared Constants.scrolly. A zero Y
                // during loading is pushed back to the saved value on API levels above 14.
                LogUtils.e("TAGHOME", "webViewScrollY="+webView.getScrollY());
                if(webView.getScrollY() > 0 || webView.getProgress() == 100) {
                    Constants.scrolly = webView.getScrollY();
                }else{
                    //API 14以上直接调用滚动到指定位置
                    if (Build.VERSION.SDK_INT>14) {
                        // Example: the user is at 800, pulls to refresh, and the new page starts
                        // at 0 with progress below 100, so Y is set back to 800. After loading
                        // completes, even a scroll to 0 is saved.
                        webView.setScrollY(Constants.scrolly);
                    }
                }
            }
        });
    }

    /**
     * 接收广播
     */
    private void noticeRefresh() {
        // Matches only the noticeRefresh action, which onReceive checks again before reloading.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(noticeRefresh);
        if (br != null) {
            mContext.unregisterReceiver(br);
        }
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(noticeRefresh)) {
                    loadWebView();
                }
            }
        };
        mContext.registerReceiver(br, intentFilter);
    }

    private void getNextStep(long actID, int actStep){
        ((BaseFragmentActivity)mContext).startLoad();

        long userID = Connection.INSTANCE.session.userID;
        // An id of 0, which is what a parse failure produces, or a negative id never reaches the
        // server.
        if(actID>0){
            NetworkUtils networkUtils = new JAPNetworkUtils();
            networkUtils.setNetworkCallback(this);
            // This fragment is the callback target, so the answer arrives in networkCallback and
            // is matched with the actID field, not with this parameter.
            networkUtils.nextStep(userID, actID, actStep, null, 0, null);
        }else{
            ((BaseFragmentActivity)mContext).loadSuccess();
            Toast.makeText(mContext, "invalid id", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void networkCallback(CommunicationData cd) {
        // The loading indicator ends first so it closes on every outcome, including the early
        // returns.
        Context context = mContext;
        ((BaseFragmentActivity)context).loadSuccess();
        NextAct lb = null;
        try {
            // Transport errors are mapped to toasts: 500 to timeout, 501 to server error, any
            // other non-zero code to no data.
            if (cd.error != 0) {//网络原因导致请求失败，根据错误返回码执行相应操作
                if(cd.error == 500){//-----------time out
                    ToastUtils.showShort(context, R.string.tip_network_overtime);
                }else if(cd.error == 501){//-----------server error
                    ToastUtils.showShort(context, R.string.tip_server_error);
                }else{
                    ToastUtils.showShort(context, R.string.no_data);
                }
                return;
            } else {
                lb = (NextAct) cd.get();
                if (lb == null) {
                    ToastUtils.showShort(context, R.string.commit_failed);
                    return;
                }
                // Only a zero errCode with results present counts as success. A positive nextstep
                // opens the step screen. Zero and -1 to -3 each have their own message, and any
                // other value gets the unknown-error toast.
                if (lb != null && lb.errCode == 0 && lb.results != null) {
                    int nextStep = lb.results.nextstep;
                    if(nextStep > 0){
                        //取到下一步地址数据,根据nextstep跳转到相应界面完成下一步操作
                        GameAddrData addrData = lb.results.addrdata;
                        // Passes the actID field written by the act.do link, together with the
                        // step and address data from the server.
                        goNextStep(actID, nextStep, addrData);
                    } else {//根据nextstep提示用户相应错误信息
                        switch (nextStep) {
                            case 0:
                                ToastUtils.showShort(context, R.string.act_re_join);
                                break;
                            case -1:
                                ToastUtils.showShort(context, R.string.act_reach_max);
                                break;
                            case -2:
                                ToastUtils.showShort(context, R.string.act_not_start);
                                break;
                            case -3:
                                ToastUtils.showShort(context, R.string.act_finished);
                                break;

                            default:
                                ToastUtils.showShort(context, R.string.act_unkonw_error);
                                break;
                        }
                    }
                } else {
                    ToastUtils.showShort(context, R.string.act_unkonw_error);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(context, R.string.act_unkonw_error);
        }
        // Reached on every path except the two early returns above, so a transport error or empty
        // result is not passed to this log.
        Launcher.INSTANCE.LOG(lb);
    }

    /** 根据步骤跳转到相应界面 **/
    private void goNextStep(long actID, int nextStep, GameAddrData addrData) {
        Class<?> targetClass = null;
        // Maps server steps to screens: 1 books, 2 code, 3 address, 4 info, 99 summary, 88 intro.
        // For step 3 an address type of 0, or no address data at all, picks the online address
        // screen.
        switch (nextStep) {
            case 1:
                targetClass = ActBooksActivity.class;
                break;
            case 2:
                targetClass = ActCodeActivity.class;
                break;
            case 3:
                int actType = 0;
                if(addrData != null){
                    actType = addrData.addrtype;
                }
                if(actType == 0){//虚拟地址
                    targetClass = ActOnlineAddressActivity.class;
                }else{
                    targetClass = ActAddressActivity.class;
                }
                break;
            case 4:
                targetClass = ActInfoActivity.class;
                break;
            case 99:
                targetClass = ActSummaryActivity.class;
                break;
            case 88:
                targetClass = ActIntroActivity.class;
                break;

            default:
                break;
        }
        // Each target gets the same extras: the activity id, the step number and the server's
        // address data, which may be null, as a Parcelable under "actData".
        Intent intent = new Intent(mContext, targetClass);
        intent.putExtra("actID", actID);//BD
        intent.putExtra("actStep", nextStep);//BD
        Bundle bundle = new Bundle();
        bundle.putParcelable("actData", addrData);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * 加载webView
     */
    private void loadWebView() {
        // With user id 12, session id "abc" and no stored grade, the result is the base url
        // followed by "?userid=12&sessionid=abc&grades=5001".
        String homeUrl = url+"?userid="+Connection.INSTANCE.session.userID+
                "&sessionid="+Connection.INSTANCE.session.sessionID+
                "&grades="+(Integer) SPUtils.get(mContext, "childGrade", 5001);
        // 只记录不含sessionid的地址
        LogUtils.e("TAGHOME", url);
        webView.loadUrl(homeUrl);
    }

    /**
     * 跳登录界面
     */
    private void startLoginActivity() {
        // from=10 is used for both the login.do link and the check-in link when the user is logged
        // out.
        Intent intent = new Intent(mContext,LoginActivity.class);
        intent.putExtra("from", 10);
        startActivity(intent);
    }

    /**
     *
     * @Title: searchCheckIn;
     * @Description:查询是否签到;
     */
    private void searchCheckIn() {
        ((BaseFragmentActivity)mContext).startLoad();
        // Shows the loading indicator, then asks the server for this user's check-in state. The
        // response ends the indicator before any other check.
        NetworkRequest.RequestSearchCheckIn params = new NetworkRequest.RequestSearchCheckIn();
        params.userid = Connection.INSTANCE.session.userID;
        NetworkRequest.SearchCheckInRequest(params, new BaseJsonRequest.OnResponseListener<NetworkRequest.SearchCheckInResponse>() {

            @Override
            public void onResponse(NetworkRequest.SearchCheckInResponse arg0) {
                ((BaseFragmentActivity)mContext).loadSuccess();
                // A missing response or a non-zero errCode gives request_failed and stops before
                // results is read.
                if (arg0 == null || arg0.errCode != 0) {
                    ToastUtils.showShort(mContext, R.string.request_failed);
                    return;
                }
                String ifCheckIn = arg0.results.ifcheckin;
                // Upper-casing makes "y" and "Y" both mean already checked in, which only shows a
                // prompt. Any other value opens the sign-in screen with the count of check-ins so
                // far.
                if(ifCheckIn.toUpperCase().equals("Y")){
                    showPromptDialog(R.string.sign_in_prompt);
                }else{//没有签到
                    Intent intent = new Intent(mContext,SignInActivity.class);
                    intent.putExtra("days", arg0.results.checkintimes);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Called once when the view is created and again after each page finish, so the pull header
     * shows when content was last refreshed.
     */
    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mPullWebView.setLastUpdatedLabel(text);
    }
    private String formatDateTime(long time) {
        String text;

        // A time of 0 gives an empty label. Any other time is formatted as two-digit month and day
        // followed by 24-hour hours and minutes, in the device's default locale and time zone.
        if (0 == time) {
            text = "";
        }else {
            SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
            text = mDateFormat.format(new Date(time));
        }
        return text;
    }
}
