/*
 * Turns a JSON system message into a SystemMessage whose data field holds a type-specific payload.
 * Gson first parses the text into the base shape to read msgType. It then parses the same text
 * again into a private wrapper whose data field is the matching Data subclass, and that payload
 * replaces the generic one.
 */
package com.jalravo.im.book.message;

import com.google.gson.Gson;

public class SystemMessage {

    /**
     * After toObj, the runtime class follows msgType: BorrowData for 1 or 9, MarketData for 3,
     * UrlData for 4, UrlComData for 8, and plain Data, holding only tip, for any other type.
     */
    public Data data;

    public int show;

    public int msgType;

    public static class Data {

        public String tip;

    }

    public static class BorrowData extends Data {

        public long borrowId;

        public int processStatus;
    }

    /**
     * These wrappers exist only so Gson knows which concrete class to build for the data field
     * during the second parse.
     */
    private static class BorrowMessage {

        public BorrowData data;

    }

    public static class MarketData extends Data {

        public long tradeId;

        public long imSendUserId;

        public int status;
    }

    private static class MarketMessage {

        public MarketData data;

    }

    public static class UrlData extends Data {

        public long borrowId;

        public String url;

        public int processStatus;
    }

    private static class UrlMessage {

        public UrlData data;

    }

    public static class UrlComData extends Data {

        public String url;
        public String title;

    }

    private static class UrlComMessage {

        public UrlComData data;

    }

    public static SystemMessage toObj(String content) {
        Gson gson = new Gson();
        SystemMessage msg = gson.fromJson(content, SystemMessage.class);
        if (msg.msgType == 1 || msg.msgType == 9) {
            BorrowMessage m = gson.fromJson(content, BorrowMessage.class);
            if (m != null) {
                msg.data = m.data;
            }
        } else if (msg.msgType == 3) {
            MarketMessage m = gson.fromJson(content, MarketMessage.class);
            if (m != null) {
                msg.data = m.data;
            }
        } else if (msg.msgType == 4) {
            UrlMessage m = gson.fromJson(content, UrlMessage.class);
            if (m != null) {
                msg.data = m.data;
            }
        } else if (msg.msgType == 8) {
            UrlComMessage m = gson.fromJson(content, UrlComMessage.class);
            if (m != null) {
                msg.data = m.data;
            }
        }

        return msg;
    }

}
