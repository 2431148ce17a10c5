/*
 * Carries an error code, a message and a status across a Parcel with no payload object;
 * writeToParcel and the Parcel constructor handle the three fields in the same int, string, int
 * order.
 */
package com.selmetix.login;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply carrying only an error code (comments, favours, nickname, sign-up, picture delete).
 */
public class ErrorCode1 implements Parcelable {

    public int errCode;
    public String msg;
    public int status;

    public ErrorCode1() {
    }

    /**
     * A null msg written by writeString comes back as null here.
     */
    protected ErrorCode1(Parcel in) {
        errCode = in.readInt();
        msg = in.readString();
        status = in.readInt();
    }

    public static final Creator<ErrorCode1> CREATOR = new Creator<ErrorCode1>() {
        @Override
        public ErrorCode1 createFromParcel(Parcel in) {
            return new ErrorCode1(in);
        }

        @Override
        public ErrorCode1[] newArray(int size) {
            return new ErrorCode1[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errCode);
        dest.writeString(msg);
        dest.writeInt(status);
    }
}
