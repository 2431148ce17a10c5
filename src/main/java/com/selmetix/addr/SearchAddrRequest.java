/*
 * Sends an int app type and a nested Param holding one activity id through Android Parcels.
 * writeToParcel writes the int and then the Param via writeValue. The protected constructor reads
 * them in that order, and Param round-trips its single long the same way.
 */
package com.selmetix.addr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request for the schools of an activity; the reply is SearchAddr.
 */
public class SearchAddrRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();

    public SearchAddrRequest() {
    }

    protected SearchAddrRequest(Parcel in) {
        // Mirrors writeToParcel. A null params comes back as null rather than the default new
        // Param().
        appType = in.readInt();
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    public static final Creator<SearchAddrRequest> CREATOR = new Creator<SearchAddrRequest>() {
        @Override
        public SearchAddrRequest createFromParcel(Parcel in) {
            return new SearchAddrRequest(in);
        }

        @Override
        public SearchAddrRequest[] newArray(int size) {
            return new SearchAddrRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appType);
        // writeValue prefixes a type tag so readValue can rebuild the Param with its class loader.
        dest.writeValue(params);
    }

    /**
     * Parameters of SearchAddrRequest.
     */
    public static class Param implements Parcelable {

        //活动ID
        public long ActID;

        public Param() {
        }

        protected Param(Parcel in) {
            // Must stay a long read to match the writeLong below.
            ActID = in.readLong();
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
            dest.writeLong(ActID);
        }
    }
}
