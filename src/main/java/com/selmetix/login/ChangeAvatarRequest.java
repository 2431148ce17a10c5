/*
 * Carries an avatar upload across a Parcel: the user id, an image length and the raw image bytes,
 * written and read in that order.
 */
package com.selmetix.login;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request to change the user's avatar; the reply is ChangeAvatar.
 */
public class ChangeAvatarRequest implements Parcelable {

    //用户ID
    public long userId;
    //图片长度
    public int imgLen;
    //图片
    public byte[] imgcontent;

    public ChangeAvatarRequest() {
    }

    protected ChangeAvatarRequest(Parcel in) {
        userId = in.readLong();
        imgLen = in.readInt();
        // createByteArray reads the length that writeByteArray stored and allocates a new array of
        // that size, or returns null if null was written.
        imgcontent = in.createByteArray();
    }

    public static final Creator<ChangeAvatarRequest> CREATOR = new Creator<ChangeAvatarRequest>() {
        @Override
        public ChangeAvatarRequest createFromParcel(Parcel in) {
            return new ChangeAvatarRequest(in);
        }

        @Override
        public ChangeAvatarRequest[] newArray(int size) {
            return new ChangeAvatarRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        // imgLen is parcelled as stored; nothing here derives it from imgcontent.length.
        dest.writeInt(imgLen);
        dest.writeByteArray(imgcontent);
    }
}
