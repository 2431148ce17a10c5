/*
 * A process-wide singleton that wraps one SkyAgent and forwards requests, connection control and
 * status events to it. Each SkyReqDataObj request becomes a SkyRequestMessage plus a SkyDelegate
 * registered with the agent; the serial returned by the agent is stored on that delegate while
 * holding the agent's lock, then optionally recorded for network monitoring. IM requests that find
 * the client not logged in or not connected are queued in mSendMsgCache and replayed by
 * PostImMessageFromCache. Several methods dereference mSkyAgent without a null check, so
 * initSkyClient must run first, and attachContext supplies the environment used for network checks
 * and monitoring.
 */
package com.jalravo.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalravo.message.AuthenticatData;
import com.jalravo.message.MessageSendCache;
import com.jalravo.message.RFCCallerInfo;
import com.jalravo.message.SkyMessage;
import com.jalravo.message.SkyReqDataObj;
import com.jalravo.message.SkyRequestMessage;

import java.util.Vector;

public class SkyAgentWrapper implements ISkyAgentMonitor
{
	private final String TAG = "@@@SkyAgentWrapper";

	/**
	 * Pairs a request message with the delegate that will receive its reply; the constructor
	 * registers the delegate with the agent at once, before any serial exists, so callers must set
	 * the serial afterwards.
	 */
	public class ParcelMessage
	{
		public ParcelMessage(SkyReqDataObj reqData, 
				SkyAgent agent, boolean needEncrypt)
		{
			// Packs the app class above bit 20 and the command id below it: app class 3 with
			// command 5 gives 3 << 20 = 3145728, plus 5, so 3145733. A command id of 1048576 or
			// more would spill into the class bits.
			int appclass = (reqData.mAppClass << 20) + reqData.mCommandId;
			mDelegate = new SkyDelegate(appclass); 
			agent.addDelegate(mDelegate);		
			mDelegate.setSkyMessageDelegate(reqData.mReceiver);
			mMessage = new SkyRequestMessage(appclass, reqData.mCommandId, reqData.mBodySize, reqData.mBody, needEncrypt);
		}		
		public SkyDelegate mDelegate;
		public SkyRequestMessage mMessage;
	}
	
	private Vector<MessageSendCache> mSendMsgCache;
	/**
	 * Command version stamped on every IM message built here: by postImMessageWithOutTime,
	 * postImMessage and sendIMMessage.
	 */
	public final int CMD_VERSION_1_2 = 18;
	/**
	 * Default timeout handed to the agent by postMessage(v), postMessage(v, version) and
	 * postImMessage(v, commandid).
	 */
	private static final int TIME_OUT = 6000;
	private String mUserName = "";
	private String mUserPassword = "";
	private SkyAgent mSkyAgent;
	private boolean mIsSessionUpdate = false;
	private boolean mIsLogining = false;
	private boolean mIsIM = false;// 是否是即时通讯
	public boolean mNeedEncrypt = false;

	private ISkyAgentMonitor mMonitor = null; // 状态监听:用户可以监听客户端的状态变化

	/**
	 * Created eagerly when the class loads; the private constructor means getInstance is the only
	 * way to reach it.
	 */
	private static SkyAgentWrapper gSkyProcessor = new SkyAgentWrapper();

	private SkyAgentWrapper()
	{
		mSendMsgCache = new Vector<MessageSendCache>();
	}

	/**
	 * Static, so shared by every caller; overwritten by each SkyReqDataObj send path except the IM
	 * post methods, even when the send then fails its connection check.
	 */
	private static SkyReqDataObj mlastRequest = null;

	public static SkyAgentWrapper getInstance()
	{
		return gSkyProcessor;
	}

	// --------------------------------------------------------------------------
	public void SetClientMonitor(ISkyAgentMonitor moniter)
	{
		mMonitor = moniter;
	}

