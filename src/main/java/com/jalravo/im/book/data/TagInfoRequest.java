/*
 * Fetches the label list through WindnetManager and passes it, or null on failure, to the
 * listener.
 */
package com.jalravo.im.book.data;

import com.jalravo.BaseJsonRequest;
import com.jalravo.WindnetManager;
import com.jalravo.im.book.NetRequet;

public class TagInfoRequest implements NetRequet<TagInfo>
{

    /**
     * dataId is not sent, since the request carries only appType and an empty params object, so
     * the request is the same for every id.
     */
    @Override
    public void request(final OnResponseListener<TagInfo> listener, long dataId)
    {
        final OnResponseListener<TagInfo> copyListener = listener;
        Request req = new Request();
        WindnetManager.Instance().postRequest(1006, 1531, req, Response.class,
                new BaseJsonRequest.OnResponseListener<Response>()
                {
                    @Override
                    public void onResponse(Response t)
                    {
                        // A null response, null results or non-zero errCode deliver null; with a
                        // null listener nothing is delivered.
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
       public int appType = 1;
       public Object params = new Object();
    }

    public static class Response
    {
        public TagInfo results;
        public int status;
        public int errCode;
    }
}
