/*
 * Extends CtxDetailActivity so that each of its five requests (favourQry, share, comment, favour,
 * favourCancel) is also posted through its own CommunicationProxy. Each override calls super to
 * build the request, posts a CommunicationData built from it, and returns the original to the
 * caller. When a reply arrives, the proxy's onReceive puts the response Bundle into a Message
 * tagged with an event code and sends it to evtHandler. The handler turns the Bundle back into a
 * CommunicationData and calls the matching parent callback.
 */
package com.welvevex.bookshare.ui.person;

import android.os.Handler;

import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

public class JAPCtxDetailActivity extends CtxDetailActivity {
    /**
     * Created with the no-argument constructor while the activity is being built, so it uses the
     * looper of the main thread; proxy replies are handled there whichever thread delivers them.
     */
    private final Handler evtHandler = new uiHandler();
    /**
     * This is only this activity typed as the parent class; calls made through it reach the
     * parent's on-methods or any overrides of them.
     */
    private final CtxDetailActivity delegator = this;
    /**
     * These private codes only need to differ from one another, because messages carrying them go
     * to evtHandler alone.
     */
    private final int EVT_USERFAVOURQRY = 0x1000;
    private final int EVT_USERSHARE = 0x1001;
    private final int EVT_USERCOMMENT = 0x1002;
    private final int EVT_USERFAVOUR = 0x1003;
    private final int EVT_USERFAVOURCANCEL = 0x1004;
    private final favourQryCommunicationProxy pxyFavourQry = new favourQryCommunicationProxy();
    private final shareCommunicationProxy pxyShare = new shareCommunicationProxy();
    private final commentCommunicationProxy pxyComment = new commentCommunicationProxy();
    private final favourCommunicationProxy pxyFavour = new favourCommunicationProxy();
    private final favourCancelCommunicationProxy pxyFavourCancel = new favourCancelCommunicationProxy();

    @Override
    public final CommunicationData favourQry(long userID, long textid) {
        // Marked final so no further subclass can skip the proxy post; the caller still gets the
        // same object that super returned.
        CommunicationData cd = super.favourQry(userID, textid);
        pxyFavourQry.post(new CommunicationData(cd));
        return cd;
    }

    @Override
    public final CommunicationData share(long txtID) {
        CommunicationData cd = super.share(txtID);
        pxyShare.post(new CommunicationData(cd));
        return cd;
    }

    @Override
    public final CommunicationData comment(long userid, long textid, String txt) {
        CommunicationData cd = super.comment(userid, textid, txt);
        pxyComment.post(new CommunicationData(cd));
        return cd;
    }

    @Override
    public final CommunicationData favour(long userID, long textid) {
        CommunicationData cd = super.favour(userID, textid);
        pxyFavour.post(new CommunicationData(cd));
        return cd;
    }

    @Override
    public final CommunicationData favourCancel(long userID, long textid) {
        CommunicationData cd = super.favourCancel(userID, textid);
        pxyFavourCancel.post(new CommunicationData(cd));
        return cd;
    }

    private class favourQryCommunicationProxy extends CommunicationProxy {
        public void onReceive(CommunicationData cd) {
            // A new Message is built for every reply, and the response Bundle travels in its data.
            android.os.Message msg = new android.os.Message();
            msg.what = EVT_USERFAVOURQRY;
            msg.setData(cd.getResponseData());
            evtHandler.sendMessage(msg);
        }
    }

    private class shareCommunicationProxy extends CommunicationProxy {
        public void onReceive(CommunicationData cd) {
            android.os.Message msg = new android.os.Message();
            msg.what = EVT_USERSHARE;
            msg.setData(cd.getResponseData());
            evtHandler.sendMessage(msg);
        }
    }

    private class commentCommunicationProxy extends CommunicationProxy {
        public void onReceive(CommunicationData cd) {
            android.os.Message msg = new android.os.Message();
            msg.what = EVT_USERCOMMENT;
            msg.setData(cd.getResponseData());
            evtHandler.sendMessage(msg);
        }
    }

    private class favourCommunicationProxy extends CommunicationProxy {
        public void onReceive(CommunicationData cd) {
            android.os.Message msg = new android.os.Message();
            msg.what = EVT_USERFAVOUR;
            msg.setData(cd.getResponseData());
            evtHandler.sendMessage(msg);
        }
    }

    private class favourCancelCommunicationProxy extends CommunicationProxy {
        public void onReceive(CommunicationData cd) {
            android.os.Message msg = new android.os.Message();
            msg.what = EVT_USERFAVOURCANCEL;
            msg.setData(cd.getResponseData());
            evtHandler.sendMessage(msg);
        }
    }

    /**
     * Codes it does not recognise fall through the switch and are ignored.
     */
    private class uiHandler extends Handler {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case EVT_USERFAVOURQRY:
                    delegator.onFavourQry(new CommunicationData(msg.getData()));
                    break;
                case EVT_USERSHARE:
                    delegator.onShare(new CommunicationData(msg.getData()));
                    break;
                case EVT_USERCOMMENT:
                    delegator.onComment(new CommunicationData(msg.getData()));
                    break;
                case EVT_USERFAVOUR:
                    delegator.onFavour(new CommunicationData(msg.getData()));
                    break;
                case EVT_USERFAVOURCANCEL:
                    delegator.onFavourCancel(new CommunicationData(msg.getData()));
                    break;
            }
        }
    }
}
