/*
 * Carries the topic-share reply through Android parcels: an error code, a message, a nested Result
 * with picture, title and share text, then a status. Each Parcel constructor reads in the order
 * its writeToParcel writes, so the two must change together.
 */
package com.selmetix.act;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of TopicRequest: picture, title and share text of a text.
 */
public class Topic implements Parcelable {

    public int errCode;
    public String msg;
    public Result results;
    public int status;

    public Topic() {
    }

    protected Topic(Parcel in) {
        errCode = in.readInt();
        msg = in.readString();
        // readValue uses Result's class loader to find its CREATOR from the tag that writeValue
        // stored; a null results comes back null.
        results = (Result) in.readValue(Result.class.getClassLoader());
        status = in.readInt();
    }

    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no file descriptors are in the contents.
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
     * Payload of Topic.
     */
    public static class Result implements Parcelable {

        //分享图片地址
        public String contentpicture;
        //分享标题
        public String contenttitle;
        //分享内容
        public String sharecontent;

        public Result() {
        }

        protected Result(Parcel in) {
            // The three strings are read as picture, title, share text; since all are strings, a
            // mismatched order would swap them without an error.
            contentpicture = in.readString();
            contenttitle = in.readString();
            sharecontent = in.readString();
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
            // Null strings are allowed and are read back as null.
            dest.writeString(contentpicture);
            dest.writeString(contenttitle);
            dest.writeString(sharecontent);
        }
    }
}
