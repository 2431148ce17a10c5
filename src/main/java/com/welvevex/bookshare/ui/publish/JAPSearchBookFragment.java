/*
 * Sends SearchBookFragment's paged title search through a CommunicationProxy and delivers the
 * result on the fragment's looper. The overriding listbook posts the request that the parent built
 * for the given title and page. onReceive wraps the response in a Message coded EVT_LISTBOOK, and
 * uiHandler calls onListbook with it.
 */
package com.welvevex.bookshare.ui.publish;

import android.os.Handler;
import android.os.Message;

import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

public class JAPSearchBookFragment extends SearchBookFragment {
  private final Handler evtHandler = new uiHandler();
  
  private final SearchBookFragment delegator = this;
  
  private final int EVT_LISTBOOK = 4096;
  
  /**
   * Sends one page per call, so each page request gets its own response.
   */
  public final CommunicationData listbook(String bookname, int curPage) {
    CommunicationData url = super.listbook(bookname, curPage);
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
