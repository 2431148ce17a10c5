/*
 * Keeps one shared client that connects to a server through SkyAgentWrapper, logs a user in, and
 * sends JSON requests, reconnecting first when the agent is not connected. Call init and
 * setIpAndPort before the other methods; launchConnection connects on a new thread and reports the
 * result through OnConnectionFinish. startLogin stores the user name, sends the 1005/604 request,
 * then loginSession sends the socket login with the returned session id and starts IM from
 * loginResult. When the network state changes, the connection is closed and reopened, and the
 * stored user name is used to fetch a fresh code and log in again.
 */
package com.jalravo;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalravo.client.SkyAgentWrapper;
import com.jalravo.im.MessageManager;
import com.jalravo.im.base.UserManager;
import com.jalravo.loginmode.LoginRequest;
import com.jalravo.loginmode.LoginResponse;
import com.jalravo.loginmode.PhoneAuthenticodeRequest;
import com.jalravo.loginmode.PhoneAuthenticodeResponse;
import com.jalravo.message.SkyLoginRequest;
import com.jalravo.message.SkyLoginResponse;
import com.jalravo.message.SkyMessage;
import com.jalravo.util.IOThreadPool;
import com.jalravo.util.NetworkConnection;

import java.io.FileNotFoundException;

import database.DBBase;

/**
 * 风网管理类
 */
public class WindnetManager implements NetworkConnection.NetworkConnectionListener {


    private String ip;
    private int port;

    /**
     * Only isConnected synchronizes on this; userName is guarded by the instance monitor instead.
     */
    private Object lock=new Object();

    /**
     * Created eagerly when the class loads, so Instance() never returns null.
     */
    private static final WindnetManager instance = new WindnetManager();
    public static final WindnetManager Instance(){
        return instance;
    }

    public String getIp() {
        return ip;
    }

    /**
     * Read by launchConnection when it runs, so a change here only affects later connections.
     */
    public void setIpAndPort(String ip, int port){
        this.ip=ip;
        this.port=port;
    }

