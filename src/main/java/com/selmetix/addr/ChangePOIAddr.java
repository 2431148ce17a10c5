/*
 * Moves a reply of errCode, msg, a nested Result and status through Android Parcels. The Parcel
 * constructor and writeToParcel walk the same four fields in the same order. Result rides inside
 * via writeValue and holds a single long address id.
 */
package com.selmetix.addr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of ChangePOIAddrRequest: the id of the saved address.
 */
public class ChangePOIAddr implements Parcelable {

    public int errCode;
    public String msg;
    public Result results;
    public int status;

    public ChangePOIAddr() {
    }

    /**
     * Each read must line up with writeToParcel's sequence of int, string, tagged value, int. If
     * one is moved, every later read shifts. msg and results come back null when null was written.
     */
    protected ChangePOIAddr(Parcel in) {
        errCode = in.readInt();
        msg = in.readString();
        results = (Result) in.readValue(Result.class.getClassLoader());
        status = in.readInt();
    }

    public static final Creator<ChangePOIAddr> CREATOR = new Creator<ChangePOIAddr>() {
        @Override
        public ChangePOIAddr createFromParcel(Parcel in) {
            return new ChangePOIAddr(in);
        }

        @Override
        public ChangePOIAddr[] newArray(int size) {
            return new ChangePOIAddr[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the wire layout the constructor expects; reorder both sides or
        // neither.
        dest.writeInt(errCode);
        dest.writeString(msg);
        dest.writeValue(results);
        dest.writeInt(status);
    }

    /**
     * Payload of ChangePOIAddr.
     */
    public static class Result implements Parcelable {

        //地址的ID
        public long addrId;

        public Result() {
        }

        protected Result(Parcel in) {
            // Reads the one long written by writeToParcel below.
            addrId = in.readLong();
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
            dest.writeLong(addrId);
        }
    }
}
