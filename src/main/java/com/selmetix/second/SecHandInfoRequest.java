/*
 * Carries the request for one second-hand product's details through a Parcel: an app type and a
 * nested Param with the product id. appType is written first and Param second through writeValue.
 * The reading constructor follows the same order.
 */
package com.selmetix.second;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request for the details of a second-hand product; the reply is SecHandInfo.
 */
public class SecHandInfoRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();

    public SecHandInfoRequest() {
    }

    /**
     * The field initializer's new Param is overwritten here by the parcelled one, which is null
     * when null was written.
     */
    protected SecHandInfoRequest(Parcel in) {
        appType = in.readInt();
        // readValue rebuilds Param from the class name that writeValue stored, so Param's class
        // loader must be able to load it.
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    public static final Creator<SecHandInfoRequest> CREATOR = new Creator<SecHandInfoRequest>() {
        @Override
        public SecHandInfoRequest createFromParcel(Parcel in) {
            return new SecHandInfoRequest(in);
        }

        @Override
        public SecHandInfoRequest[] newArray(int size) {
            return new SecHandInfoRequest[size];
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
     * Parameters of SecHandInfoRequest.
     */
    public static class Param implements Parcelable {

        //商品ID
        public long productid;

        public Param() {
        }

        /**
         * One long is written and one is read. The order cannot drift while Param has a single
         * field.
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