    public boolean isConnected(){
        synchronized (lock) {
            return SkyAgentWrapper.getInstance().getSkyAgent().checkConnect();
        }
    }
    /***
     * 连接服务器
     *
     * @param context
     */
    public void launchConnection(Context context, final OnConnectionFinish connectionFinish) {
        // Stored so that postRequest, postTextRequest and isNetWorkOk can later reach a context
        // through MainApplication.getAppContext().
        MainApplication.setAppContext(context);
        Runnable run = new Runnable() {

            @Override
            public void run() {

                // Pushes the current target into the wrapper first; before setIpAndPort this
                // passes a null ip and port 0.
                SkyAgentWrapper.getInstance().setIpAndPort(ip,port);
                boolean isConnected = SkyAgentWrapper.getInstance().getSkyAgent().checkConnect();
                // Decremented once from 2 to 1, which is still above 0, so each launch makes
                // exactly one mainConnet attempt.
                int connectCount = 2;
                //没有连接上
                if (!isConnected && isNetWorkOk()) {
                    if (--connectCount > 0) {
                        SkyAgentWrapper.getInstance().mainConnet(ip,port);
                        //重新连接后，检查是否连接成功
                        isConnected = SkyAgentWrapper.getInstance().getSkyAgent().checkConnect();
                        //没有连接上,延迟等待
                        if (isConnected == false) {
                            try {
                                Log.d("SkyMessage", "launchConnection wait 2000");
                                // Blocks only this worker thread; after an interrupt the stack
                                // trace is printed and the connection is still checked once more.
                                Thread.sleep(2000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            isConnected = SkyAgentWrapper.getInstance().getSkyAgent().checkConnect();
                        }
                    }
                }
                // The callback runs on this background thread, not on the UI thread.
                onConnectFinish(connectionFinish,isConnected);
            }

        };
        Thread thread = new Thread(run);
        thread.start();
    }

    public void init(Context context){
        MainApplication.setAppContext(context);
        SkyAgentWrapper.getInstance().initSkyClient(context);
        SkyAgentWrapper.getInstance().attachContext(context);
        // database.DBManager's tables (the IM photo cache "userphoto") need the database open.
        try {
            // A FileNotFoundException is only printed, so init still returns normally when the
            // database cannot be opened.
            DBBase.getInstance(context).createOrOpenDatabase("jalravo");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * A null callback is allowed and the result is then dropped.
     */
    private void onConnectFinish(OnConnectionFinish connectionFinish,boolean isConnected){
        if(connectionFinish != null) {
            connectionFinish.onConnectionFinish(isConnected);
        }
    }


    public void startLogin(final String userName, final String password, final BaseJsonRequest.OnResponseListener<Integer> listener){
        // Saved before any reply arrives, so a later network change can log in again with this
        // name even if this login fails.
        setUserName(userName);
        SkyAgentWrapper.getInstance().setNameAndPassword(userName,password);

        //先执行登录的请求
        IOThreadPool.Instance().post(new Runnable() {
            @Override
            public void run() {
                login(userName, password, listener);
            }
        });
    }
    /**
     * Blocking body of startLogin, run on the IO pool. The password goes into verifyCodeMD5, and
     * only errCode 0 moves on to the socket login; a null or failed reply gives the listener null.
     */
    private void login(String name,String password,BaseJsonRequest.OnResponseListener<Integer> listener) {
        Log.d("SkyMessage", "login name, password");
        LoginRequest req = new LoginRequest();
        req.params.phoneNumber=name;
        req.params.verifyCodeMD5=password;
        LoginResponse res = sendRequest(1005, 604,req, LoginResponse.class);
        if (res != null && res.errCode == 0) {
            loginSession(res.results, listener);
        } else if (listener != null) {
            listener.onResponse(null);
        }
    }

    /**
     * The socket half of a login by code: the Sky login with the session id it gave, then the IM
     * start. The listener gets the user id, or null on failure. It blocks, so call it off the UI
     * thread.
     */
    public void loginSession(LoginResponse.LoginResult result, BaseJsonRequest.OnResponseListener<Integer> listener) {
        // Kept in the public field because onLoginFinish later reads the IM account and password
        // from it.
        loginResult = result;
        //发送登录请求
         SkyLoginRequest loginRequest = new SkyLoginRequest(loginResult.sessionID);
         // Blocks this thread until a reply arrives or the 6000 timeout passes; a null reply falls
         // through to the failure path below.
         SkyMessage messageResponse = SkyAgentWrapper.getInstance().sendMessage(loginRequest, 6000);
        if (messageResponse != null) {
            SkyLoginResponse skyLoginResponse = new SkyLoginResponse();
            if (!skyLoginResponse.deserialize(messageResponse.getSerializedData(), messageResponse.getLength())) {
                Log.d("SkyMessage", "login res.deserialize ");
            } else {
                /*
                 * 登录返回消息的returnCode字段表示是否登录成功。。 0表示成功，其他表示失败
                 */
                int retCode = skyLoginResponse.getReturnCode();
                if (retCode == 0) {
                    // The IM user id comes from the socket reply, while the agent's user id below
                    // comes from the earlier login result.
                    int real_userId = skyLoginResponse.getUserId();
                    UserManager.Instance().setUserId(real_userId);
                    UserManager.Instance().setImPasswd(loginResult.IMPassword);
                    // 更新当前客户uerid和usertype信息
                    SkyAgentWrapper.getInstance().getSkyAgent().setUserId(loginResult.userInfo.userID);
                    SkyAgentWrapper.getInstance().getSkyAgent().setUserType(loginResult.userInfo.userType);
                    SkyAgentWrapper.getInstance().getSkyAgent().setSessionId(loginResult.sessionID);
                    // The agent is marked logged in before its threads resume and before IM
                    // starts.
                    SkyAgentWrapper.getInstance().setLoginStatus(true);
                    SkyAgentWrapper.getInstance().ResumeAllThreads();
                    // 登录成功后处理。
                    onLoginFinish(true);
                    if(listener != null){
                        listener.onResponse(skyLoginResponse.getUserId());
                    }
                    return;
                }
            }
        }
        // A refused session or a missing or unreadable reply reaches the listener as null.
        if (listener != null) {
            listener.onResponse(null);
        }
    }
    public LoginResponse.LoginResult loginResult;
    private void onLoginFinish(boolean isSuccess){
        Log.d("SkyMessage", "onLoginFinish  success");
        // Uses loginResult, so it must only run after loginSession has stored a result.
        MessageManager.Instance().startIm(loginResult.IMUserAccount,loginResult.IMPassword);
    }

    /**
     * When already connected, the request is posted on the caller's thread. Otherwise it is posted
     * from launchConnection's worker thread after a successful connect. A failed connect gives the
     * listener null on the main thread.
     */
    public <T> void postRequest(final int appClass,final int cmdId,final  Object request,final  Class<T> clazz, final BaseJsonRequest.OnResponseListener<T> listener){
        boolean isConnected = SkyAgentWrapper.getInstance().getSkyAgent().checkConnect();
        if(!isConnected) {
            launchConnection(MainApplication.getAppContext(),new OnConnectionFinish() {
                @Override
                public void onConnectionFinish(boolean isSuccess) {
                    if(isSuccess) {
                        BaseJsonRequest jsonRequest = new BaseJsonRequest(appClass, cmdId, request);
                        jsonRequest.postRequest(clazz, listener);
                    }else{
                        Log.e("SkyMessage","  Connect error");
                        // Moves the failure callback from the worker thread to the main looper,
                        // matching where listeners expect to run.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable(){
                            public void run(){
                                if (listener != null)
                                    listener.onResponse(null);
                            }
                        });
                    }
                }
            });
        }else {
            BaseJsonRequest jsonRequest = new BaseJsonRequest(appClass, cmdId, request);
            jsonRequest.postRequest(clazz, listener);
        }
    }

     /**
      * Same connect-then-send flow as postRequest, but the listener receives the raw response
      * text.
      */
     public void postTextRequest(final int appClass,final int cmdId,final  Object request, final BaseJsonRequest.OnResponseListener<String> listener){
        boolean isConnected = SkyAgentWrapper.getInstance().getSkyAgent().checkConnect();
        if(!isConnected) {
            launchConnection(MainApplication.getAppContext(),new OnConnectionFinish() {
                @Override
                public void onConnectionFinish(boolean isSuccess) {
                    if(isSuccess) {
                        BaseJsonRequest jsonRequest = new BaseJsonRequest(appClass, cmdId, request);
                        jsonRequest.postTextRequest(listener);
                    }else{
                        Log.e("SkyMessage","  Connect error");
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable(){
                            public void run(){
                                if (listener != null)
                                    listener.onResponse(null);
                            }
                        });
                    }
                }
            });
        }else {
            BaseJsonRequest jsonRequest = new BaseJsonRequest(appClass, cmdId, request);
            jsonRequest.postTextRequest(listener);
        }
    }

     /**
      * Synchronous with a 6000 timeout. It does not connect first, so callers such as login and
      * the auto-login run it on a background thread while connected.
      */
     public <T> T sendRequest(int appClass,int cmdId, Object request, Class<T> clazz){
        BaseJsonRequest jsonRequest=new BaseJsonRequest(appClass,cmdId,request);
        return  jsonRequest.sendRequest(clazz, 6000);
    }
    //添加网络状态改变监听
    private void registerNetwork() {
        IntentFilter mConnectionFilter = new IntentFilter();
        mConnectionFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mConnectionFilter.setPriority(999);
        NetworkConnection networkReceiver = new NetworkConnection();
        networkReceiver.initialize(MainApplication.getAppContext());
        networkReceiver.addConnectionListener(this);
        MainApplication.getAppContext().registerReceiver(networkReceiver, mConnectionFilter);

    }

    @Override
    public void onNetworkConnectionChanged(final NetworkConnection.ConnectionState currentState, NetworkConnection.ConnectionState oldState) {
        SkyAgentWrapper.getInstance().getSkyAgent().closeConnect();
        if(currentState != NetworkConnection.ConnectionState.Connection_Distable){
            launchConnection(MainApplication.getAppContext(),new AutoConnectionFinishImpl());
        }
    }

    /**
     * Runs on launchConnection's thread after a reconnect. With a stored name, it requests a code
     * with command 1005/602 and smsFlag 0. The returned verifyCode is then used as the password
     * for startLogin, with no listener.
     */
    private class AutoConnectionFinishImpl implements OnConnectionFinish{

        @Override
        public void onConnectionFinish(boolean isSuccess) {

            String name = getUserName();
            if(name != null) {
                PhoneAuthenticodeRequest req = new PhoneAuthenticodeRequest();
                req.params.phoneNumber = name;
                req.params.smsFlag = 0;
                PhoneAuthenticodeResponse res = WindnetManager.Instance().sendRequest(1005, 602, req, PhoneAuthenticodeResponse.class);
                if (res != null){
                    //自动登录
                    WindnetManager.Instance().startLogin(name,res.results.verifyCode, null);
                }
            }
        }
    }

    /**
     * 存取用户的名称
     */
    private String   userName;

    /**
     * Synchronized because the name is written on the caller's thread and read on reconnect
     * threads.
     */
    public synchronized String getUserName() {
        return userName;
    }

    public synchronized void setUserName(String name){
        userName = name;
    }

    /**
     * 判断网络是否可用
     *
     * @return
     */
    private boolean isNetWorkOk() {
        // Returns true only when a connectivity service exists and its active network is
        // connected. It returns false when there is no service or no active network.
        ConnectivityManager cm = (ConnectivityManager) MainApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // 判断当前网络是否已经连接
            if (netInfo != null && netInfo.isConnected()
                    && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }



    /**
     * Receives true only when the agent's checkConnect reports a connection after the attempt.
     */
    public interface OnConnectionFinish{
        void onConnectionFinish(boolean isSuccess);
    }
}