	// --------------------------------------------------------------------------
	public void setOnSkyMsgDelegateEx(ISkyMsgDelegateEx listener)
	{
		// Kept in the field so that initSkyClient can hand it to an agent created later; an
		// existing agent gets it immediately.
		mSkyMsgDelegateEx = listener;
        if (mSkyAgent != null)
        {
            mSkyAgent.setOnSkyMsgDelegateEx(listener);
        }
	}

	// --------------------------------------------------------------------------
	public int getUserId()
	{
		// Returns -1 until initSkyClient has created the agent.
		if (mSkyAgent == null)
			return -1;

		return mSkyAgent.getUserId();
	}

	public SkyAgent getSkyAgent()
	{
		return mSkyAgent;
	}

	// --------------------------------------------------------------------------
	public AuthenticatData getAuthdata()
	{
		if (mSkyAgent == null)
			return null;
		return mSkyAgent.getAuthdata();
	}

	// --------------------------------------------------------------------------
	public String getSessionId()
	{
		if (mSkyAgent == null)
			return "";
		return mSkyAgent.getSessionId();
	}

	// --------------------------------------------------------------------------
	public boolean isConnect()
	{
		// No null check here, unlike the getters above: calling this before initSkyClient throws,
		// and every method that checks the connection inherits that precondition.
		return mSkyAgent.checkConnect();
	}

	// --------------------------------------------------------------------------
	public int mainConnet(String ip, int port)
	{
		// Clears the session-exit flag before connecting; returns the agent's connect result
		// unchanged.
		setSessionExit(false);
		return mSkyAgent.connect(ip, port);
	}

	public void setLoginStatus(boolean islogin)
	{
		mSkyAgent.mIsLogin = islogin;
	}

	public boolean isLogin()
	{
		return mSkyAgent.mIsLogin;
	}

	// --------------------------------------------------------------------------
	public void termininate()
	{
		// Stops the agent and then closes its socket; does nothing when no agent exists yet.
		if (mSkyAgent != null)
		{
			mSkyAgent.terminate();
			mSkyAgent.closeSocket();
			Log.i("termininate", "termininate, closeSocket");
		}
	}

	// --------------------------------------------------------------------------
	public void initSkyClient(Context context)
	{
		Log.d("SkyMessage", "initSkyClient::sky" + mSkyAgent + "," + this);
		// The agent is created only on the first call; later calls reuse it and just re-register
		// this wrapper as monitor and re-pass the current Ex listener, which may be null.
		if (mSkyAgent == null)
		{
			mSkyAgent = new SkyAgent();
		}

		mSkyAgent.setSkyAgentMonitor(this);
        mSkyAgent.setOnSkyMsgDelegateEx(mSkyMsgDelegateEx);
	}

	/**
	 * Read and written only through the synchronized accessors below; mainConnet resets it to
	 * false.
	 */
	private boolean sessionExit;

	public void clearSubscriber()
	{
		if (mSkyAgent != null)
			mSkyAgent.clearAllSubscriber();
	}

	/**
	 * Unlike the overloads below, this path has no connection check; it always builds and posts
	 * the message.
	 */
	public int postMessage(SkyReqDataObj v)
	{
		return postMessageTimeOut(v, TIME_OUT);
	}
	
	public int postMessageWithTimeOut(SkyReqDataObj v, int timeout)
	{
		return postMessageTimeOut(v, timeout);
	}
	
	/**
	 * Returns -1 before any delegate is created when not connected. The delegate is keyed by the
	 * message header's command, not by a packed app class.
	 */
	public int postMessage(SkyMessage req, ISkyMsgDelegate receiver, int timeout)
	{
		if (!isConnect())
		{
			return -1;
		}

		SkyDelegate delegate = new SkyDelegate(req.getHeader().getCommand());
		mSkyAgent.addDelegate(delegate);
		delegate.setSkyMessageDelegate(receiver);
		
		// The serial is set under the agent's lock, so a fast reply cannot be dispatched before it.
		int serialnum;
		synchronized (mSkyAgent) {
			serialnum = mSkyAgent.postMessage(req, timeout);
			delegate.setSerialNum(serialnum);
		}

		return serialnum;
	}

