/*
 * Carries a request for a verification code as a Parcel: a phone number, an SMS flag and an app
 * type. The outer object writes appType and hands its Param to writeValue, which records Param's
 * class so Param.CREATOR rebuilds it on reading. Param writes the string and then the int, and
 * reads them back in that order.
 */
package com.selmetix.login;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request for an SMS verification code for a phone number (1005/602); the reply is PhoneAuthenticode.
 */
public class PhoneAuthenticodeRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();

    public PhoneAuthenticodeRequest() {
    }

    protected PhoneAuthenticodeRequest(Parcel in) {
        appType = in.readInt();
        // Whatever was parcelled replaces the initializer's Param, so a null params survives as
        // null.
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    /**
     * createFromParcel delegates to the protected constructor; newArray only allocates.
     */
    public static final Creator<PhoneAuthenticodeRequest> CREATOR = new Creator<PhoneAuthenticodeRequest>() {
        @Override
        public PhoneAuthenticodeRequest createFromParcel(Parcel in) {
            return new PhoneAuthenticodeRequest(in);
        }

        @Override
        public PhoneAuthenticodeRequest[] newArray(int size) {
            return new PhoneAuthenticodeRequest[size];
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
     * Parameters of PhoneAuthenticodeRequest.
     */
    public static class Param implements Parcelable {

        //手机号
        public String phoneNumber;
        //短信标志
        public int smsFlag;

        public Param() {
        }

        protected Param(Parcel in) {
            phoneNumber = in.readString();
            // smsFlag can be any int; this class neither limits nor interprets it.
            smsFlag = in.readInt();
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
            dest.writeString(phoneNumber);
            dest.writeInt(smsFlag);
        }
    }
}
