/*
 * Plain data object for a created trade as the server describes it. It holds the ids of the trade,
 * product, seller and buyer, the trade address, a status, the creation and update times and the
 * server's error code. The accessors only get and set values and do no checking. Note that status
 * is a long here, while TradeActionReq keeps its status as an int.
 */
package com.welvevex.bookshare.ui.markettrade;

public class TradeCreateResp {
	private long productid;// product id
	private long saleuserid; // 卖方userid
	private long buyuserid; // 买方userid
	private String tradeaddress;// 交易地址
	private long tradeid;// 交易id
	private long status; // 状态
	private long createtime; // 创建时间
	private long updatetime; // 更新时间
	private int errCode; // 服务器响应错误码

	public long getProductid() {
		return productid;
	}

	public void setProductid(long productid) {
		this.productid = productid;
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

	public String getTradeaddress() {
		return tradeaddress;
	}

	public void setTradeaddress(String tradeaddress) {
		this.tradeaddress = tradeaddress;
	}

	public long getTradeid() {
		return tradeid;
	}

	public void setTradeid(long tradeid) {
		this.tradeid = tradeid;
	}

	public long getStatus() {
		return status;
	}

	public void setStatus(long status) {
		this.status = status;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

}
