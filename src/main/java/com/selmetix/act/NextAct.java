/*
 * Carries the next-step reply through Android parcels: an error code, a message, a nested Result,
 * then a status; Result holds the next step and the address data. Each Parcel constructor reads in
 * the order its writeToParcel writes.
 */
package com.selmetix.act;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of ActRequest: the step to go to next and the address data for it.
 */
public class NextAct implements Parcelable {

    public int errCode;
    public String msg;
    public Result results;
    public int status;

    public NextAct() {
    }

    protected NextAct(Parcel in) {
        errCode = in.readInt();
        msg = in.readString();
        // Result is rebuilt through its CREATOR, found with its class loader; a null results
        // written out comes back null.
        results = (Result) in.readValue(Result.class.getClassLoader());
        status = in.readInt();
    }

    /**
     * The framework calls this CREATOR to rebuild instances and arrays.
     */
    public static final Creator<NextAct> CREATOR = new Creator<NextAct>() {
        @Override
        public NextAct createFromParcel(Parcel in) {
            return new NextAct(in);
        }

        @Override
        public NextAct[] newArray(int size) {
            return new NextAct[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means there are no file descriptors among the contents.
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
     * Payload of NextAct.
     */
    public static class Result implements Parcelable {

        //下一步，小于等于0时为不能继续的原因
        public int nextstep;
        //收货地址
        public GameAddrData addrdata;

        public Result() {
        }

        protected Result(Parcel in) {
            nextstep = in.readInt();
            // The address is read with GameAddrData's class loader, matching writeValue below; a
            // null address stays null.
            addrdata = (GameAddrData) in.readValue(GameAddrData.class.getClassLoader());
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
            // Values at or below zero pass through unchanged; this class does not interpret them.
            dest.writeInt(nextstep);
            dest.writeValue(addrdata);
        }
    }
}
