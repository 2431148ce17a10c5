/*
 * Carries the request that reads or edits the child's gender and grade through Android parcels:
 * appType, then a Param with edit type, user id, gender and grade. Param's constructor reads these
 * four fields in the same order that writeToParcel writes them.
 */
package com.selmetix.act;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request to read or change the child's gender and grade; the reply is ChildInfo.
 */
public class ChildInfoRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();

    public ChildInfoRequest() {
    }

    protected ChildInfoRequest(Parcel in) {
        appType = in.readInt();
        // The Param read here replaces the default instance; a null written out gives a null
        // params.
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    public static final Creator<ChildInfoRequest> CREATOR = new Creator<ChildInfoRequest>() {
        @Override
        public ChildInfoRequest createFromParcel(Parcel in) {
            return new ChildInfoRequest(in);
        }

        @Override
        public ChildInfoRequest[] newArray(int size) {
            return new ChildInfoRequest[size];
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
     * Parameters of ChildInfoRequest.
     */
    public static class Param implements Parcelable {

        //操作类型
        public int edittype;
        //用户ID
        public long userid;
        //性别
        public int gender;
        //年级代码
        public int grade;

        public Param() {
        }

        protected Param(Parcel in) {
            // The sequence int, long, int, int must mirror writeToParcel; reading a long where an
            // int was written would shift every later field.
            edittype = in.readInt();
            userid = in.readLong();
            gender = in.readInt();
            grade = in.readInt();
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
            // 0 means the contents hold no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(edittype);
            dest.writeLong(userid);
            dest.writeInt(gender);
            // grade is written last, so a field added after it must also be read after grade.
            dest.writeInt(grade);
        }
    }
}
