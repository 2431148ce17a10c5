/*
 * Extends ExchangeAddressDetailActivity so that the listpoi request is also posted through a
 * CommunicationProxy. When the reply arrives, the proxy puts the response Bundle into a Message
 * tagged EVT_LISTPOI and sends it to a Handler created on the main thread. That Handler rebuilds a
 * CommunicationData and calls the parent's onListpoi, so that callback runs on the main thread.
 */
package com.welvevex.bookshare.ui.person;

import android.os.Handler;

import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

public class JAPExchangeAddressDetailActivity extends ExchangeAddressDetailActivity {
    private final Handler evtHandler = new uiHandler();
    private final ExchangeAddressDetailActivity delegator = this;
    private final int EVT_LISTPOI = 0x1000;
    private final listpoiCommunicationProxy pxyListpoi = new listpoiCommunicationProxy();

    /**
     * Final so it cannot be overridden again; super builds the request and the caller gets that
     * same object back.
     */
    public final CommunicationData listpoi() {
        CommunicationData cd = super.listpoi();
        pxyListpoi.post(new CommunicationData(cd));
        return cd;
    }

    private class listpoiCommunicationProxy extends CommunicationProxy {
        public void onReceive(CommunicationData cd) {
            android.os.Message msg = new android.os.Message();
            msg.what = EVT_LISTPOI;
            msg.setData(cd.getResponseData());
            evtHandler.sendMessage(msg);
        }
    }

    private class uiHandler extends Handler {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case EVT_LISTPOI:
                    delegator.onListpoi(new CommunicationData(msg.getData()));
                    break;
            }
        }
    }
}
