/*
 * Client agent that connects to a server through SkyConnector, logs in and routes every reply back
 * to whoever asked for it. Requests go out either synchronously through sendMessage, which blocks
 * on SyncMessageArray until onSkyMessage signals the same serial number, or asynchronously through
 * postMessage, whose replies and optional timeouts reach one-shot SkyDelegate entries matched by
 * serial. Login runs connect, then optional authentication, then session login, then an encryption
 * negotiation request, and only after that are the heartbeat, subscribe and session-update worker
 * threads unpaused. closeConnect pauses those threads and terminate asks them to stop. Incoming
 * messages are routed by command to the heartbeat or session thread, to ProcessMessage for
 * encryption settings, to SubscribeManager for publish data, or to a delegate.
 */
package com.jalravo.client;

import android.os.Message;
import android.util.Log;

import com.jalravo.message.AuthenticatData;
import com.jalravo.message.ComplexSubscribeReqMsg;
import com.jalravo.message.LoginAuthentRequest;
import com.jalravo.message.PacketStream;
import com.jalravo.message.ProxyInfo;
import com.jalravo.message.PublishInfoMessage;
import com.jalravo.message.RFCCallerInfo;
import com.jalravo.message.SkyAlgoNegoRequest;
import com.jalravo.message.SkyAlgoNegoResponse;
import com.jalravo.message.SkyAuthLoginResponse;
import com.jalravo.message.SkyLoginRequest;
import com.jalravo.message.SkyLoginResponse;
import com.jalravo.message.SkyMessage;
import com.jalravo.message.SkyResponse;
import com.jalravo.message.SyncMessageArray;
import com.jalravo.subscribe.ComplexReturnAssist;
import com.jalravo.subscribe.IPublisher;
import com.jalravo.subscribe.ISkySubscribeNotify;
import com.jalravo.subscribe.ISubscriber;
import com.jalravo.subscribe.SubscribeManager;
import com.jalravo.subscribe.Subscriber;
import com.jalravo.thread.HeartBeatThread;
import com.jalravo.thread.SubscribeThread;
import com.jalravo.thread.UpdateSessionThread;
import com.jalravo.util.GlobalStaticData;
import com.jalravo.util.SerialNumGenerator;
import com.jalravo.util.TimeHelper;

import database.DBBase;

import java.util.ArrayList;
import java.util.Vector;

