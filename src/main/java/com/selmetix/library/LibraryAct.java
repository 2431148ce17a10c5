/*
 * Holds the server's reply about whether a library is running: an error code, a message and a
 * status, plus a Result whose isrunning int is 1 for running and 0 for not. Parcelling writes
 * errCode, msg, the Result as a tagged value and status, and the protected constructor reads them
 * in that order.
 */
package com.selmetix.library;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of LibraryActRequest.
 */
public class LibraryAct implements Parcelable {

    public int errCode;
    public String msg;
    public Result results;
    public int status;

    public LibraryAct() {
    }

    protected LibraryAct(Parcel in) {
        errCode = in.readInt();
        msg = in.readString();
        // A results field written as null reads back as null, so reading isrunning then needs a
        // null check.
        results = (Result) in.readValue(Result.class.getClassLoader());
        status = in.readInt();
    }

    public static final Creator<LibraryAct> CREATOR = new Creator<LibraryAct>() {
        @Override
        public LibraryAct createFromParcel(Parcel in) {
            return new LibraryAct(in);
        }

        @Override
        public LibraryAct[] newArray(int size) {
            return new LibraryAct[size];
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
        // results precedes status in the parcel, matching the read order.
        dest.writeValue(results);
        dest.writeInt(status);
    }

    /**
     * Payload of LibraryAct.
     */
    public static class Result implements Parcelable {

        //图书馆是否开通 1 是 0 否
        public int isrunning;

        public Result() {
        }

        protected Result(Parcel in) {
            // isrunning is carried as a plain int, and nothing here restricts it to 0 or 1.
            isrunning = in.readInt();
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
            dest.writeInt(isrunning);
        }
    }
}
