/*
 * Carries the add or edit of a second-hand product, with an app type, as a Parcel. The outer
 * object writes appType and passes its Param to writeValue. Param writes nine fields: product id,
 * operation type, name, description, status, two prices, seller id and type id. Each Parcel
 * constructor reads its fields in the order its writeToParcel writes them, so any change must be
 * made at the same position in both.
 */
package com.selmetix.second;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request to add (ADD) or edit (EDIT) a second-hand product; the reply is PutOnShelves.
 */
public class PutOnShelvesRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();

    public PutOnShelvesRequest() {
    }

    protected PutOnShelvesRequest(Parcel in) {
        appType = in.readInt();
        // The parcelled Param replaces the initializer's, and is null if params was null when
        // written.
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    public static final Creator<PutOnShelvesRequest> CREATOR = new Creator<PutOnShelvesRequest>() {
        @Override
        public PutOnShelvesRequest createFromParcel(Parcel in) {
            return new PutOnShelvesRequest(in);
        }

        @Override
        public PutOnShelvesRequest[] newArray(int size) {
            return new PutOnShelvesRequest[size];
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
     * Parameters of PutOnShelvesRequest.
     */
    public static class Param implements Parcelable {

        //商品ID
        public long productid;
        //操作类型 ADD 新增 EDIT 修改
        public String operatetype;
        //商品名
        public String productname;
        //商品描述
        public String productdesc;
        //商品状态
        public int status;
        //原价
        public double primeprice;
        //转让价
        public double transprice;
        //卖家用户ID
        public long saleuserid;
        //商品类型ID
        public int typeid;

        public Param() {
        }

        protected Param(Parcel in) {
            productid = in.readLong();
            // operatetype is free text read back as written; this class does not check it against
            // any value.
            operatetype = in.readString();
            productname = in.readString();
            productdesc = in.readString();
            status = in.readInt();
            // Prices are doubles: a value such as 19.9 is held as the nearest binary double, and
            // because writeDouble and readDouble copy all 64 bits it reads back exactly as
            // written.
            primeprice = in.readDouble();
            transprice = in.readDouble();
            saleuserid = in.readLong();
            typeid = in.readInt();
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
            dest.writeString(operatetype);
            dest.writeString(productname);
            dest.writeString(productdesc);
            dest.writeInt(status);
            dest.writeDouble(primeprice);
            dest.writeDouble(transprice);
            dest.writeLong(saleuserid);
            dest.writeInt(typeid);
        }
    }
}
