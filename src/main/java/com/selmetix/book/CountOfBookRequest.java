/*
 * Sends an int app type and a nested Param holding one user id through Android Parcels.
 * writeToParcel writes the int and then the Param via writeValue. The protected constructor reads
 * them back in that order, and Param round-trips its single long.
 */
package com.selmetix.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request for how many books the user holds, has borrowed and likes; the reply is CountOfBook.
 */
public class CountOfBookRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();

    public CountOfBookRequest() {
    }

    protected CountOfBookRequest(Parcel in) {
        // Same order as writeToParcel. readValue uses Param's class loader and returns null if
        // null was written, replacing the default instance.
        appType = in.readInt();
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    public static final Creator<CountOfBookRequest> CREATOR = new Creator<CountOfBookRequest>() {
        @Override
        public CountOfBookRequest createFromParcel(Parcel in) {
            return new CountOfBookRequest(in);
        }

        @Override
        public CountOfBookRequest[] newArray(int size) {
            return new CountOfBookRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appType);
        // The type tag written by writeValue is what lets the constructor tell a Param from a
        // null.
        dest.writeValue(params);
    }

    /**
     * Parameters of CountOfBookRequest.
     */
    public static class Param implements Parcelable {

        //用户ID
        public long userid;

        public Param() {
        }

        protected Param(Parcel in) {
            // Single long, matching writeLong in writeToParcel below.
            userid = in.readLong();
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
        }
    }
}