	public int postMessage(SkyReqDataObj v, int version)
	{
		// Recorded before the connection check, so a request rejected with -1 still becomes the
		// last request.
		mlastRequest = v;

		if (!isConnect())
		{
			return -1;
		}

		ParcelMessage parcel = new ParcelMessage(v, mSkyAgent, false);
		// The version overrides whatever the ParcelMessage constructor left in the header, and is
		// applied before the message is queued.
		parcel.mMessage.getHeader().setCmdVersion(version);

		int serialnum;
		synchronized (mSkyAgent) {
			serialnum = mSkyAgent.postMessage(parcel.mMessage, TIME_OUT);
			parcel.mDelegate.setSerialNum(serialnum);
		}
		monitorNetwork(serialnum, v, parcel);

		return serialnum;
	}
	
	public int postMessageNoTimeout(SkyReqDataObj v )
	{
		mlastRequest = v;

		if (!isConnect())
		{
			return -1;
		}

		ParcelMessage parcel = new ParcelMessage(v, mSkyAgent, false);
		int serialnum;
		synchronized (mSkyAgent) {
			// Uses the agent's overload without a timeout argument.
			serialnum = mSkyAgent.postMessage(parcel.mMessage);
			parcel.mDelegate.setSerialNum(serialnum);
		}
		monitorNetwork(serialnum, v, parcel);

		return serialnum;
	}
	
	/**
	 * Returns true only when logged in and connected. Otherwise the request is queued with its
	 * command and timeout, the Ex listener gets error 4784130 with request id 0 because no serial
	 * was assigned, and false is returned. isLogin is checked first, so an absent agent throws
	 * here.
	 */
	private boolean checkConnectCache(SkyReqDataObj v,int commandid,int timeout)
	{
		//如果当前没有登陆给用户发个错误码
		boolean bRet = true;
		if (!isLogin() || !isConnect())
		{
			//若果没有连接，加入发信箱暂存
			Log.i(TAG, "NOT LOGIN, request relogin for IM");
			MessageSendCache msgCache = new MessageSendCache();
			msgCache.setReqDataObj(v);
			msgCache.setReqCommand(commandid);
			msgCache.setReqTimeOut(timeout);
			if(mSendMsgCache != null)
				mSendMsgCache.add(msgCache);
	        if (mSkyMsgDelegateEx != null)
	        {
	        	mSkyMsgDelegateEx.onSkyError(4784130, 0);
	        }
			bRet = false;
		}
		return bRet;
	}
	
	//发给服务端
	public int postImMessageWithOutTime(SkyReqDataObj v)
	{
		int serialnum = -1;
		// The -1 command and timeout mark the entry so that PostImMessageFromCache routes it back
		// to this method.
		if(!checkConnectCache(v,-1,-1))
		{
			return serialnum;
		}
		// IM messages are the ones built with encryption requested.
		ParcelMessage parcel = new ParcelMessage(v, mSkyAgent, true);
		parcel.mMessage.setCmdVersion(CMD_VERSION_1_2);
		synchronized (mSkyAgent) {
			serialnum = mSkyAgent.postMessage(parcel.mMessage);
			parcel.mDelegate.setSerialNum(serialnum);
		}
		monitorNetwork(serialnum, v, parcel);
		return serialnum;
	}
	
	public int postImMessage(SkyReqDataObj v,int commandid)
	{
		return postImMessage(v,commandid,TIME_OUT);
	}
	
