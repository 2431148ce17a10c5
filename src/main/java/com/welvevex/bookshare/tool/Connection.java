package com.welvevex.bookshare.tool;

import android.content.Context;

import com.jalravo.im.base.UserManager;
import com.welvevex.bookshare.util.SPUtils;

/**
 * The app's account: logs in by SMS code, logs in again with the stored phone, or by a third-party
 * platform id, and keeps the registered flag that MyApplication reads on start.
 */
public enum Connection {
	INSTANCE;

	public Session session;

	/** Makes the session; call on the UI thread, where its replies arrive. */
	public void init(Context context, Session.CallBack callBack) {
		session = new JAPSession();
		session.context = context.getApplicationContext();
		session.callBack = callBack;
	}

	public boolean isRegistered() {
		return (Boolean) SPUtils.get(session.context, Session.KEY_REGISTERED, false);
	}

	public void unregistered(Context context) {
		SPUtils.put(context, Session.KEY_REGISTERED, false);
		session.userID = 0;
		session.sessionID = null;
		session.userName = null;
		UserManager.Instance().cleanIds();
	}

	/**
	 * Has a code sent to the phone by SMS (smsFlag 1); the callback gets the error code (0:
	 * session.autoCode holds it; 205: asked too often).
	 */
	public void authorize(Context context, String phone, Session.authCallBack callBack, int appType) {
		session.authCallBack = callBack;
		session.auth(phone, 1, appType);
	}

	/** Logs in with the code the user typed; the callback gets the error code (263 wrong code). */
	public void loginFirst(Context context, String phone, String code, Session.FirstLoginCallBack callBack,
			int appType) {
		session.firstLoginCallBack = callBack;
		session.loginNew(phone, code, appType);
	}

	/** Logs in again with a stored phone: a fresh code is asked for, then the login is sent with it. */
	public void login(Context context, final String phone, Session.CallBack callBack, final int appType) {
		session.callBack = callBack;
		final Session.authCallBack previous = session.authCallBack;
		session.authCallBack = new Session.authCallBack() {
			@Override
			public void handle(int errCode) {
				session.authCallBack = previous;
				if (errCode == 0) {
					session.login(phone, session.autoCode, appType);
				}
			}
		};
		session.auth(phone, 0, appType);
	}

	/** Logs in by a third-party platform's user id; both callbacks run after the login. */
	public void thirdLogin(Context context, String platformUserId, final Session.CallBack callBack, int appType,
			final Session.CallBack thirdCallBack) {
		session.callBack = new Session.CallBack() {
			@Override
			public void handle() {
				if (callBack != null) {
					callBack.handle();
				}
				if (thirdCallBack != null) {
					thirdCallBack.handle();
				}
			}
		};
		session.login(platformUserId, "", appType);
	}
}
