/*
 * Confirms the time and address for a borrow or a back step and reports the server's error code.
 * requestByBorrow and requestByBack set checktype 0 and 1 and delegate to request. request also
 * sends the current user id and chat id.
 */
package com.welvevex.bookshare.ui.borrow;

import com.jalravo.BaseJsonRequest;
import com.jalravo.WindnetManager;
import com.jalravo.im.base.UserManager;

public class BorrowConfirmRequest {
	
	public static class Response{
		public int status;
		public int errCode;
	}
	
	public static class Request{
		
		public Params params = new Params();
		
		public static class Params{
			public String borrowid;
			public String checktype;
			public long time;
			public String address;
			public long userid;
			public long diagimid;
		}
	}
	
	public void requestByBorrow(long borrowid, long chatId, long time, String address, final BaseJsonRequest.OnResponseListener<Integer> listener){
		request(borrowid, chatId, time, address, 0, listener);
	}
	
	public void requestByBack(long borrowid, long chatId, long time, String address, final BaseJsonRequest.OnResponseListener<Integer> listener){
		request(borrowid, chatId, time, address, 1, listener);
	}
	
	private void request(long borrowid, long chatId, long time, String address, int checkType, final BaseJsonRequest.OnResponseListener<Integer> listener){
		Request req = new Request();
		req.params.borrowid = borrowid + "";
		// borrowid and checktype become decimal strings, while time and address are passed through
		// unchanged.
		req.params.time = time;
		req.params.address = address;
		req.params.checktype = checkType + "";
		req.params.userid = UserManager.Instance().getUserId();
		req.params.diagimid = chatId;
		WindnetManager.Instance().postRequest(1006, 1306, req, Response.class, new BaseJsonRequest.OnResponseListener<Response>() {

			@Override
			public void onResponse(Response resp) {
				// A missing reply is reported as -1; otherwise the server errCode is passed on, so
				// the listener never gets null.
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
