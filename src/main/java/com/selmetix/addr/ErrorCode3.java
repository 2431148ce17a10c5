/*
 * Parcelable reply of errCode, msg and status, written and read as int, string, int in matching
 * order by writeToParcel and the protected Parcel constructor.
 */
package com.selmetix.addr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply carrying only an error code (reply of RegShippingAddrRequest).
 */
public class ErrorCode3 implements Parcelable {

    public int errCode;
    public String msg;
    public int status;

    public ErrorCode3() {
    }

    protected ErrorCode3(Parcel in) {
        // Follows writeToParcel's order; readString returns null for a msg that was null when
        // written.
        errCode = in.readInt();
        msg = in.readString();
        status = in.readInt();
    }

    public static final Creator<ErrorCode3> CREATOR = new Creator<ErrorCode3>() {
        @Override
        public ErrorCode3 createFromParcel(Parcel in) {
            return new ErrorCode3(in);
        }

        @Override
        public ErrorCode3[] newArray(int size) {
            return new ErrorCode3[size];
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
