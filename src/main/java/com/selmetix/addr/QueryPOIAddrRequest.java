/*
 * Carries an int app type and a nested Param holding one search string through Android Parcels.
 * writeToParcel sends the int and then the Param via writeValue, and the protected constructor
 * reads them back in that order. Param writes and reads just its matcher string.
 */
package com.selmetix.addr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request to search POI addresses matching a text.
 */
public class QueryPOIAddrRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();

    public QueryPOIAddrRequest() {
    }

    protected QueryPOIAddrRequest(Parcel in) {
        // Mirrors writeToParcel's order. A null params written by writeValue comes back as null
        // here rather than the default instance.
        appType = in.readInt();
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    public static final Creator<QueryPOIAddrRequest> CREATOR = new Creator<QueryPOIAddrRequest>() {
        @Override
        public QueryPOIAddrRequest createFromParcel(Parcel in) {
            return new QueryPOIAddrRequest(in);
        }

        @Override
        public QueryPOIAddrRequest[] newArray(int size) {
            return new QueryPOIAddrRequest[size];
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
     * Parameters of QueryPOIAddrRequest.
     */
    public static class Param implements Parcelable {

        //查询的关键字
        public String matcher;

        public Param() {
        }

        protected Param(Parcel in) {
            // matcher may be null: readString returns null when writeString was given null, so
            // callers should not assume text.
            matcher = in.readString();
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
            // Sole field of the wire form of Param.
            dest.writeString(matcher);
        }
    }
}
