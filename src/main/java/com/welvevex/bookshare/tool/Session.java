package com.welvevex.bookshare.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalravo.WindnetManager;
import com.jalravo.util.IOThreadPool;
import com.selmetix.login.LoginData;
import com.selmetix.login.LoginRequest;
import com.selmetix.login.PhoneAuthenticode;
import com.selmetix.login.PhoneAuthenticodeRequest;
import com.selmetix.ui.CommunicationData;
import com.welvevex.bookshare.util.SPUtils;

/**
 * The logged-in user and the login requests. loginNew, auth and login build the requests; JAPSession
 * sends them and brings the replies to onLoginNew, onAuth and onLogin on the UI thread. After a
 * login is accepted, the socket session and the IM start follow (WindnetManager.loginSession), and
 * only then is the caller's callback run.
 */
public class Session {
	public static final String KEY_REGISTERED = "registered";
	public static final String KEY_MOBILE = "mobile";

	public long userID;
	public String sessionID;
	public String userName;
	/** The verification code of the last code request. */
	public String autoCode;

	public interface CallBack {
		void handle();
	}

	public interface FirstLoginCallBack {
		void firstLoginHandle(int errCode, String type, String userPhone);
	}

	public interface authCallBack {
		void handle(int errCode);
	}

	Context context;
	CallBack callBack;
	FirstLoginCallBack firstLoginCallBack;
	authCallBack authCallBack;
	private String phone;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public CommunicationData loginNew(String phone, String codeMD5, int appType) {
		return loginRequest(phone, codeMD5, appType);
	}

	public CommunicationData auth(String phone, int smsFlag, int appType) {
		PhoneAuthenticodeRequest req = new PhoneAuthenticodeRequest();
		req.appType = appType;
		req.params.phoneNumber = phone;
		req.params.smsFlag = smsFlag;
		return new CommunicationData(req);
	}

	public CommunicationData login(String phone, String codeMD5, int appType) {
		return loginRequest(phone, codeMD5, appType);
	}

	private CommunicationData loginRequest(String phone, String codeMD5, int appType) {
		this.phone = phone;
		LoginRequest req = new LoginRequest();
		req.appType = appType;
		req.params.phoneNumber = phone;
		req.params.verifyCodeMD5 = codeMD5;
		return new CommunicationData(req);
	}

	/** The request's error (500, 501) or else the reply's errCode. */
	private static int errorOf(CommunicationData cd) {
		if (cd.error != 0) {
			return cd.error;
		}
		return cd.get() instanceof LoginData ? ((LoginData) cd.get()).errCode
				: ((PhoneAuthenticode) cd.get()).errCode;
	}

	public void onLoginNew(final CommunicationData cd) {
		final FirstLoginCallBack handler = firstLoginCallBack;
		final String userPhone = phone;
		int err = errorOf(cd);
		if (err != 0) {
			if (handler != null) {
				handler.firstLoginHandle(err, null, userPhone);
			}
			return;
		}
		accept((LoginData) cd.get(), new Runnable() {
			@Override
			public void run() {
				if (handler != null) {
					handler.firstLoginHandle(userID != 0 ? 0 : CommunicationData.ERROR_FAILED,
							((LoginData) cd.get()).type, userPhone);
				}
			}
		});
	}

	public void onAuth(CommunicationData cd) {
		int err = errorOf(cd);
		if (err == 0) {
			autoCode = ((PhoneAuthenticode) cd.get()).results.verifyCode;
		}
		if (authCallBack != null) {
			authCallBack.handle(err);
		}
	}

	public void onLogin(CommunicationData cd) {
		final CallBack handler = callBack;
		if (errorOf(cd) == 0) {
			accept((LoginData) cd.get(), new Runnable() {
				@Override
				public void run() {
					if (handler != null && userID != 0) {
						handler.handle();
					}
				}
			});
		}
	}

	/**
	 * Takes the user from an accepted login, keeps the phone and the registered flag, and runs the
	 * socket login and IM start off the UI thread; done then runs on the UI thread (userID stays 0
	 * when the socket login failed).
	 */
	private void accept(final LoginData data, final Runnable done) {
		final String userPhone = phone;
		IOThreadPool.Instance().post(new Runnable() {
			@Override
			public void run() {
				WindnetManager.Instance().loginSession(data.results, new com.jalravo.BaseJsonRequest.OnResponseListener<Integer>() {
					@Override
					public void onResponse(Integer imUserId) {
						if (imUserId != null) {
							userID = data.results.userInfo.userID;
							sessionID = data.results.sessionID;
							userName = data.results.userInfo.userName;
							SPUtils.put(context, KEY_MOBILE, userPhone);
							SPUtils.put(context, KEY_REGISTERED, true);
						}
						mainHandler.post(done);
					}
				});
			}
		});
	}
}
