/*
 * Parcelable reply of errCode, msg and status, written by writeToParcel as int, string, int and
 * read back in the same order by the protected Parcel constructor.
 */
package com.selmetix.addr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of SuggestRequest.
 */
public class Suggest implements Parcelable {

    public int errCode;
    public String msg;
    public int status;

    public Suggest() {
    }

    protected Suggest(Parcel in) {
        // Order must match writeToParcel; a null msg round-trips as null.
        errCode = in.readInt();
        msg = in.readString();
        status = in.readInt();
    }

    public static final Creator<Suggest> CREATOR = new Creator<Suggest>() {
        @Override
        public Suggest createFromParcel(Parcel in) {
            return new Suggest(in);
        }

        @Override
        public Suggest[] newArray(int size) {
            return new Suggest[size];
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
