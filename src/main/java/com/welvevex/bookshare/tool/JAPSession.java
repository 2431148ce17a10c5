/*
 * Runs the three requests of Session, loginNew, auth and login, asynchronously. Each public method
 * gets its request from the superclass, posts a CommunicationData built from it to a dedicated
 * proxy and returns the request without waiting. When a proxy's onReceive fires, it sends the
 * response bundle under its own event code to the shared Handler. The Handler dispatches to
 * onLoginNew, onAuth or onLogin on the thread that created this session.
 */
package com.welvevex.bookshare.tool;

import android.os.Handler;
import android.os.Message;

import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

/**
 * Session JAP layer
 *
 */
public class JAPSession extends Session {

    /**
     * Field initializers run before the constructor body, so this Handler exists before any proxy
     * can deliver a message. It needs a Looper on the creating thread.
     */
    private final Handler evtHandler = new uiHandler();

    private final Session delegator = this;

    /**
     * Each proxy class hard-codes one of these values and handleMessage maps it back, so the
     * values must stay distinct and in step on both sides.
     */
    private final int EVT_LOGINNEW = 0x1000;
    private final int EVT_AUTH = 0x1001;
    private final int EVT_LOGIN = 0x1002;

    private final loginNewCommunicationProxy pxyLoginNew = new loginNewCommunicationProxy();
    private final authCommunicationProxy pxyAuth = new authCommunicationProxy();
    private final loginCommunicationProxy pxyLogin = new loginCommunicationProxy();


    public JAPSession() {}

    public final CommunicationData loginNew(String phone, String codeMD5 ,int appType) {
        final CommunicationData url = super.loginNew(phone,codeMD5,appType);

        // async JAP request MUST use proxy

        pxyLoginNew.post(new CommunicationData(url));

        return url;
    }

    public final CommunicationData auth(String phone, int smsFlag, int appType) {
        // The parameters go straight to the superclass, and the request it builds is what the
        // caller gets back.
        final CommunicationData url = super.auth(phone,smsFlag,appType);

        // async JAP request MUST use proxy

        pxyAuth.post(new CommunicationData(url));

        return url;
    }

    public final CommunicationData login(String phone, String codeMD5 ,int appType) {
        final CommunicationData url = super.login(phone,codeMD5,appType);

        // async JAP request MUST use proxy

        pxyLogin.post(new CommunicationData(url));

        return url;
    }

    // UI thread entry start
    private class uiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Messages carry only the response bundle, which is wrapped in a fresh
            // CommunicationData before the callback. Any other code returns silently.
            switch (msg.what) {
                case EVT_LOGINNEW:
                    delegator.onLoginNew(new CommunicationData(msg.getData()));
                    break;
                case EVT_AUTH:
                    delegator.onAuth(new CommunicationData(msg.getData()));
                    break;
                case EVT_LOGIN:
                    delegator.onLogin(new CommunicationData(msg.getData()));
                    break;
                default:
                    return;
            }
        }
    }

    // JAP thread entry start
    private class loginNewCommunicationProxy extends CommunicationProxy
    {

        @Override
        public void onReceive(CommunicationData cd) {
            final Message msg = new Message();
            msg.what = EVT_LOGINNEW;
            msg.setData(cd.getResponseData());
            evtHandler.sendMessage(msg);
        }
    }

    // JAP thread entry start
    private class authCommunicationProxy extends CommunicationProxy
    {

        @Override
        public void onReceive(CommunicationData cd) {
            final Message msg = new Message();
            msg.what = EVT_AUTH;
            msg.setData(cd.getResponseData());
            evtHandler.sendMessage(msg);
        }
    }

    // JAP thread entry start
    private class loginCommunicationProxy extends CommunicationProxy
    {

        @Override
        public void onReceive(CommunicationData cd) {
            final Message msg = new Message();
            msg.what = EVT_LOGIN;
            msg.setData(cd.getResponseData());
            evtHandler.sendMessage(msg);
        }
    }

}
