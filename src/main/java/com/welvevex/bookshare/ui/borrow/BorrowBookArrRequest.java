/*
 * Sends one of five borrow status updates for a borrow record and reports only the server's error
 * code. Each public method fixes a checktype from 0 to 4 and delegates to request. request adds
 * the current user id and chat id before posting.
 */
package com.welvevex.bookshare.ui.borrow;

import com.jalravo.BaseJsonRequest;
import com.jalravo.WindnetManager;
import com.jalravo.im.base.UserManager;

public class BorrowBookArrRequest {
	
	public static class Request{
		
		public Params params = new Params();
		
		public static class Params{
			public String borrowid;
			public String checktype;
			public long userid;
			public long diagimid;
		}
	}
	
	public static class Response{
		public int status;
		public int errCode;
	}
	
	public void requestByBorrow(long borrowid, long chatid, final BaseJsonRequest.OnResponseListener<Integer> listener){
		request(borrowid, chatid, 0, listener);
	}
	
	public void requestByBack(long borrowid, long chatid, final BaseJsonRequest.OnResponseListener<Integer> listener){
		request(borrowid, chatid, 1, listener);
	}
	public void requestByCancelBorrow(long borrowid, long chatid, final BaseJsonRequest.OnResponseListener<Integer> listener){
		request(borrowid, chatid, 2, listener);
	}
	public void requestNeedBack(long borrowid, long chatid, final BaseJsonRequest.OnResponseListener<Integer> listener){
		request(borrowid, chatid, 3, listener);
	}
	public void requestTipBack(long borrowid, long chatid, final BaseJsonRequest.OnResponseListener<Integer> listener){
		request(borrowid, chatid, 4, listener);
	}
	
	/**
	 * borrowid and checktype are sent as strings, so requestTipBack(7, ...) sends borrowid "7" and
	 * checktype "4".
	 */
	private void request(long borrowid, long chatid, int checkType, final BaseJsonRequest.OnResponseListener<Integer> listener){
		Request request = new Request();
		request.params.borrowid = borrowid + "";
		request.params.checktype = checkType + "";
		request.params.userid = UserManager.Instance().getUserId();
		request.params.diagimid = chatid;
		WindnetManager.Instance().postRequest(1006, 1305, request, Response.class, new BaseJsonRequest.OnResponseListener<Response>() {

			@Override
			public void onResponse(Response resp) {
				// The listener gets the server errCode as is, or -1 when no reply was parsed, so
				// it never receives null.
				if(resp != null){
					if(listener != null){
						listener.onResponse(resp.errCode);
					}
				}else{
					if(listener != null){
						listener.onResponse(-1);
					}
				}
			}
		});
	}
}
