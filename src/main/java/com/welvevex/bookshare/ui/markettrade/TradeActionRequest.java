/*
 * Sends a state change for an existing market trade and reports the resulting trade id. Callers
 * fill a TradeActionReq, and each convenience method sets its status code and a command id.
 * request then wraps the object in a Request with appType 1 and posts it through WindnetManager
 * with the fixed first argument 1006. The reply is parsed as TradeActionResp and reduced to a Long
 * for the caller's listener.
 */
package com.welvevex.bookshare.ui.markettrade;

import com.jalravo.BaseJsonRequest;
import com.jalravo.WindnetManager;

public class TradeActionRequest {
	/**
	 * Request body for one trade: the ids of the participants and the product, plus a status that
	 * the helper methods below overwrite.
	 */
	public static class TradeActionReq {

		private long tradeid;// 交易id
		private long saleuserid; // 卖方userid
		private long buyuserid; // 买方userid
		private long buyimuserid; // 买方userid
		private long saleimuserid; // 卖方userid
		private long productid;// product id

		/** 1,待确认 2,撤消交易 3,同意交易生成订单 4,买方下单 5,卖方发货 6,卖家不同意交易生成订单 7，交易成功，表示买方已收货完成。 */
		private int status; // 状态

		public long getSaleimuserid() {
			return saleimuserid;
		}

		public void setSaleimuserid(long saleimuserid) {
			this.saleimuserid = saleimuserid;
		}

		public long getSaleuserid() {
			return saleuserid;
		}

		public void setSaleuserid(long saleuserid) {
			this.saleuserid = saleuserid;
		}

		public long getBuyuserid() {
			return buyuserid;
		}

		public void setBuyuserid(long buyuserid) {
			this.buyuserid = buyuserid;
		}

		public long getBuyimuserid() {
			return buyimuserid;
		}

		public void setBuyimuserid(long buyimuserid) {
			this.buyimuserid = buyimuserid;
		}

		public long getProductid() {
			return productid;
		}

		public void setProductid(long productid) {
			this.productid = productid;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public long getTradeid() {
			return tradeid;
		}

		public void setTradeid(long tradeid) {
			this.tradeid = tradeid;
		}

	}

	/**
	 * Payload that is posted: the trade fields sit under params, next to appType, which defaults
	 * to 1.
	 */
	public static class Request {
		TradeActionReq params;
		int appType = 1;
	}

	public static class TradeActionResp {
		public int status;
		public int errCode;
		public Result results;
	}

	public static class Result {
		public long tradeid;

	}

	/**
	 * Passes results.tradeid to the listener only when a reply arrives with errCode 0 and results
	 * present. A null reply, a nonzero errCode or missing results all give null, so callers must
	 * check for null before unboxing. A null listener is allowed, and the reply is then dropped.
	 */
	public void request(TradeActionReq req, int commandId, final BaseJsonRequest.OnResponseListener<Long> listener) {
		Request params = new Request();
		params.params = req;

		WindnetManager.Instance()
				.postRequest(1006, commandId, params, TradeActionResp.class,
						new BaseJsonRequest.OnResponseListener<TradeActionResp>() {
							@Override
							public void onResponse(TradeActionResp t) {
								if (t != null && t.errCode == 0 && t.results != null) {
									if (listener != null)
										listener.onResponse(t.results.tradeid);
								} else {
									if (listener != null)
										listener.onResponse(null);
								}
							}
						});
	}

	public void requestCancelTrade(TradeActionReq req, final BaseJsonRequest.OnResponseListener<Long> listener) {
		// Overwrites any status the caller set with 2, then posts under command 1526.
		req.setStatus(2);
		request(req, 1526, listener);

	}

	public void requestArgeeSale(TradeActionReq req, final BaseJsonRequest.OnResponseListener<Long> listener) {
		// Agreeing and refusing share command 1527 and differ only in status: 3 here and 6 in
		// requestDontArgeeSale.
		req.setStatus(3);
		request(req, 1527, listener);
	}

	public void requestDontArgeeSale(TradeActionReq req, final BaseJsonRequest.OnResponseListener<Long> listener) {
		req.setStatus(6);
		request(req, 1527, listener);
	}

}