public class SkyAgent implements ISkyAgent, ISkyMsgAgentWrapper,
		TimerListener, ISkySubscribeNotify {
	/**
	 * What handleMessage checks msg.what against before forwarding the error to the
	 * ISkyMsgDelegateEx listener.
	 */
	public static final int MESSAGE_DULPLICATE_LOGIN = 0x490001;
	public static final int MESSAGE_REQUEST_LOGIN = 0x490002;
	/**
	 * Evaluates to 6000, the same value authRequest passes to sendMessage directly as 6000L.
	 */
	private static final int LOGIN_TIME_OUT = 60 * 100;

	private int mLoginCfgType = 1;// ISP type sent at login; 1 unless setLoginConfig sets another
	/**
	 * Client status text that getSkyClientMessage returns; sessionLogin replaces it with an
	 * outcome text and terminate restores this initial value.
	 */
	private String mSkyAgentMessage = "\u03b4\ufffd\ufffd\ufffd\u04f7\ufffd\ufffd\ufffd\ufffd\ufffd,\ufffd\ufffd\ufffd\u0235\ufffd\u00bc";
	/**
	 * Raw Vector of SkyDelegate entries, each waiting for one reply or timeout; a match removes
	 * the entry, so every delegate fires at most once.
	 */
	private Vector mDelegateVector = new Vector();
	private ISkyAgentMonitor mAgentMonitor;
	private Vector<SkyMessage> mTimeOutSerial = new Vector<SkyMessage>();
	private ArrayList<String> sessionList = new ArrayList<String>();

	private String mHostAddr = "";
	private int mHostPort = -1;
	private String mSessionId = "";
	/**
	 * Socket handle returned by a successful session login; onSkyMessage compares it with each
	 * reply's source handle to decide whether a synchronous reply may also be dispatched by
	 * command.
	 */
	private int mSocketHandle = -1;
	private int mUserId = -1;

	public boolean mIsLogin = false;
	private boolean mIsAutoReconect = true;
	private boolean mIsConnected = false;
	// 登陆验证附加数据
	private AuthenticatData mAuthdata = null;
	private SkyEnvironment mSkyContext = null;

	// 登陆权限
	private int mUserType = 0;
	// 登陆返回用户IP
	private String mClientIp = null;
	private ISkyMsgDelegateEx mSkyMsgDelegateEx = null;

	/**
	 * Holds a waiting slot per synchronous serial number, filled by onSkyMessage and read by
	 * sendMessage.
	 */
	private SyncMessageArray mSynMsgArray = new SyncMessageArray();
	private HeartBeatThread mHeartBeatThread;
	private SubscribeThread mSubscribeThread;
	private UpdateSessionThread mUpdateSessionThread;

	private SkyConnector mConnector;
	private SubscribeManager mSubscribeManager;

	// Error
	private int mLastError;

	/**
	 * Worker threads start at construction, and the connector and subscribe manager receive this
	 * agent as their callback target.
	 */
	public SkyAgent() {
		mHeartBeatThread = new HeartBeatThread(this);

		mHeartBeatThread.start();

		mSubscribeThread = new SubscribeThread(this);

		mSubscribeThread.start();

		mUpdateSessionThread = new UpdateSessionThread(this);

		mUpdateSessionThread.start();

		mConnector = new SkyConnector(this);

		mSubscribeManager = new SubscribeManager(this);
	}

	/**
	 * Only records the target; no connection is opened here.
	 */
	void setIpAndPort(String addr, int port) {
		mHostAddr = addr;
		mHostPort = port;
	}

	public int getHostPort() {
		return mHostPort;
	}

	public String getHostAddr() {
		return mHostAddr;
	}

	void setContext(SkyEnvironment context) {
		mSkyContext = context;
	}

	public void setLoginState(boolean state) {
		mIsLogin = state;
	}

	public boolean getLoginState() {
		return mIsLogin;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public int getUserId() {
		return mUserId;
	}

	public String getClientIp() {
		return mClientIp;
	}

	public int getUserType() {
		return mUserType;
	}

	/** 设置会话ID */
	public void setSessionId(String sessionId) {
		// Every id is appended, duplicates included, and nothing in this class trims the list, so
		// it is a history of all sessions set through this method.
		sessionList.add(sessionId);
		mSessionId = sessionId;
		Log.d("Session", "curSession :" + sessionId);
		Log.d("Session", "list size:" + sessionList.size() + ","
				+ sessionList.toString());
	}

	// 获得会话id列表
	public ArrayList<String> getSessionList() {
		// Returns the live list, not a copy, so callers see later additions.
		return sessionList;
	}

	public void setUserId(int userId) {
		mUserId = userId;
	}

	public void setClientIp(String clientIp) {
		mClientIp = clientIp;
	}

	public void setUserType(int type) {
		mUserType = type;
	}

	@Override
	public int sessionLogin(String hostAddress, int hostPort, String sessionId) {

		if (mAgentMonitor != null) {
			mAgentMonitor.agentStartConnect();
		}

		mIsLogin = false;
		int ret = connect(hostAddress, hostPort);

		if (ret == 0) {
			ret = implSessionLogin(sessionId);

			if (ret != 0) {
				// A failed session login ends the connector thread; the worker threads are still
				// resumed just below.
				mConnector.terminateThread();
				mSkyAgentMessage = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00bc\u02a7\ufffd\ufffd";
			} else {
				mSkyAgentMessage = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00bc\ufffd\u0279\ufffd";
				// Assigned again here, although implSessionLogin already stores it on success.
				mSessionId = sessionId;

				SkyAlgoNegoRequest ANrequest = new SkyAlgoNegoRequest();
				postMessage((SkyMessage) ANrequest);
			}

			setUpdateSessionThreadPause(false);
			resumeAllThreads();
		} else {
			mSkyAgentMessage = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd";
		}

		if (mAgentMonitor != null) {
			if (ret == 0) {
				mAgentMonitor.agentConnected();
			} else {
				mAgentMonitor.agentConnectFailed();
			}
		}

		return ret;
	}

	@Override
	public int authLogin(String hostAddress, int hostPort, String loginName,
			String password, boolean isIm) {
		mIsLogin = false;
		int ret = connect(hostAddress, hostPort);

		if (ret == 0) {
			ret = implAuthLogin(loginName, password, isIm);
			if (ret != 0) {

				mConnector.pauseThread(true);
				mIsConnected = false;
			}
		}

		return ret;
	}

	@Override
	public int postMessage(SkyMessage request) {
		// doMakeRequest runs before the connection check, so the request is built even when
		// nothing is sent.
		request.doMakeRequest();
		short sn = 0;

		if (!checkConnect()) {
			return sn;
		}

		sn = SerialNumGenerator.getSerialNumGenerator().getASynNum();
		SkyMessage req = cloneSkyMessage(request, sn);
		boolean ret = mConnector.postMessage(req);
		if (!ret) {
			sn = 0;
		}
		return sn;
	}

	/**
	 * Same as postMessage(request), but a successful post also registers a TimerController task;
	 * when it expires onTime tells the waiting delegate about the timeout.
	 */
	public int postMessage(SkyMessage request, int timeOut) {
		request.doMakeRequest();
		short sn = 0;
		if (!checkConnect()) {
			return sn;
		}

		sn = SerialNumGenerator.getSerialNumGenerator().getASynNum();
		SkyMessage req = cloneSkyMessage(request, sn);
		boolean ret = mConnector.postMessage(req);
		if (ret) {
			TimerController.getInstance().addTimeTask(this,
					(Object) (SkyMessage) req, timeOut, 0);
		} else {
			sn = 0;
		}
		return sn;

	}

	/**
	 * Unlike the other overloads, this one neither checks the connection nor hands the clone to
	 * the connector; it only stamps a serial and arms a timeout for it.
	 */
	public int postMessage(SkyMessage request, int timeOut, boolean isReconnected) {
		request.doMakeRequest();
		short sn = SerialNumGenerator.getSerialNumGenerator().getASynNum();
		SkyMessage req = cloneSkyMessage(request, sn);

		TimerController.getInstance().addTimeTask(this, (Object) (SkyMessage) req,
				timeOut, 0);

		return sn;
	}

	/**
	 * Like postMessage with a timeout, but also passes sendMessageTime as the timer task's final
	 * argument instead of 0.
	 */
	public int postImMessage(SkyMessage request, int timeOut,
			int sendMessageTime) {
		request.doMakeRequest();
		short sn = 0;
		if (!checkConnect()) {
			return sn;
		}

		sn = SerialNumGenerator.getSerialNumGenerator().getASynNum();
		SkyMessage req = cloneSkyMessage(request, sn);

		boolean ret = mConnector.postMessage(req);
		if (ret) {
			TimerController.getInstance().addTimeTask(this, (Object) req,
					timeOut, sendMessageTime);
		} else {
			sn = 0;
		}
		return sn;
	}

	@Override
	public SkyMessage sendMessage(SkyMessage request, long timeOut) {
		request.doMakeRequest();
		if (!checkConnect()) {
			Log.e("SkyMessage", "SkyMessage error checkConnect");
			return null;
		}
		SkyMessage req = null;
		SkyMessage response = null;

		short sn = SerialNumGenerator.getSerialNumGenerator().getSyncNum();
		request.getSkyHeader().setSerialNum(sn);
		request.serializeSkyHeader();

		// 注册同步模式等信号量
		boolean ret = mSynMsgArray.registSyncMsg(sn, null);
		if (!ret) {
			Log.e("SkyMessage", "SkyMessage error registSyncMsg");
			return response;
		}

		// 发送消息
		request.getSerializedData();
		req = (SkyMessage) request.clone();
		request.freeBuffer();
		ret = mConnector.postMessage(req);

		if (!ret) {
			// The slot is removed when the post fails so the serial does not stay registered with
			// no reply coming.
			mSynMsgArray.unRegistSyncMsg(sn);
			Log.e("SkyMessage", "SkyMessage error unRegistSyncMsg");
			return response;
		}

		// 等待响应
		response = (SkyMessage) mSynMsgArray.waitForResponse(sn, timeOut);
		if (response != null) {
			Log.i("SkyMessage", "SkyMessage success waitForResponse ");

		} else {
			// The same value onTime passes to a delegate whose asynchronous request timed out.
			mLastError = 1073741827;
			Log.e("SkyMessage", "SkyMessage error null");
		}

		return response;
	}

	/**
	 * Returns 0 without reconnecting when the address and port match the current ones and the
	 * connector reports connected; otherwise the returned value comes from the connector, or -1
	 * when there is none.
	 */
	public int connect(String addr, int port) {

		Log.d("SkyMessage", "SkyAgent::launchConnection connect :" + addr);

		if (mHostAddr != null && mHostAddr.equals(addr) && port == mHostPort
				&& checkConnect()) {
			return 0;
		}

		// Address and port are stored before the attempt, so a failed connect still changes what
		// getHostAddr and getHostPort report.
		mHostAddr = addr;
		mHostPort = port;
		int ret = -1;
		if (mConnector != null) {
			ret = mConnector.connect(addr, port);
		}
		return ret;
	}

	/**
	 * Returns -1 when not connected, when no reply arrives or when the reply cannot be parsed;
	 * otherwise the server's return code. Only a code of 0 sets the login flag, session id, socket
	 * handle and user id.
	 */
	private int implSessionLogin(String sessionId) {
		int retCode = -1;
		if (mConnector == null || !mConnector.isConnected()) {
			return retCode;
		}
		SkyMessage response = null;
		SkyLoginRequest request = new SkyLoginRequest(sessionId);
		response = sendMessage((SkyMessage) request, LOGIN_TIME_OUT);

		if (response != null) {
			SkyLoginResponse res = new SkyLoginResponse();

			boolean ret = res.deserialize(response.getSerializedData(),
					response.getLength());
			if (ret) {
				retCode = res.getReturnCode();
				if (retCode == 0) {
					mIsLogin = true;
					mSessionId = sessionId;
					mSocketHandle = res.getSocketHandle();
					mUserId = res.getUserId();
				}
			}
		}

		return retCode;
	}

	/**
	 * Builds the pipe-separated key:value text attached to login requests. For example, with
	 * software type "A1" and isIM true it begins
	 * "clienttype:mobile|Sid:694C2617|mtype:A1|isunifiedpassword:1|isiwindlogin:1|Model:" followed
	 * by device, network, memory and carrier fields.
	 */
	private String AssembleLoginString(String loginName, String softwareType,
			boolean isIM) {
		String ChannelID = "694C2617";
		String resultStr = "";

		if (!ChannelID.equals("")) {
			resultStr += "clienttype:mobile|Sid:" + ChannelID;
		} else {
			resultStr += "clienttype:mobile|Sid:1";
		}
		// A stored anonymous name is reported as hisuser only when it starts with SJZC_, the login
		// name does not and the two differ: login "user1" with stored "SJZC_9" adds
		// "|hisuser:SJZC_9".
		if (loginName != null && !loginName.equals("____anonymous")) {
			if (DBBase.getInstance() != null) {
				String anonymityID = DBBase.getInstance().getKeyValue(
						"_anonymousLoginName");

				if (anonymityID != null) {
					if (!anonymityID.equals("")) {
						if (!loginName.startsWith("SJZC_")
								&& anonymityID.startsWith("SJZC_")) {
							if (!loginName.equals(anonymityID)) {
								resultStr += "|hisuser:" + anonymityID;
							}
						}
					}
				}
			}
		}
		if (softwareType != null && !softwareType.equals("")) {
			resultStr += "|mtype:" + softwareType;
		}
		resultStr += "|isunifiedpassword:1";

		if (isIM) {
			resultStr += "|isiwindlogin:1";
		}

		resultStr += "|Model:" + android.os.Build.MODEL;
		resultStr += "|TerminalFlag:"
				+ GlobalStaticData.getConfig().getTerminalFlag();
		resultStr += "|System:Android" + android.os.Build.VERSION.RELEASE
				+ "";
		resultStr += "|Monitor:1," + mSkyContext.getScreenWidth() + "x"
				+ mSkyContext.getScreenHeight();

		if (mSkyContext != null) {
			// Colons are stripped from the MAC text, so "AA:BB:CC" becomes "AABBCC".
			String macStr = mSkyContext.getLocalMacAddress().replace(":", "");
			resultStr += "|Mac:" + macStr;
		} else {
			if (DBBase.getInstance() != null) {
				String anonymityID = DBBase.getInstance().getKeyValue(
						"_anonymousLoginName");
				if (anonymityID != null) {
					if (!anonymityID.equals("") && loginName != null) {
						if (!loginName.startsWith("SJZC_")
								&& anonymityID.startsWith("SJZC_")) {
							if (!loginName.equals(anonymityID)) {
								resultStr += "|Mac:" + anonymityID;
							}
						}
					}
				}
			}
		}
		resultStr += "|Network:" + mSkyContext.getNetworkName();
		resultStr += "|Ram:" + mSkyContext.getTotalMemory();
		resultStr += "|Operators:" + mSkyContext.getProviderName();
		return resultStr;
	}

	/**
	 * Sends the same authentication request as implAuthLogin but only reports the server's login
	 * status; it does not check the connection first and changes no agent state. Returns -1 when
	 * there is no reply or it cannot be parsed.
	 */
	public int authRequest(String loginName, String password, boolean isIM) {
		LoginAuthentRequest request = new LoginAuthentRequest(loginName,
				password, GlobalStaticData.getConfig().getLoginModel(),
				mLoginCfgType, GlobalStaticData.getConfig().getTerminalType(),
				GlobalStaticData.getConfig().getVersion()
						+ GlobalStaticData.getConfig().getLastVersion(
								mSkyContext));
		request.setOtherInfo(AssembleLoginString(loginName, GlobalStaticData
				.getConfig().getSoftWareType(), isIM));
		SkyMessage response = sendMessage((SkyMessage) request, 6000L);

		if (response != null) {
			SkyAuthLoginResponse res = new SkyAuthLoginResponse();
			boolean ret = res.deserialize(response.getSerializedData(),
					response.getLength());
			if (!ret) {
				return -1;
			} else {
				Log.d("SkyMessage", res.getReturnString());
				return res.getLoginStatus();
			}
		} else {
			return -1;
		}
	}

	/**
	 * Synchronous form of the encryption negotiation that login posts asynchronously. Returns true
	 * when the reply command matches, even if applying the settings threw.
	 */
	public boolean implSkyAlgoRequest() {
		SkyMessage response = null;
		boolean status = false;
		SkyAlgoNegoRequest ANrequest = new SkyAlgoNegoRequest();
		response = sendMessage((SkyMessage) ANrequest, LOGIN_TIME_OUT);
		if (response != null) {
			SkyMessage message = (SkyMessage) response;
			// 获得返回消息的cmd
			int cmd = response.getHeader().getCommand();
			// 获得socketHandle
			response.getSkyHeader().getSourceSocketHandle();
			// 0xa00004 equals 10485764, the command onSkyMessage handles for the same reply.
			if (cmd == 0xa00004) {
				// 服务器返回加密方式协商响应消息
				// --1.创建应答对象
				SkyAlgoNegoResponse ANres = new SkyAlgoNegoResponse();
				// --2.使用消息数据流初始化应答对象
				ANres.deserialize(message.getSerializedData(),
						message.getLength());
				// --3.设置全局加密密码
				try {
					// The key index is half the encode value: an encode of 5 selects getKey(2).
					ProcessMessage.getInstance().setEncryptKey(
							ANres.getKey(ANres.getEncode() >> 1));
					ProcessMessage.getInstance().setEncryptCode(
							ANres.getEncode());
					ProcessMessage.getInstance().setZipCode(ANres.getZip());
				} catch (Exception e) {
					e.printStackTrace();
				}

				status = true;
			}
		}
		return status;
	}

	/**
	 * Authenticates, and on status 0 stores the session, auth data and user id, then logs in with
	 * the returned session id. Status 28 keeps only the auth data and returns at once with no
	 * session login. The returned value is the authentication status, so a failed session login
	 * afterwards still yields 0.
	 */
	private int implAuthLogin(String loginName, String password, boolean isIM) {
		int retCode = -1;
		if (mConnector == null || !mConnector.isConnected()) {
			return retCode;
		}
		SkyMessage response = null;
		LoginAuthentRequest request = new LoginAuthentRequest(loginName,
				password, GlobalStaticData.getConfig().getLoginModel(),
				mLoginCfgType, GlobalStaticData.getConfig().getTerminalType(),
				GlobalStaticData.getConfig().getVersion()
						+ GlobalStaticData.getConfig().getLastVersion(
								mSkyContext));
		request.setOtherInfo(AssembleLoginString(loginName, GlobalStaticData
				.getConfig().getSoftWareType(), isIM));

		response = sendMessage((SkyMessage) request, LOGIN_TIME_OUT);
		if (response != null) {
			SkyAuthLoginResponse res = new SkyAuthLoginResponse();
			boolean ret = res.deserialize(response.getSerializedData(),
					response.getLength());
			if (!ret) {
				retCode = -1;
			} else {
				retCode = res.getLoginStatus();

				if (28 == retCode) {
					mAuthdata = res.getAuthdata();
					return retCode;
				} else if (retCode == 0) {
					mIsLogin = true;
					mSessionId = res.getSessionId();
					mAuthdata = res.getAuthdata();

					if (mAuthdata != null) {
						mUserId = mAuthdata.UserID;

						// The first login name starting with SJZC_ is stored, and the
						// _hasanonymoususer flag set to "true" stops later logins from overwriting
						// it; AssembleLoginString reads that stored name back.
						if (DBBase.getInstance() != null
								&& (DBBase.getInstance().getKeyValue(
										"_hasanonymoususer") == null || !DBBase
										.getInstance().getKeyValue(
												"_hasanonymoususer")
										.equals("true"))) {
							if (mAuthdata.loginName != null) {
								if ((mAuthdata.loginName.startsWith("SJZC_"))) {
									DBBase.getInstance().updateKeyValue(
											"_anonymousLoginName",
											mAuthdata.loginName);
									DBBase.getInstance().updateKeyValue(
											"_hasanonymoususer", "true");
								}
							}
						}
					}

					int sessionRet = implSessionLogin(mSessionId);
					if (sessionRet != 0) {
						// On session failure the connection is closed, but the worker threads are
						// still resumed below.
						mConnector.closeConnect();
					} else {
						SkyAlgoNegoRequest ANrequest = new SkyAlgoNegoRequest();
						postMessage((SkyMessage) ANrequest);
					}

					setUpdateSessionThreadPause(false);
					resumeAllThreads();
				}
			}
		}
		return retCode;
	}

	@Override
	public void addDelegate(SkyDelegate delegate) {
		mDelegateVector.addElement(delegate);
	}

	@Override
	public void closeConnect() {
		mIsLogin = false;
		if (mConnector != null) {
			mConnector.closeConnect();
		}

		if (mSubscribeThread != null) {
			mSubscribeThread.setPause(true);
		}

		if (mUpdateSessionThread != null) {
			mUpdateSessionThread.setPause(true);
		}

		if (mHeartBeatThread != null) {
			mHeartBeatThread.setPause(true);
		}
	}

	/**
	 * Pauses the connector thread and closes the socket through closeConnectWithOutListener
	 * instead of the connector's closeConnect; the worker threads are paused as in closeConnect.
	 */
	public void closeConnectWithoutListener() {
		mIsLogin = false;
		if (mConnector != null) {
			mConnector.pauseThread(true);
			mConnector.getSkySocket().closeConnectWithOutListener();
		}

		if (mSubscribeThread != null) {
			mSubscribeThread.setPause(true);
		}

		if (mUpdateSessionThread != null) {
			mUpdateSessionThread.setPause(true);
		}

		if (mHeartBeatThread != null) {
			mHeartBeatThread.setPause(true);
		}
	}

	public SkyConnector getConnector() {
		return mConnector;
	}

	/**
	 * Unpauses the connector thread first, then the heartbeat, subscribe and session-update
	 * threads.
	 */
	public void resumeAllThreads() {
		mConnector.pauseThread(false);
		resumeThreads();
	}

	private void resumeThreads() {
		mHeartBeatThread.setPause(false);

		mSubscribeThread.setPause(false);
		if (mUpdateSessionThread != null) {
			mUpdateSessionThread.setPause(false);
		}
	}

	public void setUpdateSessionThreadPause(boolean paused) {
		mUpdateSessionThread.setPause(paused);
	}

	/**
	 * A failure also stores 1073741825 in mLastError, which getLastError exposes.
	 */
	public boolean checkConnect() {
		boolean ret = false;
		if (mConnector == null || !mConnector.isConnected()) {
			Log.i("checkConnect", "checkConnect " + mConnector);

			mLastError = 1073741825;
		} else {
			ret = true;
		}

		return ret;
	}

	/**
	 * setBuffer copies the serialized data onto the clone before freeBuffer runs; freeing first
	 * would leave the clone with no packet to send.
	 */
	private SkyMessage cloneSkyMessage(SkyMessage request, short sn) {
		// 为了消息继续使用，直接利用Clone函数产生消息，append到发送队列上
		// clone 一个新的消息到队列上。
		// 对clone之后的消息追加上数据包，释放原消息的数据包
		request.getSkyHeader().setSerialNum(sn);
		request.serializeSkyHeader();
		request.getSerializedData();

		SkyMessage req = (SkyMessage) request.clone();
		req.setBuffer(request.getSerializedData(), request.getLength());
		request.freeBuffer();

		return req;
	}

	/**
	 * Stops only the subscribe thread and the connector; the heartbeat and session-update threads
	 * are left as they are.
	 */
	public void disconnect() {
		mIsLogin = false;

		if (mSubscribeThread != null) {
			mSubscribeThread.askStop();
		}

		if (mConnector != null) {
			mConnector.terminateThread();
		}

		if (mAgentMonitor != null) {
			mAgentMonitor.agentDisconnect();
		}
	}

	public void reConnectFailed() {
		if (mAgentMonitor != null) {
			mAgentMonitor.agentReconnectFailed();
		}
	}

	public void willUpdateSession() {
		if (mAgentMonitor != null) {
			mAgentMonitor.agentWillUpdateSession(this);
		}
	}

	public void onUpdateSession() {
		if (mAgentMonitor != null) {
			mAgentMonitor.agentOnUpdateSession(this);
		}
	}

	@Override
	public SkyDelegate removeDelegate(int usAppClass) {
		SkyDelegate delegate = null;
		for (int i = 0; i < mDelegateVector.size(); i++) {
			delegate = (SkyDelegate) mDelegateVector.elementAt(i);
			if (usAppClass == delegate.getAppClass()) {
				mDelegateVector.removeElementAt(i);
				return delegate;
			}
		}
		return null;
	}

	/**
	 * Both the app class and the serial number must match; a delegate with the right class but
	 * another serial is kept.
	 */
	public SkyDelegate removeDelegate(int command, int serialNum) {
		SkyDelegate delegate = null;
		for (int i = 0; i < mDelegateVector.size(); i++) {
			delegate = (SkyDelegate) mDelegateVector.elementAt(i);
			if (command == delegate.getAppClass()
					&& delegate.getSerialNum() == serialNum) {
				mDelegateVector.removeElementAt(i);
				return delegate;
			}
		}
		return null;
	}

	public void setProxyInfo(ProxyInfo proxyInfo) {
		if (mConnector != null) {
			mConnector.setProxyInfo(proxyInfo);
		}
	}

	@Override
	public void terminate() {
		mIsLogin = false;
		mSkyAgentMessage = "\u03b4\ufffd\ufffd\ufffd\u04f7\ufffd\ufffd\ufffd\ufffd\ufffd,\ufffd\ufffd\ufffd\u0235\ufffd\u00bc";
		if (mHeartBeatThread != null) {
			mHeartBeatThread.askStop();
		}

		if (mSubscribeThread != null) {
			mSubscribeThread.askStop();
		}

		if (mUpdateSessionThread != null) {
			mUpdateSessionThread.askStop();
		}
		mConnector.terminateThread();
	}

	public void closeSocket() {
		if (mConnector != null) {
			mConnector.closeSocket();
		}
	}

	/**
	 * Replaces the sync array, threads, connector and subscribe manager with new instances in the
	 * same order as the constructor.
	 */
	private void startThread() {
		mSynMsgArray = new SyncMessageArray();

		mHeartBeatThread = new HeartBeatThread(this);
		mHeartBeatThread.start();
		mSubscribeThread = new SubscribeThread(this);
		mSubscribeThread.start();
		mUpdateSessionThread = new UpdateSessionThread(this);
		mUpdateSessionThread.start();
		mConnector = new SkyConnector(this);
		mSubscribeManager = new SubscribeManager(this);
	}

	@Override
	public synchronized void onSkyMessage(SkyMessage msg) {

		mHeartBeatThread.delayHeartBeatMessage();

		// 获得返回消息的cmd
		int cmd = msg.getHeader().getCommand();

		// 获得socketHandle
		int headSocket = msg.getSkyHeader().getSourceSocketHandle();

		// 判断此消息是否是同步消息反馈
		if (msg.getSkyHeader().getSerialNum() < 4096) {
			mSynMsgArray.copyMessageAndSendSignal(msg.getSkyHeader()
					.getSerialNum(), msg);
			// A synchronous reply from this agent's own socket handle stops here; from any other
			// handle it is also dispatched by command below.
			if (mSocketHandle == headSocket) {
				return;
			}
		}

		if (cmd == 10485921) {
			// 心跳消息
			mHeartBeatThread.onHeartBeatMessage(msg);
		} else if (cmd == 1051721930) {
			// 会话更新应答
			mUpdateSessionThread.onUpdateSessionMessage(msg);
		} else if (cmd == 10485764) {
			SkyAlgoNegoResponse ANres = new SkyAlgoNegoResponse();
			// --2.使用消息数据流初始化应答对象
			ANres.deserialize(msg.getSerializedData(), msg.getLength());
			// --3.设置全局加密密码
			try {
				ProcessMessage.getInstance().setEncryptKey(
						ANres.getKey(ANres.getEncode() >> 1));
				ProcessMessage.getInstance().setEncryptCode(ANres.getEncode());
				ProcessMessage.getInstance().setZipCode(ANres.getZip());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (cmd == 10485778) {

			PublishInfoMessage publishInfoMsg = new PublishInfoMessage();

			publishInfoMsg.deserialize(msg.getSerializedData(), msg.getLength());

			short topic = publishInfoMsg.getSubscribeId();

			// Topics of 10000 or more are parsed but dropped.
			if (topic < 10000)
				mSubscribeManager.pushPublishInfo(topic,
						publishInfoMsg.getPublishInfoStream());
		} else {

			// 查找消息分发
			int serialNum = msg.getSkyHeader().getSerialNum();
			for (int i = 0; i < mDelegateVector.size(); i++) {
				SkyDelegate delegate = (SkyDelegate) mDelegateVector
						.elementAt(i);
				// Serial 0 never matches. The first delegate with the same serial is removed even
				// when its app class differs from the command, in which case the reply is dropped
				// and that delegate does not fire.
				if (serialNum != 0
						&& serialNum == delegate.getSerialNum()) {
					mDelegateVector.removeElementAt(i);
					Log.d("SkyMessage", "onSkyMessage::cmd:" + cmd
							+ " origin cmd:" + delegate.getAppClass());
					if (cmd == delegate.getAppClass()) {
						delegate.processMessage(msg);
					}
					return;
				}
			}
		}
	}

	/**
	 * Stamps the caller record with packet size, serial and a "yyyy-MM-dd" date plus time, then
	 * appends it to the context's monitor list; a null record is ignored.
	 */
	private void monitorNetWork(RFCCallerInfo callerModel, int size, int serid) {// 网络监控相关
		if (callerModel != null) {
			callerModel.setPacketSize(size);
			callerModel.setSerialNumber(serid);
			callerModel.setCurrentTime(TimeHelper.getInstance().getDate(
					"yyyy-MM-dd")
					+ " " + TimeHelper.getInstance().getTimeEx());
			mSkyContext.getNetCallerMonitorList().add(callerModel);
		}
	}

	@Override
	public boolean isLogin() {
		return mConnector != null && mConnector.isConnected();
	}

	public int getLastError() {
		return mLastError;
	}

	public String getSkyClientMessage() {
		return mSkyAgentMessage;
	}

	public boolean isAutoReconnect() {
		return mIsAutoReconect;
	}

	public void setAutoReconnect(boolean isAutoReconnect) {
		mIsAutoReconect = isAutoReconnect;
	}

	public void setSkyAgentMonitor(ISkyAgentMonitor monitor) {
		mAgentMonitor = monitor;
	}

	public void setOnSkyMsgDelegateEx(ISkyMsgDelegateEx listener) {
		mSkyMsgDelegateEx = listener;
	}

	public AuthenticatData getAuthdata() {
		return mAuthdata;
	}

	@Override
	public synchronized void onTime(Object obj, int nTaskID) {
		try {

			int cmd = ((SkyMessage) obj).getHeader().getCommand();
			int classCmd = cmd >> 20;
			for (int i = 0; i < mDelegateVector.size(); i++) {
				SkyDelegate dlg = (SkyDelegate) mDelegateVector.elementAt(i);
				if (((SkyMessage) obj).getSkyHeader().getSerialNum() > 4096
						&& ((SkyMessage) obj).getSkyHeader().getSerialNum() == dlg
								.getSerialNum()) {
					mDelegateVector.removeElementAt(i);
					if (dlg.processMessage(
							1073741827, ((SkyMessage) obj).getSkyHeader()
									.getSerialNum())
							|| classCmd == 1010)
						return;
					else
						return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void sendSubscribeSignal(ComplexReturnAssist assist) {

		Log.d("Subscribe", "SkyAgent sendSubscribeSignal");
		mSubscribeThread.sendSignal(assist);
	}

	@Override
	public boolean subscribeForServer(ComplexReturnAssist assist) {

		Log.d("Subscribe", "Subscribe subscribeForServer");

		ComplexSubscribeReqMsg complexSubscribeRequestMsg = new ComplexSubscribeReqMsg();

		PacketStream tmpComplexSubscribeBuffer = new PacketStream();

		try {

			boolean ret = mSubscribeManager
					.serializeAllSubscribe(tmpComplexSubscribeBuffer);
			if (!ret) {

				Log.d("Subscribe", " mSubscribeManager.serializeAllSubscribe");
				assist.setSubThreadFinish(true);
				return true;
			}

			complexSubscribeRequestMsg.doMakeRequest();

			complexSubscribeRequestMsg.getComplexSubscribeStream()
					.appendStream(tmpComplexSubscribeBuffer);

			Log.d("Subscribe", "Subscribe send ...");

			SkyMessage response = sendMessage(complexSubscribeRequestMsg, 3000);

			if (response == null) {
				return false;
			}

			SkyResponse cmRes = new SkyResponse();
			ret = cmRes.deserialize(response.getSerializedData(),
					response.getLength());
			if (!ret) {
				Log.d("Subscribe", "Subscribe send error");
				return false;
			}

			if (cmRes.getReturnCode() != 0) {

				Log.d("Subscribe", "Subscribe send error");
				return false;
			} else {
				Log.d("Subscribe", "Subscribe send success");
			}
			assist.setSubThreadFinish(true);
			updateCompleteTag();
			clearUnAvailableSubscribe();
		} catch (Exception e) {
			Log.d("Subscribe", " exception:" + e.getMessage());
			e.printStackTrace();
			return false;
		} finally {
			// The temporary stream is closed on every path, including the early returns and the
			// exception path.
			tmpComplexSubscribeBuffer.close();
		}

		return true;
	}

	private void updateCompleteTag() {
		mSubscribeManager.updateCompleteTag();
	}

	private void clearUnAvailableSubscribe() {
		mSubscribeManager.clearUnAvailableContent();
	}

	public void clearAllSubscriber() {
		mSubscribeManager.clearAllComplexTopic();
	}

	@Override
	public ISubscriber getSubscriber(int index) {
		return mSubscribeManager.getSubscriber(index);
	}

	@Override
	public int newSubscriber(byte contentLevel) {
		Subscriber subscriber = new Subscriber(mSubscribeManager, contentLevel);
		return subscriber.getIndex();
	}

	public void setLoginConfig(int config) {
		mLoginCfgType = config;
	}

	public void setAuthData(AuthenticatData data) {
		mAuthdata = data;
	}

	/**
	 * Synchronized with onSkyMessage and onTime, so pending delegates are not cleared in the
	 * middle of a dispatch.
	 */
	public synchronized void clearLisener() {
		mDelegateVector.removeAllElements();
	}

	@Override
	public int autoReconnectSkyServer() {
		return 0;
	}

	@Override
	public IPublisher newPublisher() {
		return null;
	}

	// 消息实现
	public int handleMessage(Message msg) {
		if (msg.what == MESSAGE_DULPLICATE_LOGIN && mSkyMsgDelegateEx != null) {
			mSkyMsgDelegateEx.onSkyError(msg.what, msg.arg1);
		}

		return 0;
	}
}
