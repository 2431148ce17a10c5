/*
 * Carries a code login as a Parcel: a phone number, the MD5 text of the verification code and an
 * app type. The outer object writes appType and then its Param through writeValue. Param writes
 * the two strings, and its constructor reads them in the same order. Neither class computes or
 * checks the MD5; the text is carried as given.
 */
package com.selmetix.login;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request to log in with a phone number and the MD5 of its verification code (1005/604); the reply is LoginData.
 */
public class LoginRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();

    public LoginRequest() {
    }

    /**
     * The initializer's Param is replaced by the parcelled one, which is null if params was null
     * when written.
     */
    protected LoginRequest(Parcel in) {
        appType = in.readInt();
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    public static final Creator<LoginRequest> CREATOR = new Creator<LoginRequest>() {
        @Override
        public LoginRequest createFromParcel(Parcel in) {
            return new LoginRequest(in);
        }

        @Override
        public LoginRequest[] newArray(int size) {
            return new LoginRequest[size];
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
     * Parameters of LoginRequest.
     */
    public static class Param implements Parcelable {

        //手机号
        public String phoneNumber;
        //验证码的MD5
        public String verifyCodeMD5;

        public Param() {
        }

        /**
         * Reading the two strings in the opposite order would swap the phone number and the hash
         * without any error.
         */
        protected Param(Parcel in) {
            phoneNumber = in.readString();
            verifyCodeMD5 = in.readString();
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
            dest.writeString(verifyCodeMD5);
        }
    }
}
