/*
 * Holds the answer to an image upload, with no payload. It parcels errCode, msg and status in that
 * order, so the outcome is read from those three fields alone.
 */
package com.selmetix.second;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of UploadImgRequest.
 */
public class UploadImg implements Parcelable {

    public int errCode;
    public String msg;
    public int status;

    public UploadImg() {
    }

    /**
     * Reads back in writeToParcel's order. msg comes back as null if it was written as null.
     */
    protected UploadImg(Parcel in) {
        errCode = in.readInt();
        msg = in.readString();
        status = in.readInt();
    }

    public static final Creator<UploadImg> CREATOR = new Creator<UploadImg>() {
        @Override
        public UploadImg createFromParcel(Parcel in) {
            return new UploadImg(in);
        }

        @Override
        public UploadImg[] newArray(int size) {
            return new UploadImg[size];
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
