/*
 * Gives publish, directPublish and listbook an asynchronous path. Each one builds its request
 * through the superclass, posts a CommunicationData made from it to its own proxy and returns the
 * request without waiting. Each proxy's onReceive tags the response bundle with its own event code
 * and sends it to one shared Handler. That Handler maps the code back to onPublish,
 * onDirectPublish or onListbook. The callbacks therefore run on the thread that constructed the
 * object rather than the thread that delivered the response.
 */
package com.welvevex.bookshare.tool;

import android.os.Handler;
import android.os.Message;

import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

/**
 * ScanTool JAP layer
 *
 */
public class JAPScanTool extends ScanTool {

    /**
     * Bound to the Looper of the thread running the constructor, so building this object on a
     * thread without a Looper fails here.
     */
    private final Handler evtHandler = new uiHandler();

    private final ScanTool delegator = this;

    /**
     * The codes only need to differ within this class, because each instance's Handler receives
     * only what its own proxies send. A duplicate code would route one response to the wrong
     * callback.
     */
    private final int EVT_PUBLISH = 0x1000;
    private final int EVT_DIRECTPUBLISH = 0x1001;
    private final int EVT_LISTBOOK = 0x1002;

    private final publishCommunicationProxy pxyPublish = new publishCommunicationProxy();
    private final directPublishCommunicationProxy pxyDirectPublish = new directPublishCommunicationProxy();
    private final listbookCommunicationProxy pxyListbook = new listbookCommunicationProxy();


    public JAPScanTool() {}

    public final CommunicationData publish() {
        final CommunicationData url = super.publish();

        // async JAP request MUST use proxy

        pxyPublish.post(new CommunicationData(url));

        return url;
    }

    public final CommunicationData directPublish(String isbn) {
        final CommunicationData url = super.directPublish(isbn);

        // async JAP request MUST use proxy

        pxyDirectPublish.post(new CommunicationData(url));

        return url;
    }

    public final CommunicationData listbook(String isbn) {
        final CommunicationData url = super.listbook(isbn);

        // async JAP request MUST use proxy

        pxyListbook.post(new CommunicationData(url));

        return url;
    }

    // UI thread entry start
    private class uiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Unknown codes are ignored. Because delegator is this, any overrides of the on*
            // methods still take effect.
            switch (msg.what) {
                case EVT_PUBLISH:
                    delegator.onPublish(new CommunicationData(msg.getData()));
                    break;
                case EVT_DIRECTPUBLISH:
                    delegator.onDirectPublish(new CommunicationData(msg.getData()));
                    break;
                case EVT_LISTBOOK:
                    delegator.onListbook(new CommunicationData(msg.getData()));
                    break;
                default:
                    return;
            }
        }
    }

    // JAP thread entry start
    private class publishCommunicationProxy extends CommunicationProxy
    {

        @Override
        public void onReceive(CommunicationData cd) {
            final Message msg = new Message();
            msg.what = EVT_PUBLISH;
            msg.setData(cd.getResponseData());
            evtHandler.sendMessage(msg);
        }
    }

    // JAP thread entry start
    private class directPublishCommunicationProxy extends CommunicationProxy
    {

        @Override
        public void onReceive(CommunicationData cd) {
            final Message msg = new Message();
            msg.what = EVT_DIRECTPUBLISH;
            msg.setData(cd.getResponseData());
            evtHandler.sendMessage(msg);
        }
    }

    // JAP thread entry start
    private class listbookCommunicationProxy extends CommunicationProxy
    {

        @Override
        public void onReceive(CommunicationData cd) {
            final Message msg = new Message();
            msg.what = EVT_LISTBOOK;
            msg.setData(cd.getResponseData());
            evtHandler.sendMessage(msg);
        }
    }

}
