/*
 * Carries an address-edit request: an app type plus a Param of ids, coordinates, text and user
 * labels, all parcelable. The outer class passes Param to writeValue, which stores the class name
 * and calls Param.writeToParcel. Param then writes its RequestUserLabel array through writeArray,
 * so each label uses its own writeToParcel. Reading retraces this nesting through each CREATOR,
 * and each level must read fields in the order it wrote them.
 */
package com.selmetix.addr;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Date;

public class ChangePOIAddrRequest implements Parcelable {
    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params=new Param();

    public ChangePOIAddrRequest() {
    }

    protected ChangePOIAddrRequest(Parcel in) {
        appType = in.readInt();
        // readValue needs Param's class loader to find its CREATOR by the class name that
        // writeValue stored.
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    public static final Creator<ChangePOIAddrRequest> CREATOR = new Creator<ChangePOIAddrRequest>() {
        @Override
        public ChangePOIAddrRequest createFromParcel(Parcel in) {
            return new ChangePOIAddrRequest(in);
        }

        @Override
        public ChangePOIAddrRequest[] newArray(int size) {
            return new ChangePOIAddrRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appType);
        // writeValue tags the value with its type, so a null params is written as a null marker
        // and read back as null.
        dest.writeValue(params);
    }

    /**
     * Request payload; the field order in writeToParcel and the Parcel constructor is the parcel
     * layout, so both must change together.
     */
    public static class Param implements Parcelable {
        //备注 修改地址时，为 100，采纳别人地址时，为200，新增地址时，为300
        public int editType;
        //地址类型 默认是1 表示uid下的地址本条记录是uid下的地址。
        public int AddrType;
        //地址
        public String Address;
        //用户自定义标签
        public RequestUserLabel[] userLabels;
        //纬度
        public double AddrLat;
        //经度
        public double AddrLng;
        //用户的UId
        public long UserID;
        //地址的ID
        public long addrId;
        //新增地址时对标签的描述
        public int AddrOriginType;
        //详细地址
        public String AddressDetail;

        public Param() {
        }

        protected Param(Parcel in) {
            editType = in.readInt();
            AddrType = in.readInt();
            Address = in.readString();
            // readArray returns Object[] with each element rebuilt through
            // RequestUserLabel.CREATOR. Arrays.copyOf turns it into RequestUserLabel[] so the
            // field type holds, and a null array stays null.
            Object[] tmpUserLabels = in.readArray(RequestUserLabel[].class.getClassLoader());
            userLabels = tmpUserLabels != null ? Arrays.copyOf(tmpUserLabels, tmpUserLabels.length, RequestUserLabel[].class) : null;
            AddrLat = in.readDouble();
            AddrLng = in.readDouble();
            UserID = in.readLong();
            addrId = in.readLong();
            AddrOriginType = in.readInt();
            AddressDetail = in.readString();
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
            dest.writeInt(editType);
            dest.writeInt(AddrType);
            dest.writeString(Address);
            // writeArray writes the length and then each label via writeValue, so a null
            // userLabels or null entries survive the round trip.
            dest.writeArray(userLabels);
            dest.writeDouble(AddrLat);
            dest.writeDouble(AddrLng);
            dest.writeLong(UserID);
            dest.writeLong(addrId);
            dest.writeInt(AddrOriginType);
            dest.writeString(AddressDetail);
        }

        /**
         * One label attached to the address; CreateTime is parcelled as epoch milliseconds.
         */
        public static class RequestUserLabel implements Parcelable {
            //标签的id
            public long LabelId;
            //地址的id
            public long AddrId;
            //推荐标签的id
            public long NominateId;
            //是否时推荐标签 1是 0不是
            public int IfNominate;
            //标签名
            public String LabelName;
            //排列标签的顺序 升序
            public int OrderID;
            //标签创建时间
            public Date CreateTime;

            public RequestUserLabel() {
            }

            protected RequestUserLabel(Parcel in) {
                LabelId = in.readLong();
                AddrId = in.readLong();
                NominateId = in.readLong();
                IfNominate = in.readInt();
                LabelName = in.readString();
                OrderID = in.readInt();
                // -1 is the marker writeToParcel uses for a missing CreateTime, so it decodes to
                // null; any other value, e.g. 0, becomes a Date at that millisecond.
                long tmpCreateTime = in.readLong();
                CreateTime = tmpCreateTime != -1 ? new Date(tmpCreateTime) : null;
            }

            public static final Creator<RequestUserLabel> CREATOR = new Creator<RequestUserLabel>() {
                @Override
                public RequestUserLabel createFromParcel(Parcel in) {
                    return new RequestUserLabel(in);
                }

                @Override
                public RequestUserLabel[] newArray(int size) {
                    return new RequestUserLabel[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeLong(LabelId);
                dest.writeLong(AddrId);
                dest.writeLong(NominateId);
                dest.writeInt(IfNominate);
                dest.writeString(LabelName);
                dest.writeInt(OrderID);
                // Writes getTime(), or -1 when CreateTime is null; the constructor reads this
                // single long back.
                dest.writeLong(CreateTime != null ? CreateTime.getTime() : -1L);
            }
        }
    }
}
