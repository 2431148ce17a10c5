/*
 * Runs the start screen: it points a shared web view at a homepage address built from the current
 * session, maps each web-view transition callback to an activity launch, and after one second
 * chooses the next step. A preference decides the path. On first start the guide opens. An
 * unregistered user gets an immediate web-view notify. A registered user waits up to five seconds
 * for a noticeRefresh broadcast before the timeout thread notifies instead. The broadcast receiver
 * is registered in onCreate and released in onDestroy, and its flag is the only state it shares
 * with the timeout thread.
 */
package com.renvatec.component;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;

import com.jalravo.WindnetManager;
import com.jalravo.client.SkyAgentWrapper;
import com.jalravo.im.MessageManager;
import com.jalravo.im.screens.MessageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.tool.Session;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.entrance.GuideActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.ui.home.AllBookListActivity;
import com.welvevex.bookshare.ui.home.AppHelpActivity;
import com.welvevex.bookshare.ui.home.HomeFragment;
import com.welvevex.bookshare.ui.home.HomeSearchActivity1;
import com.welvevex.bookshare.ui.message.SysMessageActivity;
import com.welvevex.bookshare.ui.person.DetailActivity;
import com.welvevex.bookshare.ui.person.JAPExchangeAddressActivity;
import com.welvevex.bookshare.ui.publish.PublishActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.SDCardUtils;
import com.welvevex.bookshare.util.SPUtils;
import com.selmetix.customizedata.Launcher;

public class TestStartActivity extends BaseActivity {

    /**
     * Only two values are used: 0 while no noticeRefresh broadcast has arrived, and 1 once it has.
     */
    private volatile int loginSuccess = 0;//volatile: written by the receiver, read by the timeout thread
    /**
     * Holds this activity so the anonymous transition handlers below can start activities from it.
     */
    private Context context;
    private BroadcastReceiver receiver;
    /**
     * Assigned near the end of onCreate but started only from the delayed runnable, on the
     * registered-user path.
     */
    private Thread timeoutThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        context = this;

        // The singleton is initialised with the application context before the URL, listener and
        // transitions are set on it.
        ExWebView.INSTANCE.init(getApplicationContext());
        // The user and session ids are read once here and joined into the query string as they
        // stand, so a later session change does not alter this URL.
        ExWebView.INSTANCE.setURL("http://203.0.113.46/book/homepage.do?userid=" + Connection.INSTANCE.session.userID + "&sessionid=" + Connection.INSTANCE.session.sessionID);
        ExWebView.INSTANCE.addListener(new ExWebView.CallBack() {
            @Override
            public void onCallBack() {
                // getRunningTasks(1) returns at most the top task, and get(0) takes its current
                // top activity.
                ActivityManager am = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
                ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
                // MainActivity is launched only when it is not already on top, so repeated
                // callbacks do not stack copies; this start screen then finishes.
                if (!cn.getClassName().equals(MainActivity.class.getName())) {
                    Intent it = new Intent(getApplication(), MainActivity.class);
                    startActivity(it);
                    overridePendingTransition(-1, -1);
                    finish();
                }
            }
        });
        ExWebView.INSTANCE.addTransition(new ExWebView.Transition() {
            @Override
            public void send_do(final ExWebView.TransArgs t) {
                // Logs an analytics event before opening login with "from" set to 0.
                AnalysisUtils.onEvent(context, "1021200009");
                Intent login = new Intent(context, LoginActivity.class);
                login.putExtra("from", 0);
                context.startActivity(login);
            }

            @Override
            public void detail_do(final ExWebView.TransArgs t) {
                // Passes the four TransArgs fields through unchanged as extras.
                Intent detail = new Intent(context, DetailActivity.class);
                detail.putExtra("bookid", t.bookid);
                detail.putExtra("userid", t.userid);
                detail.putExtra("flag", t.flag);
                detail.putExtra("holdid", t.holdid);
                context.startActivity(detail);
            }

            @Override
            public void search_do(final ExWebView.TransArgs t) {
                Intent search = new Intent(context, HomeSearchActivity1.class);
                search.putExtra("type", "1");
                search.putExtra("flag", "3");
                // Appending "" turns the numeric user id into a String extra.
                search.putExtra("userid", Connection.INSTANCE.session.userID + "");
                context.startActivity(search);
            }

            @Override
            public void publish_do(final ExWebView.TransArgs t) {
                Intent intent = new Intent(context, PublishActivity.class);
                intent.putExtra("from", 0);
                context.startActivity(intent);
            }

            @Override
            public void help_do(final ExWebView.TransArgs t) {
                context.startActivity(new Intent(context, AppHelpActivity.class));
            }

            @Override
            public void addr_do(final ExWebView.TransArgs t) {
                AnalysisUtils.onEvent(context, "1021200010");
                Intent intent = new Intent(context, JAPExchangeAddressActivity.class);
                // This entry uses "from" value 5, unlike the 0 passed by the login and publish
                // transitions.
                intent.putExtra("from", 5);
                context.startActivity(intent);
            }

            // Hot-item transitions open nothing here.
            @Override
            public void hot_do(final ExWebView.TransArgs t) {
            }

            @Override
            public void more_do(final ExWebView.TransArgs t) {
                Intent booklist = new Intent(context, AllBookListActivity.class);
                booklist.putExtra("type", t.type);
                booklist.putExtra("userid", t.userid);
                booklist.putExtra("flag", t.flag);
                context.startActivity(booklist);
            }

            @Override
            public void other_do(final ExWebView.TransArgs t) {

            }
        });

