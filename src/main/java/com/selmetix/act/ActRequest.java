/*
 * Carries the activity-step request through Android parcels: appType, then a Param with the
 * current step, user, activity, code, book and address data. Param's constructor reads the six
 * fields in the order writeToParcel writes them, so adding or reordering a field means changing
 * both.
 */
package com.selmetix.act;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request for the next step of an activity (闯关); the reply is NextAct.
 */
public class ActRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();

    public ActRequest() {
    }

    protected ActRequest(Parcel in) {
        appType = in.readInt();
        // params is replaced by what was read, which is null if null was written.
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    public static final Creator<ActRequest> CREATOR = new Creator<ActRequest>() {
        @Override
        public ActRequest createFromParcel(Parcel in) {
            return new ActRequest(in);
        }

        @Override
        public ActRequest[] newArray(int size) {
            return new ActRequest[size];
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
     * Parameters of ActRequest.
     */
    public static class Param implements Parcelable {

        //当前步骤
        public int curstep;
        //用户ID
        public long userid;
        //活动ID
        public long actid;
        //活动码
        public String actcode;
        //图书ID
        public long bookid;
        //收货地址
        public GameAddrData addrdata;

        public Param() {
        }

        protected Param(Parcel in) {
            curstep = in.readInt();
            userid = in.readLong();
            actid = in.readLong();
            actcode = in.readString();
            bookid = in.readLong();
            // The address goes through readValue with GameAddrData's class loader, matching the
            // writeValue below; a null address comes back as null.
            addrdata = (GameAddrData) in.readValue(GameAddrData.class.getClassLoader());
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
            // The order here is int, long, long, String, long, value; any mismatch with the
            // constructor misreads later fields. For example, swapping userid and actid in only
            // one place exchanges them without an error.
            dest.writeInt(curstep);
            dest.writeLong(userid);
            dest.writeLong(actid);
            dest.writeString(actcode);
            dest.writeLong(bookid);
            dest.writeValue(addrdata);
        }
    }
}
