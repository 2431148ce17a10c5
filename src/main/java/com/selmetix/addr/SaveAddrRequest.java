/*
 * Carries an app type and a nested Param of user id, activity id and three text fields through
 * Android Parcels. writeToParcel writes the int, then the Param via writeValue. Param writes two
 * longs and three strings, and each Parcel constructor reads in the order its writeToParcel wrote.
 */
package com.selmetix.addr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request to sign up for an activity with a school address; the reply is ErrorCode1.
 */
public class SaveAddrRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();

    public SaveAddrRequest() {
    }

    protected SaveAddrRequest(Parcel in) {
        // Same order as writeToParcel; readValue resolves Param through its class loader and
        // returns null for a null written value.
        appType = in.readInt();
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    public static final Creator<SaveAddrRequest> CREATOR = new Creator<SaveAddrRequest>() {
        @Override
        public SaveAddrRequest createFromParcel(Parcel in) {
            return new SaveAddrRequest(in);
        }

        @Override
        public SaveAddrRequest[] newArray(int size) {
            return new SaveAddrRequest[size];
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
     * Parameters of SaveAddrRequest.
     */
    public static class Param implements Parcelable {

        //用户ID
        public long UserID;
        //活动ID
        public long ActID;
        //班级
        public String Grade;
        //学校名
        public String SchoolName;
        //学生姓名
        public String StudentName;

        public Param() {
        }

        protected Param(Parcel in) {
            // Reads long, long, string, string, string. UserID and ActID share a type, and so do
            // Grade, SchoolName and StudentName. A one-sided swap would exchange values without
            // any error, for example putting the school name into Grade.
            UserID = in.readLong();
            ActID = in.readLong();
            Grade = in.readString();
            SchoolName = in.readString();
            StudentName = in.readString();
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
            // Layout read by the Param Parcel constructor; change both together.
            dest.writeLong(UserID);
            dest.writeLong(ActID);
            dest.writeString(Grade);
            dest.writeString(SchoolName);
            dest.writeString(StudentName);
        }
    }
}
