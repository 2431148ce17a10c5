/*
 * Sends ManualActivity's publish request through a CommunicationProxy and hands the response back
 * on the activity's looper. The overriding publish posts the parent's request. onReceive copies
 * the response bundle into a Message coded EVT_PUBLISH, and uiHandler rebuilds a CommunicationData
 * and calls onPublish.
 */
package com.welvevex.bookshare.ui.publish;

import android.os.Handler;
import android.os.Message;

import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

public class JAPManualActivity extends ManualActivity {
  private final Handler evtHandler = new uiHandler();
  
  private final ManualActivity delegator = this;
  
  private final int EVT_PUBLISH = 4096;
  
  /**
   * The parent builds the request, and this override is what sends it.
   */
  public final CommunicationData publish() {
    CommunicationData url = super.publish();
    pxyPublish.post(new CommunicationData(url));
    return url;
  }
  
  private final publishCommunicationProxy pxyPublish = new publishCommunicationProxy();
  
  private class publishCommunicationProxy extends CommunicationProxy {
    
    public void onReceive(CommunicationData cd) {
      Message msg = new Message();
      msg.what = EVT_PUBLISH;
      msg.setData(cd.getResponseData());
      evtHandler.sendMessage(msg);
    }
  }
  private class uiHandler extends Handler {
    
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case EVT_PUBLISH:
          delegator.onPublish(new CommunicationData(msg.getData()));
          break;
      }
    }
  }
}
