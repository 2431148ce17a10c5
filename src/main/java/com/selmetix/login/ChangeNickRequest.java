/*
 * Carries a nickname change for a user, together with an app type, as a Parcel. The outer object
 * writes appType and passes its Param to writeValue, which records Param's class so Param.CREATOR
 * rebuilds it. Param writes uid and nickName as two strings and reads them back in that order.
 */
package com.selmetix.login;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request to change the user's nickname; the reply is ErrorCode1.
 */
public class ChangeNickRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();

    public ChangeNickRequest() {
    }

    /**
     * The Param made by the field initializer is replaced by the parcelled one, which is null if
     * params was null when written.
     */
    protected ChangeNickRequest(Parcel in) {
        appType = in.readInt();
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    public static final Creator<ChangeNickRequest> CREATOR = new Creator<ChangeNickRequest>() {
        @Override
        public ChangeNickRequest createFromParcel(Parcel in) {
            return new ChangeNickRequest(in);
        }

        @Override
        public ChangeNickRequest[] newArray(int size) {
            return new ChangeNickRequest[size];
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
     * Parameters of ChangeNickRequest.
     */
    public static class Param implements Parcelable {

        //用户ID
        public String uid;
        //新昵称
        public String nickName;

        public Param() {
        }

        /**
         * uid is a String here, unlike the long user ids in the other requests, so it must be read
         * with readString to match writeString.
         */
        protected Param(Parcel in) {
            uid = in.readString();
            nickName = in.readString();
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
            dest.writeString(uid);
            dest.writeString(nickName);
        }
    }
}
