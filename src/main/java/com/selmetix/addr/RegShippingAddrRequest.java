/*
 * Sends an app type and a thirteen-field shipping Param through Android Parcels. The outer class
 * writes the int, then the Param via writeValue. Param writes long, long, string, string, three
 * ints, string, string, long and three strings, and its Parcel constructor reads that exact
 * sequence back.
 */
package com.selmetix.addr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request to register the shipping address for a book; the reply is ErrorCode3.
 */
public class RegShippingAddrRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();

    public RegShippingAddrRequest() {
    }

    protected RegShippingAddrRequest(Parcel in) {
        // Reads the int, then the tagged Param written by writeValue; a null Param written there
        // comes back as null.
        appType = in.readInt();
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    public static final Creator<RegShippingAddrRequest> CREATOR = new Creator<RegShippingAddrRequest>() {
        @Override
        public RegShippingAddrRequest createFromParcel(Parcel in) {
            return new RegShippingAddrRequest(in);
        }

        @Override
        public RegShippingAddrRequest[] newArray(int size) {
            return new RegShippingAddrRequest[size];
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
     * Parameters of RegShippingAddrRequest.
     */
    public static class Param implements Parcelable {

        //收货人用户ID
        public long GetUserID;
        //图书ID
        public long BookID;
        //书名
        public String BookName;
        //收货人手机号
        public String GetMobile;
        //收货地址类型
        public int GetAddrType;
        //收货日期类型
        public int GetDayType;
        //收货时间类型
        public int GetTimeType;
        //详细地址
        public String GetAddress;
        //收货人姓名
        public String GetName;
        //IM用户ID
        public long ImUserId;
        //省
        public String Province;
        //市
        public String City;
        //区
        public String Zone;

        public Param() {
        }

        protected Param(Parcel in) {
            // Every read matches the write at the same position below. Many neighbours share a
            // type, such as the three ints for address, day and time type, or Province, City and
            // Zone. A one-sided reorder among them would not throw; it would just swap values, for
            // example City holding the zone text.
            GetUserID = in.readLong();
            BookID = in.readLong();
            BookName = in.readString();
            GetMobile = in.readString();
            GetAddrType = in.readInt();
            GetDayType = in.readInt();
            GetTimeType = in.readInt();
            GetAddress = in.readString();
            GetName = in.readString();
            ImUserId = in.readLong();
            Province = in.readString();
            City = in.readString();
            Zone = in.readString();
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
            // Adding a field means adding its read at the same position in the constructor; any of
            // the strings may be null and round-trips as null.
            dest.writeLong(GetUserID);
            dest.writeLong(BookID);
            dest.writeString(BookName);
            dest.writeString(GetMobile);
            dest.writeInt(GetAddrType);
            dest.writeInt(GetDayType);
            dest.writeInt(GetTimeType);
            dest.writeString(GetAddress);
            dest.writeString(GetName);
            dest.writeLong(ImUserId);
            dest.writeString(Province);
            dest.writeString(City);
            dest.writeString(Zone);
        }
    }
}
