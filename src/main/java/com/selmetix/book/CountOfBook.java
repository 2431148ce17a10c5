/*
 * Moves a reply of errCode, msg, a nested Result and status through Android Parcels. Result holds
 * three int counts. The outer writeToParcel sends Result through writeValue, and each Parcel
 * constructor reads its fields in the order its writeToParcel wrote them.
 */
package com.selmetix.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of CountOfBookRequest.
 */
public class CountOfBook implements Parcelable {

    public int errCode;
    public String msg;
    public Result results;
    public int status;

    public CountOfBook() {
    }

    protected CountOfBook(Parcel in) {
        // Reads int, string, tagged Result, int, matching writeToParcel; results is null when a
        // null Result was written.
        errCode = in.readInt();
        msg = in.readString();
        results = (Result) in.readValue(Result.class.getClassLoader());
        status = in.readInt();
    }

    public static final Creator<CountOfBook> CREATOR = new Creator<CountOfBook>() {
        @Override
        public CountOfBook createFromParcel(Parcel in) {
            return new CountOfBook(in);
        }

        @Override
        public CountOfBook[] newArray(int size) {
            return new CountOfBook[size];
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
     * Payload of CountOfBook.
     */
    public static class Result implements Parcelable {

        //持有(分享)的书
        public int holdnum;
        //借到的书
        public int borrownum;
        //关注的书
        public int likenum;

        public Result() {
        }

        protected Result(Parcel in) {
            // Reads three ints in the order holdnum, borrownum, likenum. Since all share a type, a
            // one-sided reorder would just swap counts; for example, borrownum would show the
            // liked-book total.
            holdnum = in.readInt();
            borrownum = in.readInt();
            likenum = in.readInt();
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
            // Order here must match the Result Parcel constructor.
            dest.writeInt(holdnum);
            dest.writeInt(borrownum);
            dest.writeInt(likenum);
        }
    }
}
