/*
 * Sends an int app type and a nested Param of reqtype, userid, addrId and addrType through Android
 * Parcels. The outer class writes the int and then the Param via writeValue. Param writes its
 * fields as int, long, long, int, and the matching Parcel constructors read them in the same
 * sequence.
 */
package com.selmetix.addr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request for the user's POI address list or one address's details; the reply is ListOfPOIAddr.
 */
public class ListOfPOIAddrRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();

    public ListOfPOIAddrRequest() {
    }

    protected ListOfPOIAddrRequest(Parcel in) {
        // Order must match writeToParcel. readValue uses Param's class loader and yields null if
        // the params field was null when written.
        appType = in.readInt();
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    public static final Creator<ListOfPOIAddrRequest> CREATOR = new Creator<ListOfPOIAddrRequest>() {
        @Override
        public ListOfPOIAddrRequest createFromParcel(Parcel in) {
            return new ListOfPOIAddrRequest(in);
        }

        @Override
        public ListOfPOIAddrRequest[] newArray(int size) {
            return new ListOfPOIAddrRequest[size];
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
     * Parameters of ListOfPOIAddrRequest.
     */
    public static class Param implements Parcelable {

        //请求类型 0 地址列表 1 单个地址详情
        public int reqtype;
        //用户ID
        public long userid;
        //地址的ID
        public long addrId;
        //地址类型
        public int addrType;

        public Param() {
        }

        protected Param(Parcel in) {
            // Reads int, long, long, int just as writeToParcel emits them. userid and addrId are
            // both longs, so swapping them on only one side would not fail; it would silently
            // exchange their values.
            reqtype = in.readInt();
            userid = in.readLong();
            addrId = in.readLong();
            addrType = in.readInt();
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
            // Keep this sequence aligned with the Parcel constructor above.
            dest.writeInt(reqtype);
            dest.writeLong(userid);
            dest.writeLong(addrId);
            dest.writeInt(addrType);
        }
    }
}
