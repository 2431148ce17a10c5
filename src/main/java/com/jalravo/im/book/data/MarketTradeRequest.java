/*
 * Fetches one market trade by id through WindnetManager, sending the id as a string in
 * params.tradeid together with appType 1. The trade, or null on failure, is handed to the
 * listener.
 */
package com.jalravo.im.book.data;

import com.jalravo.BaseJsonRequest;
import com.jalravo.WindnetManager;
import com.jalravo.im.book.NetRequet;

public class MarketTradeRequest implements NetRequet<MarketTrade>
{

    @Override
    public void request(final OnResponseListener<MarketTrade> listener, long dataId)
    {
        final OnResponseListener<MarketTrade> copyListener = listener;
        final long datId = dataId;
        Request req = new Request();
        req.params.tradeid = datId + "";
        WindnetManager.Instance().postRequest(1006, 1525, req, Response.class,
                new BaseJsonRequest.OnResponseListener<Response>()
                {
                    @Override
                    public void onResponse(Response t)
                    {
                        // Here results is the trade itself rather than a wrapper; a null response,
                        // null results or non-zero errCode deliver null.
                        if (copyListener != null && t != null && t.results != null && t.errCode == 0)
                        {
                            copyListener.onResponse(t.results);
                        }
                        else if (copyListener != null)
                        {
                            copyListener.onResponse(null);
                        }

                    }
                });

    }

    public static class Request
    {
        public static class Params
        {
            public String tradeid;
        }

        /**
         * Sent with every request; TagInfoRequest uses the same default.
         */
        public int appType = 1;
        public Params params = new Params();
    }

    public static class Response
    {
        public MarketTrade results;
        public int status;
        public int errCode;
    }

    public static class MarketTradeResult
    {
        public MarketTrade marketTrade;
    }

}
