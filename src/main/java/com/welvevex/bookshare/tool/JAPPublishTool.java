/*
 * Runs the ISBN lookup of PublishTool asynchronously. listbook builds the request through the
 * superclass, posts a CommunicationData made from it to a proxy and returns the request at once.
 * The proxy's onReceive wraps the response bundle in a Message for a Handler, which then calls
 * onListbook on the Handler's thread.
 */
package com.welvevex.bookshare.tool;

import android.os.Handler;
import android.os.Message;

import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

/**
 * PublishTool JAP layer
 *
 */
public class JAPPublishTool extends PublishTool {

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * onListbook runs on that thread.
     */
    private final Handler evtHandler = new uiHandler();

    private final PublishTool delegator = this;

    private final int EVT_LISTBOOK = 0x1000;

    private final listbookCommunicationProxy pxyListbook = new listbookCommunicationProxy();


    public JAPPublishTool() {}

    public final CommunicationData listbook(String isbn) {
        // The caller gets the request back immediately, and the result arrives later only through
        // onListbook.
        final CommunicationData url = super.listbook(isbn);

        // async JAP request MUST use proxy

        pxyListbook.post(new CommunicationData(url));

        return url;
    }

    private class uiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVT_LISTBOOK:
                    delegator.onListbook(new CommunicationData(msg.getData()));
                    break;
                default:
                    return;
            }
        }
    }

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
