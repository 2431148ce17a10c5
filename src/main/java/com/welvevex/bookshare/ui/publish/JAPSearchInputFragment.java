/*
 * Sends SearchInputFragment's title search through a CommunicationProxy and returns the response
 * on the fragment's looper. The overriding listbook posts the request the parent built. onReceive
 * copies the response bundle into a Message coded EVT_LISTBOOK, and uiHandler rebuilds a
 * CommunicationData and calls onListbook.
 */
package com.welvevex.bookshare.ui.publish;

import android.os.Handler;
import android.os.Message;

import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

public class JAPSearchInputFragment extends SearchInputFragment {
  private final Handler evtHandler = new uiHandler();
  
  private final SearchInputFragment delegator = this;
  
  private final int EVT_LISTBOOK = 4096;
  
  /**
   * Returns the request so the parent's callers see the same value they would without this
   * override.
   */
  public final CommunicationData listbook(String bookname) {
    CommunicationData url = super.listbook(bookname);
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
        case EVT_LISTBOOK:
          delegator.onListbook(new CommunicationData(msg.getData()));
          break;
      }
    }
  }
}
