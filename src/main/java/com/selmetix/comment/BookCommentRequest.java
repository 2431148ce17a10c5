/*
 * Packs a comment on a book: the app type plus a Param holding the user id, the book id and the
 * comment text. Both classes implement Parcelable with readers that mirror their writers. The
 * outer class embeds Param as a tagged value so it can be rebuilt with Param's class loader.
 */
package com.selmetix.comment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request to comment on a book; the reply is ErrorCode1.
 */
public class BookCommentRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();

    public BookCommentRequest() {
    }

    /**
     * Reads appType and then params, the order writeToParcel uses; params comes back null if null
     * was written.
     */
    protected BookCommentRequest(Parcel in) {
        appType = in.readInt();
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    public static final Creator<BookCommentRequest> CREATOR = new Creator<BookCommentRequest>() {
        @Override
        public BookCommentRequest createFromParcel(Parcel in) {
            return new BookCommentRequest(in);
        }

        @Override
        public BookCommentRequest[] newArray(int size) {
            return new BookCommentRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appType);
        dest.writeValue(params);
    }

    /**
     * Parameters of BookCommentRequest.
     */
    public static class Param implements Parcelable {

        //用户ID
        public long userid;
        //图书ID
        public long bookid;
        //评论内容
        public String comment;

        public Param() {
        }

        /**
         * Reads two longs and then the string, matching writeToParcel. Reordering userid and
         * bookid would silently swap the ids, since both are longs.
         */
        protected Param(Parcel in) {
            userid = in.readLong();
            bookid = in.readLong();
            comment = in.readString();
        }

        public static final Creator<Param> CREATOR = new Creator<Param>() {
            @Override
            public Param createFromParcel(Parcel in) {
                return new Param(in);
            }

            @Override
            public Param[] newArray(int size) {
                return new Param[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(userid);
            dest.writeLong(bookid);
            // writeString accepts null and readString returns null for it, so a null comment
            // round-trips as null.
            dest.writeString(comment);
        }
    }
}
