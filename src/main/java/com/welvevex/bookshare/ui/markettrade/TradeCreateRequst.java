/*
 * Posts a TradeCreateReq to create a market trade, and whenever a listener is given, hands it a
 * MarketTrade in every case.
 */
package com.welvevex.bookshare.ui.markettrade;

import com.jalravo.BaseJsonRequest;
import com.jalravo.WindnetManager;
import com.jalravo.im.book.CacheManager;
import com.jalravo.im.book.data.MarketTrade;

public class TradeCreateRequst {
	public static class Response {
		public int status;
		public int errCode;
		public MarketTrade results;
		public String msg;
	}

	public static class Request {
		TradeCreateReq params;
		int appType = 1;
	}

	/**
	 * On success, meaning errCode 0 with results present, the trade is stored in CacheManager
	 * under its trade id before the listener sees it. Otherwise the listener gets a new
	 * MarketTrade with only its error code set: the server's errCode, or 500 when no reply
	 * arrived. A reply with errCode 0 but no results therefore yields errCode 0 as well, so
	 * callers should not rely on the error code alone.
	 */
	public void request(TradeCreateReq req, final BaseJsonRequest.OnResponseListener<MarketTrade> listener) {
		Request params = new Request();
		params.params = req;

		WindnetManager.Instance()
				.postRequest(1006, 1524, params, Response.class,
						new BaseJsonRequest.OnResponseListener<Response>() {
							@Override
							public void onResponse(Response t) {
								if (t != null && t.errCode == 0 && t.results != null) {
									MarketTrade res = t.results;
									CacheManager.Instance().addOrUpdate(res.getTradeid(), 4,
											res);
									if (listener != null)
										listener.onResponse(t.results);
								} else {
									if (listener != null) {
										MarketTrade tresp = new MarketTrade();
										if (t != null) {
											tresp.setErrCode(t.errCode);
										} else {
											tresp.setErrCode(500);
										}
										listener.onResponse(tresp);
									}
								}
							}
						});
	}

}
