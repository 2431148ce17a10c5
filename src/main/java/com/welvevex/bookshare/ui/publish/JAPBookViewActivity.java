/*
 * Wraps BookViewActivity's listbook and publish so that the requests they build are actually sent
 * through CommunicationProxy objects. Each proxy packs the response bundle into a Message with its
 * own code, and uiHandler, bound to the constructing thread's looper, rebuilds a CommunicationData
 * and calls onListbook or onPublish. This is the path by which submitting in BookViewActivity
 * leads to onPublish.
 */
package com.welvevex.bookshare.ui.publish;

import android.os.Handler;
import android.os.Message;

import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

public class JAPBookViewActivity extends BookViewActivity {
  /**
   * Bound to the looper of the thread that constructs the activity, so the UI callbacks run there.
   */
  private final Handler evtHandler = new uiHandler();
  
  private final BookViewActivity delegator = this;
  
  /**
   * These two codes only need to be distinct for the switch in uiHandler to route each response.
   */
  private final int EVT_LISTBOOK = 4096;
  
  private final int EVT_PUBLISH = 4097;
  
  /**
   * Posts the ISBN request that super.listbook built and returns it unchanged.
   */
  public final CommunicationData listbook(String isbn) {
    CommunicationData url = super.listbook(isbn);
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
        case EVT_LISTBOOK:
          delegator.onListbook(new CommunicationData(msg.getData()));
          break;
        case EVT_PUBLISH:
          delegator.onPublish(new CommunicationData(msg.getData()));
          break;
      }
    }
  }
}
