/*
 * Packs one of several text actions, chosen by edittype, together with the user and text ids, the
 * comment text and a comment-target type. The outer and nested classes are Parcelables whose
 * protected constructors read fields in the order writeToParcel writes them, with Param embedded
 * as a tagged value.
 */
package com.selmetix.comment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request to comment on, favour, query or cancel the favour of a text; the reply is ErrorCode1.
 */
public class CommentRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();

    public CommentRequest() {
    }

    protected CommentRequest(Parcel in) {
        // params is read back as null if it was written as null.
        appType = in.readInt();
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    public static final Creator<CommentRequest> CREATOR = new Creator<CommentRequest>() {
        @Override
        public CommentRequest createFromParcel(Parcel in) {
            return new CommentRequest(in);
        }

        @Override
        public CommentRequest[] newArray(int size) {
            return new CommentRequest[size];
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
     * Parameters of CommentRequest.
     */
    public static class Param implements Parcelable {

        //操作类型 0 收藏 1 评论 2 取消收藏 3 查询收藏
        public int edittype;
        //用户ID
        public long userid;
        //文章ID
        public long textid;
        //评论内容
        public String comment;
        //评论对象类型
        public int commenttype;

        public Param() {
        }

        protected Param(Parcel in) {
            // The order int, long, long, string, int must match writeToParcel. edittype and
            // commenttype are both ints, so swapping their positions would exchange their values
            // without any error.
            edittype = in.readInt();
            userid = in.readLong();
            textid = in.readLong();
            // comment is parcelled whatever edittype holds, so it may be null for the non-comment
            // actions, and readString then returns null.
            comment = in.readString();
            commenttype = in.readInt();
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
            dest.writeInt(edittype);
            dest.writeLong(userid);
            dest.writeLong(textid);
            dest.writeString(comment);
            // commenttype is written last, so it is read last; any new field inserted before it
            // must be inserted at the same point in the constructor.
            dest.writeInt(commenttype);
        }
    }
}
