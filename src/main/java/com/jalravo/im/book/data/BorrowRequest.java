/*
 * Fetches one borrow record by id through WindnetManager and passes it, or null on failure, to the
 * caller's listener. The request carries the id as a string in params.borrowid, and the response
 * nests the record as results.borrowProcess.
 */
package com.jalravo.im.book.data;

import com.jalravo.BaseJsonRequest;
import com.jalravo.WindnetManager;
import com.jalravo.im.book.NetRequet;

public class BorrowRequest implements NetRequet<Borrow>
{

   @Override
   public void request(final OnResponseListener<Borrow> listener, long dataId)
   {
      final OnResponseListener<Borrow> copyListener = listener;
      final long borrowId = dataId;
      Request req = new Request();

      req.params.borrowid = borrowId + "";
      WindnetManager.Instance().postRequest(1006, 1309, req, Response.class, new BaseJsonRequest.OnResponseListener<Response>()
      {
         @Override
         public void onResponse(Response t)
         {
            // A null response, missing results or non-zero errCode all deliver null; with a null
            // listener nothing is delivered.
            if (copyListener != null && t != null && t.results != null && t.errCode == 0)
            {
            	// results can hold no record, in which case the call below delivers null.
            	if(t.results.borrowProcess != null){
            		t.results.borrowProcess.setBowid(borrowId);
            	}
               copyListener.onResponse(t.results.borrowProcess);
            }
            else if (copyListener != null)
            {
               copyListener.onResponse(null);
            }

         }
      });

   }

   public static class Request
   {
       public static class Params
       {
           public String borrowid;
       }
       
      public Params params = new Params();
   }

   public static class Response
   {
      public BorrowProcess results;
      public int status;
      public int errCode;
   }

   public static class BorrowProcess
   {
      public Borrow borrowProcess;
   }

}
