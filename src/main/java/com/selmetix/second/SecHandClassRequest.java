/*
 * Carries the request for the second-hand product type list through a Parcel: an app type plus a
 * nested Param holding the product id. The writer puts appType first, then Param through
 * writeValue, and the reading constructor takes them back in that order.
 */
package com.selmetix.second;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request for the second-hand product types; the reply is SecHandClass.
 */
public class SecHandClassRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();

    public SecHandClassRequest() {
    }

    /**
     * params starts as a new Param, but this constructor replaces it with whatever was written.
     * That is null if null was sent.
     */
    protected SecHandClassRequest(Parcel in) {
        appType = in.readInt();
        // The class loader of Param lets readValue rebuild it from the class name that writeValue
        // recorded.
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    public static final Creator<SecHandClassRequest> CREATOR = new Creator<SecHandClassRequest>() {
        @Override
        public SecHandClassRequest createFromParcel(Parcel in) {
            return new SecHandClassRequest(in);
        }

        @Override
        public SecHandClassRequest[] newArray(int size) {
            return new SecHandClassRequest[size];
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
     * Parameters of SecHandClassRequest.
     */
    public static class Param implements Parcelable {

        //商品ID
        public long productid;

        public Param() {
        }

        /**
         * Reads the single long that writeToParcel wrote. A Param body is 8 bytes in the Parcel.
         */
        protected Param(Parcel in) {
            productid = in.readLong();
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
            dest.writeLong(productid);
        }
    }
}
