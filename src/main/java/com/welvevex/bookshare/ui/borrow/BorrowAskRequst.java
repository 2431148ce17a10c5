/*
 * Asks the server about borrowing a book and turns the reply into a new Borrow record. request
 * sends the book id and the current user id. On success, convertTo copies the holder's details and
 * the callback adds the current user as the other party. Failures give the listener null, and the
 * server errCode is kept for getErrorCode.
 */
package com.welvevex.bookshare.ui.borrow;

import com.jalravo.BaseJsonRequest;
import com.jalravo.WindnetManager;
import com.jalravo.im.base.UserManager;
import com.jalravo.im.book.data.Borrow;

public class BorrowAskRequst {
	
	public static class Request{
		
		public Params params = new Params();
		
		public static class Params{
			public long bookid;
			public long userid;
		}
	}
	
	public static class Response{
		public int status;
		public int errCode;
		public BookResult results;
	}
	
	public static class BookResult{
		public long bookid;
		public String bookname;
		public long borrowid;
		public long holdid;
		public String holdname;
		public long holdIMid;
		public String holdpotrait;
		public int errcode;
	}
	
	/**
	 * Reset to 0 on each reply and non-zero only when the server answered with an error. A lost
	 * reply or empty results also read as 0.
	 */
	private int errorCode;
	
	public int getErrorCode(){
		return errorCode;
	}
	
	public void request(long bookId, final BaseJsonRequest.OnResponseListener<Borrow> listener){
		Request reqData = new Request();
		reqData.params.bookid = bookId;
		reqData.params.userid = UserManager.Instance().getUserId();
		WindnetManager.Instance().postRequest(1006, 1303, reqData, Response.class, new BaseJsonRequest.OnResponseListener<Response>() {

			@Override
			public void onResponse(Response resp) {
				
				errorCode = 0;
				if(resp == null || resp.errCode != 0){
					if(resp != null){
						errorCode = resp.errCode;
					}
					if(listener != null){
						listener.onResponse(null);
					}
					return;
				}
				
				BookResult results = resp.results;
				
				if(results == null){
					if(listener != null){
						listener.onResponse(null);
					}
					return;
				}
				
				Borrow borrow = convertTo(results);
				borrow.setDiagimuserid(UserManager.Instance().getImUserId());
				borrow.setDiaguserid(UserManager.Instance().getUserId());
				if(listener != null){
					listener.onResponse(borrow);
				}
				
			}
		});
		
	}
	
	private Borrow convertTo(BookResult res){
		Borrow req = new Borrow();
		req.setBookid(res.bookid);
		req.setName(res.bookname);
		req.setBowid(res.borrowid);
		req.setImuserid(res.holdIMid);
		req.setUserid(res.holdid);
		req.setUsername(res.holdname);
		// A newly converted record always starts at processstatus 1.
		req.setProcessstatus(1);
		return req;
	}
}
