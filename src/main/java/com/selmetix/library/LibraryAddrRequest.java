/*
 * Packages a query or change of a user's library, together with an app type, so it can be passed
 * as a Parcel. The outer object writes appType and then hands its Param to writeValue. Param
 * writes the user id, operation type, address, name and store type. Each Parcel constructor reads
 * the same fields in the same order.
 */
package com.selmetix.library;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request to change (edittype 0) or read (edittype 1) the user's library; the reply is LibraryAddr.
 */
public class LibraryAddrRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();

    public LibraryAddrRequest() {
    }

    /**
     * The parcelled Param overwrites the fresh one from the field initializer, so a request sent
     * with params set to null arrives with params null.
     */
    protected LibraryAddrRequest(Parcel in) {
        appType = in.readInt();
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    public static final Creator<LibraryAddrRequest> CREATOR = new Creator<LibraryAddrRequest>() {
        @Override
        public LibraryAddrRequest createFromParcel(Parcel in) {
            return new LibraryAddrRequest(in);
        }

        @Override
        public LibraryAddrRequest[] newArray(int size) {
            return new LibraryAddrRequest[size];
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
     * Parameters of LibraryAddrRequest.
     */
    public static class Param implements Parcelable {

        //用户ID
        public long userid;
        //操作类型 0 修改 1 查询
        public int edittype;
        //图书馆地址
        public String storeaddress;
        //图书馆名
        public String storename;
        //图书馆类型 0 家庭 1 学校 2 公司
        public int storetype;

        public Param() {
        }

        /**
         * userid is read with readLong to match writeLong; reading it as an int would take only
         * half its bytes and shift edittype and every string after it.
         */
        protected Param(Parcel in) {
            userid = in.readLong();
            edittype = in.readInt();
            storeaddress = in.readString();
            storename = in.readString();
            storetype = in.readInt();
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
            // Address, name and type are written for every edittype, so a query still carries
            // them, possibly as null or 0.
            dest.writeLong(userid);
            dest.writeInt(edittype);
            dest.writeString(storeaddress);
            dest.writeString(storename);
            dest.writeInt(storetype);
        }
    }
}
