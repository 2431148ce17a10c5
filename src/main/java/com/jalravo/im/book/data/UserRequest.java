/*
 * Fetches one user through WindnetManager, sending dataId as a string in params.imUserId. The
 * user, or null on failure, is passed to the listener.
 */
package com.jalravo.im.book.data;

import com.jalravo.BaseJsonRequest;
import com.jalravo.WindnetManager;
import com.jalravo.im.book.NetRequet;

public class UserRequest implements NetRequet<User>
{

    @Override
    public void request(final OnResponseListener<User> listener, long dataId)
    {
        final OnResponseListener<User> copyListener = listener;
        final long userId = dataId;
        Request req = new Request();

        req.params.imUserId = userId + "";
        WindnetManager.Instance().postRequest(1005, 609, req, Response.class,
                new BaseJsonRequest.OnResponseListener<Response>()
                {
                    @Override
                    public void onResponse(Response t)
                    {
                        // results is not checked here, unlike the other requests, so a response
                        // with errCode 0 but no results delivers null through this first branch.
                        if (t != null && copyListener != null && t.errCode == 0)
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
            public String imUserId;
        }

        public Params params = new Params();
    }

    public static class Response
    {
        /**
         * Passed to the listener as is, including when it is null.
         */
        public User results;
        public int status;
        public int errCode;
    }
}