	/**
	 * Replays queued IM requests: command -1 takes the no-timeout path, positive commands go
	 * through postImMessage, and any other value is skipped. The cache is emptied before the pass;
	 * requests that still cannot be sent are queued again.
	 */
	public void PostImMessageFromCache()
	{
		if(null == mSendMsgCache ||mSendMsgCache.size()<=0)
			return;
		// Works on a snapshot and empties the cache first: requests re-queued by checkConnectCache
		// during this pass go into the emptied cache and are not met again in the same loop.
		Vector<MessageSendCache> pending = new Vector<MessageSendCache>(mSendMsgCache);
		mSendMsgCache.removeAll(pending);
		// Each replay passes through checkConnectCache again, so if the connection drops mid-pass
		// every remaining request is re-queued and each raises another onSkyError.
		for(int i=0;i<pending.size();i++)
		{
			Log.i("PostImMessageFromCache", "index is "+i);
			MessageSendCache msgcache = pending.get(i);
			if(msgcache == null)
				 continue;
			if(msgcache.getReqCommand() == -1)
			{
				postImMessageWithOutTime(msgcache.getReqDataObj());
			}
			else if(msgcache.getReqCommand()>0)
			{
				// Replays use the default TIME_OUT through the two-argument overload.
				postImMessage(msgcache.getReqDataObj(), msgcache.getReqCommand());
			}
		}
	}
	
	/**
	 * Same flow as postImMessageWithOutTime, but sends through the agent's postImMessage with the
	 * timeout and command id, and a failed check queues the real command and timeout.
	 */
	public int postImMessage(SkyReqDataObj v,int commandid,int timeout)
	{
		if(!checkConnectCache(v,commandid,timeout))
		{
			return -1;
		}
		
		ParcelMessage parcel = new ParcelMessage(v, mSkyAgent, true);
		parcel.mMessage.setCmdVersion(CMD_VERSION_1_2);
		int serialnum;
		synchronized (mSkyAgent) {
			serialnum = mSkyAgent.postImMessage(parcel.mMessage, timeout,commandid);
			parcel.mDelegate.setSerialNum(serialnum);
		}
		monitorNetwork(serialnum, v, parcel);
		return serialnum;
	}
	
	/**
	 * Posts straight to the agent with a fixed 15000 timeout; no delegate is registered and no
	 * connection check is made.
	 */
	public int subMessage(SkySubMessageRequest v)
	{
		return mSkyAgent.postMessage(v, 15000);
	}


	public int postMessage(SkyMessage req, ISkyMsgDelegate receiver)
	{
		// Must run before the delegate is built: for a SkySubMessageRequest this is what sets the
		// header command the delegate is keyed by.
		req.doMakeRequest();

		SkyDelegate delegate = new SkyDelegate(req.getHeader().getCommand());
		mSkyAgent.addDelegate(delegate);
		delegate.setSkyMessageDelegate(receiver);

		int serialnum;
		synchronized (mSkyAgent) {
			serialnum = mSkyAgent.postMessage(req);
			delegate.setSerialNum(serialnum);
		}

		return serialnum;
	}

	/**
	 * No delegate is registered on this path; whatever the agent's sendMessage yields is returned
	 * directly, and no connection check is made here.
	 */
	public SkyMessage sendMessage(SkyReqDataObj v, int timeout)
	{
		mlastRequest = v;

		int usAppClass = (v.mAppClass << 20) + v.mCommandId;
		SkyRequestMessage message = new SkyRequestMessage(usAppClass, v.mCommandId, v.mBodySize, v.mBody, false);

		return mSkyAgent.sendMessage(message, timeout);
	}
	
	public SkyMessage sendIMMessage(SkyReqDataObj v, int timeout)
	{
		mlastRequest = v;
		SkyRequestMessage message = new SkyRequestMessage((v.mAppClass << 20) + v.mCommandId, v.mCommandId, v.mBodySize, v.mBody, true);
		message.setCmdVersion(CMD_VERSION_1_2);

		return mSkyAgent.sendMessage(message, timeout);
	}

