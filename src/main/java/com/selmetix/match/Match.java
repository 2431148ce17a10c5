/*
 * Wraps the server's answer about a contest for passing as a Parcel: its name, share picture
 * address and share text. The envelope writes errCode, msg, the Result through writeValue, then
 * status, and reads them in the same order. Result writes its three strings in declaration order.
 * Because writeValue stores a class name before the Result's own fields, both sides must be able
 * to load Match.Result by that name.
 */
package com.selmetix.match;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of MatchRequest: name, share picture and share text of a contest.
 */
public class Match implements Parcelable {

    public int errCode;
    public String msg;
    public Result results;
    public int status;

    public Match() {
    }

    protected Match(Parcel in) {
        errCode = in.readInt();
        msg = in.readString();
        // A null results comes back as null, so matchname and the other fields need a null check
        // after a round trip.
        results = (Result) in.readValue(Result.class.getClassLoader());
        status = in.readInt();
    }

    public static final Creator<Match> CREATOR = new Creator<Match>() {
        @Override
        public Match createFromParcel(Parcel in) {
            return new Match(in);
        }

        @Override
        public Match[] newArray(int size) {
            return new Match[size];
        }
    };

    @Override
    public int describeContents() {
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
     * Payload of Match.
     */
    public static class Result implements Parcelable {

        //大赛名
        public String matchname;
        //分享图片地址
        public String sharepic;
        //分享内容
        public String sharetext;

        public Result() {
        }

        /**
         * Three strings in a row: a reordered read would swap values silently, since every string
         * is read the same way.
         */
        protected Result(Parcel in) {
            matchname = in.readString();
            sharepic = in.readString();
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
            dest.writeString(matchname);
            dest.writeString(sharepic);
            dest.writeString(sharetext);
        }
    }
}
