/*
 * Holds one market trade, the model CacheManager pairs with MarketTradeRequest. It carries trade
 * and product ids, the product name and picture, the seller's and buyer's user ids, IM ids and
 * names, the trade address, a status, an error code and a creation time. It is a plain bean with
 * one getter and setter per field.
 */
package com.jalravo.im.book.data;

public class MarketTrade
{
    /**
     * MarketTradeRequest looks up trades by this id, sending it as params.tradeid.
     */
    private long tradeid;//交易id
    private long productid;//产品id
    private String productname;
    private String pictureurl;
    /**
     * The sale fields mirror the buy fields below, each side having a user id, an IM user id and a
     * name.
     */
    private long saleuserid;
    private long saleimuserid;
    private String saleusername;
    private long buyuserid;
    private long buyimuserid;
    private String buyusername;
    private String tradeaddress;
    /**
     * Stored as received; nothing in this class checks it against the listed values.
     */
    private int status;//0出售中；1交易成功；2交易失败
    /**
     * This is separate from the errCode on the MarketTradeRequest response: only the response's
     * errCode decides delivery, so a trade handed to a listener can still carry a non-zero value
     * here.
     */
    private int errCode;//0交易成功；1找不到Good；2找不到买家卖家信息；3找不到交易信息
    private long createtime;//创建时间
    
    public long getTradeid()
    {
        return tradeid;
    }

    public void setTradeid(long tradeid)
    {
        this.tradeid = tradeid;
    }

    public long getProductid()
    {
        return productid;
    }

    public void setProductid(long productid)
    {
        this.productid = productid;
    }

    public String getProductname()
    {
        return productname;
    }

    public void setProductname(String productname)
    {
        this.productname = productname;
    }

    public String getPictureurl()
    {
        return pictureurl;
    }

    public void setPictureurl(String pictureurl)
    {
        this.pictureurl = pictureurl;
    }

    public long getSaleuserid()
    {
        return saleuserid;
    }

    public void setSaleuserid(long saleuserid)
    {
        this.saleuserid = saleuserid;
    }

    public long getSaleimuserid()
    {
        return saleimuserid;
    }

    public void setSaleimuserid(long saleimuserid)
    {
        this.saleimuserid = saleimuserid;
    }

    public String getSaleusername()
    {
        return saleusername;
    }

    public void setSaleusername(String saleusername)
    {
        this.saleusername = saleusername;
    }

    public long getBuyuserid()
    {
        return buyuserid;
    }

    public void setBuyuserid(long buyuserid)
    {
        this.buyuserid = buyuserid;
    }

    public long getBuyimuserid()
    {
        return buyimuserid;
    }

    public void setBuyimuserid(long buyimuserid)
    {
        this.buyimuserid = buyimuserid;
    }

    public String getBuyusername()
    {
        return buyusername;
    }

    public void setBuyusername(String buyusername)
    {
        this.buyusername = buyusername;
    }

    public String getTradeaddress()
    {
        return tradeaddress;
    }

    public void setTradeaddress(String tradeaddress)
    {
        this.tradeaddress = tradeaddress;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }
    
    public int getErrCode()
    {
        return errCode;
    }
    //0交易成功；1找不到Good；2找不到买家卖家信息；3找不到交易信息
    public void setErrCode(int errCode)
    {
        this.errCode = errCode;
    }

    public long getCreatetime()
    {
        return createtime;
    }

    public void setCreatetime(long createtime)
    {
        this.createtime = createtime;
    }
    
    
}