	public SkyMessage sendMessage(SkyMessage req, int timeout)
	{
		return mSkyAgent.sendMessage(req, timeout);
	}

	private int login(String ip, int port, String userid, String userpassword, boolean isIm)
	{
		// -3 is returned when authLogin throws; otherwise the agent's own result passes through.
		int ret = -3;

		try
		{
			ret = mSkyAgent.authLogin(ip, port, userid, userpassword, isIm);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return ret;
	}
	

	/**
	 * Shared by both postMessage(v) and postMessageWithTimeOut. The caller model is set on the
	 * delegate unconditionally here, even for a non-positive serial or a null caller, whereas
	 * monitorNetwork sets it only under its conditions.
	 */
	private int postMessageTimeOut(SkyReqDataObj v, int timeout)
	{		
		mlastRequest = v;

		ParcelMessage parcel = new ParcelMessage(v, mSkyAgent, false);
		int serialnum;
		synchronized (mSkyAgent) {
			serialnum = mSkyAgent.postMessage(parcel.mMessage, timeout);
			parcel.mDelegate.setSerialNum(serialnum);
		}
		parcel.mDelegate.setNetCallerModel(v.mRFCCaller);
		monitorNetwork(serialnum, v, parcel);
		return serialnum;
	}

	/**
	 * Records the call only when the serial is positive, monitoring is enabled and caller info
	 * exists. mSkyEnv is dereferenced once the serial is positive, so attachContext must have run.
	 * The server string joins host and port with no separator: host "h" and port 8080 give
	 * "h8080".
	 */
	private void monitorNetwork(int serialnum, SkyReqDataObj v, ParcelMessage parcel)
	{
		if(serialnum > 0 && mSkyEnv.CheckMonitorNet() && v.mRFCCaller!=null)
		{
			parcel.mDelegate.setNetCallerModel(v.mRFCCaller);
			Vector<RFCCallerInfo> vCallerInfo  = mSkyEnv.getNetCallerMonitorList();
			RFCCallerInfo modelRFCInfo = new RFCCallerInfo();
			modelRFCInfo.setSerialNumber(serialnum);
			modelRFCInfo.setServer(mSkyAgent.getHostAddr()+mSkyAgent.getHostPort());
			vCallerInfo.add(modelRFCInfo);
		}
	}

	public void clearSkyListener()
	{
		if (mSkyAgent != null)
		{
			mSkyAgent.clearLisener();
		}
	}

	// --------------------------------------------------------------------------
	public void skyTerminate()
	{
		if (mSkyAgent != null)
		{
			mSkyAgent.terminate();
		}
	}

	public boolean isNetAvailable()
	{
	    if (mSkyEnv != null)
	    {
	        return mSkyEnv.checkNetWork();
	    }
		return false;
	}

	private SkyEnvironment mSkyEnv = null;

    /**
     * initSkyClient does not pass the environment on, so an agent created after this call only
     * receives it when attachContext runs again.
     */
    public void attachContext(Context context)
    {
        if (mSkyEnv == null)
        {
            mSkyEnv = new SkyEnvironment(context);
            if (mSkyAgent != null)
            {
                mSkyAgent.setContext(mSkyEnv);
            }
        }
        else
        {
            mSkyEnv.attachContext(context);
            if (mSkyAgent != null)
            {
                mSkyAgent.setContext(mSkyEnv);
            }
        }
    }
    
    // 一些空桩
	public void agentStartConnect()
	{
	}

	/**
	 * Left empty; the monitor's agentConnected callback is fired from connected() instead.
	 */
	public void agentConnected()
	{
	}

	public void agentConnectFailed()
	{
		if (mMonitor != null)
		{
			mMonitor.agentConnectFailed();
		}
	}

	public void agentDisconnect()
	{
		if (mMonitor != null)
		{
			mMonitor.agentDisconnect();
		}
	}

	public void agentReconnect()
	{
		if (mMonitor != null)
		{
			mMonitor.agentReconnect();
		}
	}

	/**
	 * Relays to the monitor's agentConnected, then unpauses the agent's session-update thread.
	 */
	public void connected()
	{
		if (mMonitor != null)
		{
			mMonitor.agentConnected();
		}

		if (mSkyAgent != null)
			mSkyAgent.setUpdateSessionThreadPause(false);
	}

	public void agentReconnected()
	{
		if (mMonitor != null)
		{
			mMonitor.agentReconnected();
		}

		if (mSkyAgent != null)
			mSkyAgent.setUpdateSessionThreadPause(false);
	}

	public void ResumeAllThreads()
	{
		if (mSkyAgent != null)
			mSkyAgent.resumeAllThreads();

		if (mSkyAgent != null)
			mSkyAgent.setUpdateSessionThreadPause(false);
	}

	public void agentReconnectFailed()
	{
		if (mMonitor != null)
		{
			mMonitor.agentReconnectFailed();
		}
	}

	/**
	 * Both update callbacks reach the same monitor method, agentWillUpdateSession.
	 */
	public void agentOnUpdateSession(SkyAgent skyAgent)
	{
		if (mMonitor != null)
		{
			mMonitor.agentWillUpdateSession(skyAgent);
		}
	}
	 
	public void agentWillUpdateSession(SkyAgent skyAgent)
	{
		if (mMonitor != null)
		{
			mMonitor.agentWillUpdateSession(skyAgent);
		}
	}

	public void setIpAndPort(final String ip, final int port) 
	{
		if (mSkyAgent != null)
			mSkyAgent.setIpAndPort(ip, port);
	}

	public String getIPAddress()
	{
		if(mSkyAgent != null)
			return mSkyAgent.getHostAddr();
		return null;
	}

	public void setNameAndPassword(String userName, String password)
	{
		mUserName = userName;
		mUserPassword = password;
	}

	public boolean isNetworkAvailable()
	{
		if (mSkyEnv != null) {
			return mSkyEnv.checkNetWork();
		}
		return false;
	}
	
	private Thread mReconnectThread = null;
	private ISkyMsgDelegateEx mSkyMsgDelegateEx = null;
	
	/**
	 * Each link from agent to connector to socket is null-checked, so this is a no-op before a
	 * socket exists.
	 */
	public void closeConn()
	{
		if(null !=mSkyAgent && mSkyAgent.getConnector()!=null 
				&& mSkyAgent.getConnector().getSkySocket()!=null)
		{
			mSkyAgent.getConnector().getSkySocket().closeConnect();
		}
	}
	public interface OnConnectionError{
		public void onConnClose();
	}
	private OnConnectionError connError;
	public OnConnectionError getConnError() {
		return connError;
	}

	/**
	 * The listener is stored here but pushed only to the socket that exists now.
	 */
	public void setConnError(OnConnectionError connError) {
		this.connError = connError;
		if(null !=mSkyAgent && mSkyAgent.getConnector()!=null 
				&& mSkyAgent.getConnector().getSkySocket()!=null)
		{
			mSkyAgent.getConnector().getSkySocket().setConnectionError(connError);
		}
	}
	
	public interface OnSessionExitListener {
		public void onSessionExit();
	}
	private OnSessionExitListener sessionExitListener;
	public void setSessionExitListener(OnSessionExitListener sessionExitListener) {
		this.sessionExitListener = sessionExitListener;
	}

	public synchronized boolean isSessionExit() {
		return sessionExit;
	}

	public synchronized void setSessionExit(boolean sessionExit) {
		this.sessionExit = sessionExit;
	}
	
	/**
	 * Posts the listener call to the main looper, so it runs on the UI thread whatever thread
	 * reports the exit. It does not change the sessionExit flag.
	 */
	public void onSessionExit(){
		if(sessionExitListener != null){
			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					sessionExitListener.onSessionExit();
				}
			});
			
		}
	}

}
