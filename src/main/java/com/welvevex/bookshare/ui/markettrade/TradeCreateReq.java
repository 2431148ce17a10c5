/*
 * Plain data object with the fields sent to create a market trade: the product, the seller and
 * buyer user ids, the buyer's second id and a trade address. TradeCreateRequst puts an instance
 * under its Request.params field before posting it.
 */
package com.welvevex.bookshare.ui.markettrade;

public class TradeCreateReq {

	private long productid;// product id
	private long saleuserid; // 卖方userid
	private long buyuserid; // 买方userid
	private long buyimuserid; // 买方userid
	private String tradeaddress;// 交易地址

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

	public long getBuyimuserid() {
		return buyimuserid;
	}

	public void setBuyimuserid(long buyimuserid) {
		this.buyimuserid = buyimuserid;
	}

	public String getTradeaddress() {
		return tradeaddress;
	}

	public void setTradeaddress(String tradeaddress) {
		this.tradeaddress = tradeaddress;
	}
}