        // Analytics is configured here, before any transition handler can fire an event.
        AnalysisUtils.setDebugMode(false);
        AnalysisUtils.openActivityDurationTrack(false);
        AnalysisUtils.updateOnlineConfig(this);

        //broadcast
        IntentFilter intentFilter = new IntentFilter();
        // Set the broadcast receiver intent filter
        intentFilter.addAction(HomeFragment.noticeRefresh);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Setting loginSuccess to 1 before notifying makes the timeout thread skip its own
                // notify if it has not yet woken.
                if (intent.getAction().equals(HomeFragment.noticeRefresh)) {
                    // success
                    loginSuccess = 1;
                    startActivty(MainActivity.class);
                }
            }
        };
        // Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
        // this activity.
        registerReceiver(receiver, intentFilter);

        //save sharepic to sdcard
        if (!SDCardUtils.isExistsFile(getPackageName()
                + "/images/"
                + "share.png")) {
            try {
                SDCardUtils.saveImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), getPackageName() + "/images",
                        "share.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Posted to a main-thread Handler, so this runs after onCreate returns, by which time
        // timeoutThread has been assigned below.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The default true means a missing key counts as a first start and leads to the
                // guide.
                boolean first_start = (Boolean) SPUtils.get(TestStartActivity.this,
                        "first_start", true);
                if (first_start) {//first start, go to guide
                    Intent it = new Intent(TestStartActivity.this, GuideActivity.class);
                    startActivity(it);
                    finish();
                } else {
                    // Unregistered users get the notify at once; registered users get up to five
                    // more seconds for the broadcast.
                    if (!Connection.INSTANCE.isRegistered()) {
                        startActivty(MainActivity.class);
                    } else {
                        // A Thread can be started only once, and this runnable runs once per
                        // onCreate.
                        timeoutThread.start();
                    }
                }
            }
        }, 1000);

        // Built after the postDelayed call but before its runnable can run, which keeps the
        // reference at the start call non-null.
        timeoutThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt is only printed, so the flag check below just runs early.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Example: a broadcast at 3 s sets 1, so the wake-up at 5 s does nothing; with no
                // broadcast the flag is still 0 and the notify happens.
                if (loginSuccess == 0) {
                    startActivty(MainActivity.class);
                }
            }
        });
    }

    // Notifies the web view; the target class is not used
    private void startActivty(Class<?> cls){
        // Every caller ends here regardless of the class passed.
        ExWebView.INSTANCE.loadNotify();
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver registered in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Sets up messaging, image loading and the connection, then logs in if the device is
     * registered, using one callback that notifies the web view.
     */
    private void autoLogin() {
        WindnetManager.Instance().init(getApplicationContext());
        // 设置文件服务器IP地址
        MessageManager.Instance().setFileServer("203.0.113.251", 16888);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // Sets MessageActivity and SysMessageActivity as the notification targets.
        MessageManager.Instance().setNotifycationClazz(MessageActivity.class, SysMessageActivity.class);
        MessageManager.Instance().setImageId(R.drawable.ic_launcher);


        // The same callback is given to both Connection.init and login, so either completion can
        // trigger a notify.
        Session.CallBack cb = new Session.CallBack() {
            @Override
            public void handle() {
                LogUtils.e("TAG", "run");
                startActivty(MainActivity.class);
            }
        };
        // Launcher is initialised before Connection.init.
        Launcher.INSTANCE.init("203.0.113.251", 443);
        Connection.INSTANCE.init(this, cb);
        if (Connection.INSTANCE.isRegistered()) {
            // A missing stored mobile falls back to the empty-string default.
            String mobile = (String) SPUtils.get(this, "mobile", "");
            Connection.INSTANCE.login(this, mobile, cb);
        }
        // After a connection closes, a registered device logs in again with a null callback, so
        // reconnects do not notify the web view.
        SkyAgentWrapper.getInstance().setConnError(new SkyAgentWrapper.OnConnectionError() {
            @Override
            public void onConnClose() {
                if (Connection.INSTANCE.isRegistered()) {
                    String mobile = (String) SPUtils.get(TestStartActivity.this, "mobile", "");
                    Connection.INSTANCE.login(TestStartActivity.this, mobile, null);
                }
            }

        });
    }

}
