/*
 * Wraps the server's answer to an avatar change so it can be passed between Android components as
 * a Parcel. The envelope writes errCode, msg, the Result through writeValue, then status, and
 * reads them back in that order. Result holds only the new picture address. A null results is
 * written as a null tag and read back as null, so reading picURL after a round trip needs a null
 * check.
 */
package com.selmetix.login;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of ChangeAvatarRequest: the address of the new avatar.
 */
public class ChangeAvatar implements Parcelable {

    public int errCode;
    public String msg;
    public Result results;
    public int status;

    public ChangeAvatar() {
    }

    /**
     * Reads int, string, value, int, the same sequence writeToParcel writes; swapping any two
     * breaks every following value.
     */
    protected ChangeAvatar(Parcel in) {
        errCode = in.readInt();
        msg = in.readString();
        // readValue uses the given class loader to find Result by the class name that writeValue
        // stored.
        results = (Result) in.readValue(Result.class.getClassLoader());
        status = in.readInt();
    }

    public static final Creator<ChangeAvatar> CREATOR = new Creator<ChangeAvatar>() {
        @Override
        public ChangeAvatar createFromParcel(Parcel in) {
            return new ChangeAvatar(in);
        }

        @Override
        public ChangeAvatar[] newArray(int size) {
            return new ChangeAvatar[size];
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
        dest.writeValue(results);
        dest.writeInt(status);
    }

    /**
     * Payload of ChangeAvatar.
     */
    public static class Result implements Parcelable {

        //头像地址
        public String picURL;

        public Result() {
        }

        protected Result(Parcel in) {
            picURL = in.readString();
        }

        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(picURL);
        }
    }
}
