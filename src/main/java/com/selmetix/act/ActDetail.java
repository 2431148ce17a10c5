/*
 * Carries the activity-detail reply through Android parcels: the outer object writes an error
 * code, a message, the nested Result and a status, and Result writes its three strings. Each
 * Parcel constructor must read fields in exactly the order its writeToParcel writes them, or
 * values shift into the wrong fields.
 */
package com.selmetix.act;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of ActDetailRequest: banner picture and share texts of an activity.
 */
public class ActDetail implements Parcelable {

    public int errCode;
    public String msg;
    public Result results;
    public int status;

    public ActDetail() {
    }

    protected ActDetail(Parcel in) {
        errCode = in.readInt();
        msg = in.readString();
        // readValue reads the type tag that writeValue stored and finds Result's CREATOR through
        // its class loader; a null results written out comes back null.
        results = (Result) in.readValue(Result.class.getClassLoader());
        status = in.readInt();
    }

    /**
     * Parcelable needs this public static field named CREATOR; the framework uses it to rebuild
     * instances and arrays of them.
     */
    public static final Creator<ActDetail> CREATOR = new Creator<ActDetail>() {
        @Override
        public ActDetail createFromParcel(Parcel in) {
            return new ActDetail(in);
        }

        @Override
        public ActDetail[] newArray(int size) {
            return new ActDetail[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no file descriptors are among the parcelled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errCode);
        dest.writeString(msg);
        dest.writeValue(results);
        dest.writeInt(status);
    }

    /**
     * Payload of ActDetail.
     */
    public static class Result implements Parcelable {

        //分享图片地址
        public String bannerpic;
        //分享标题
        public String desctitle;
        //分享内容
        public String sharetext;

        public Result() {
        }

        protected Result(Parcel in) {
            bannerpic = in.readString();
            desctitle = in.readString();
            sharetext = in.readString();
        }

        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Any of these strings may be null; readString returns a null for each one.
            dest.writeString(bannerpic);
            dest.writeString(desctitle);
            dest.writeString(sharetext);
        }
    }
}
