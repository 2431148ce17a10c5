/*
 * Fetches the user labels attached to one address and returns them as a bare array. request fills
 * a Request with the current user id and the given address id and type, then posts it. Its
 * callback unwraps Response.results.customList.
 */
package com.welvevex.bookshare.ui.borrow;

import com.jalravo.BaseJsonRequest;
import com.jalravo.WindnetManager;
import com.jalravo.im.base.UserManager;
import com.selmetix.addr.ListOfPOIAddr;

public class AddressTabsRequest {
	
	public static class Request{
		
		public Params params = new Params();
		
		public static class Params{
			public int reqtype;
			public long userid;
			public long addrId;
			public int AddrType;
		}
	}
	
	public static class Response{
		public int status;
		public int errCode;
		public LabelAddr results;
	}
	
	public static class LabelAddr{
		public ListOfPOIAddr.Result.ResponseUserLabel[] customList;
	}
	
	/**
	 * The listener gets null when there is no reply, no results or a non-zero errCode. On success
	 * it can still get null if customList was absent.
	 */
	public void request(long addrId, int addrType, final BaseJsonRequest.OnResponseListener<ListOfPOIAddr.Result.ResponseUserLabel[]> listener){
		
		Request req = new Request();
		req.params.reqtype = 1;
		req.params.userid = UserManager.Instance().getUserId();
		req.params.addrId = addrId;
		req.params.AddrType = addrType;
		
		WindnetManager.Instance().postRequest(1006, 1307, req, Response.class, new BaseJsonRequest.OnResponseListener<Response>() {

					
					@Override
					public void onResponse(Response resp) {
						if(resp == null || resp.results == null || resp.errCode != 0){
							listener.onResponse(null);
							return;
						}
						listener.onResponse(resp.results.customList);
					}
				});
		
	}
	
}
