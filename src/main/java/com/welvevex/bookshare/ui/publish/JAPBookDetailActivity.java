/*
 * Runs BookDetailActivity's publish and listbook requests through CommunicationProxy objects and
 * returns each response to the activity's main looper. Each overriding method passes the parent's
 * request to its proxy to send. The proxy's onReceive turns the response data into a Message with
 * its own code, and uiHandler rebuilds a CommunicationData from it and calls onPublish or
 * onListbook.
 */
package com.welvevex.bookshare.ui.publish;

import android.os.Handler;
import android.os.Message;

import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

public class JAPBookDetailActivity extends BookDetailActivity {
  /**
   * Created during construction, so it binds to that thread's looper; the onPublish and onListbook
   * callbacks therefore run on that thread.
   */
  private final Handler evtHandler = new uiHandler();
  
  private final BookDetailActivity delegator = this;
  
  /**
   * Message codes only need to differ from each other within uiHandler.
   */
  private final int EVT_PUBLISH = 4096;
  
  private final int EVT_LISTBOOK = 4097;
  
  /**
   * Returns the same data it posts, so a caller can still inspect the request.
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
  
  public final CommunicationData listbook() {
    CommunicationData url = super.listbook();
    pxyListbook.post(new CommunicationData(url));
    return url;
  }
  
  private final listbookCommunicationProxy pxyListbook = new listbookCommunicationProxy();
  
  private class listbookCommunicationProxy extends CommunicationProxy {
    
    public void onReceive(CommunicationData cd) {
      Message msg = new Message();
      msg.what = EVT_LISTBOOK;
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
        case EVT_LISTBOOK:
          delegator.onListbook(new CommunicationData(msg.getData()));
          break;
      }
    }
  }
}
