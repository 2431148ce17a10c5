/*
 * Requests the suggested meeting addresses for a borrow between two users and returns the raw
 * address array.
 */
package com.welvevex.bookshare.ui.borrow;

import com.jalravo.BaseJsonRequest;
import com.jalravo.WindnetManager;

public class BorrowAutoAddressRequest {
	
	public static class Request{
		
		public Params params = new Params();
		
		public static class Params{
			public String userid;
			public String diaguserid;
			public long bowid;
		}
		
	}
	
	public static class Address{
		public String addrName;
		public int AddrType;
		public long addrID;
	}
	
	public static class Response{
		public int status;
		public int errCode;
		public Result results;
		
		public static class Result{
			public Address[] address;
		}
	}
	
	public void request(long userid, long dialUserid, long bowid, final BaseJsonRequest.OnResponseListener<Address[]> listener){
		Request request = new Request();
		// Both user ids travel as decimal strings, so 42 becomes "42", while bowid stays numeric.
		request.params.userid = userid + "";
		request.params.diaguserid = dialUserid + "";
		request.params.bowid = bowid;
		WindnetManager.Instance().postRequest(1006, 1304, request, Response.class, new BaseJsonRequest.OnResponseListener<Response>() {

			@Override
			public void onResponse(Response resp) {
				
				// The listener gets null on a lost reply, a non-zero errCode or missing results. A
				// success may still carry an empty or null array.
				if(resp == null || resp.errCode != 0){
					if(listener != null){
						listener.onResponse(null);
					}
					return;
				}
				
				if(listener != null){
					listener.onResponse(resp.results != null ? resp.results.address : null);
				}
			}
		});
	}
}
