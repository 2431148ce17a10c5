/*
 * Packs a query for whether a user's library is running: the app type plus a Param carrying only
 * the user id. Both classes are Parcelables. The outer one embeds Param as a tagged value that is
 * read back with Param's class loader.
 */
package com.selmetix.library;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request whether the user's library is running; the reply is LibraryAct.
 */
public class LibraryActRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();

    public LibraryActRequest() {
    }

    protected LibraryActRequest(Parcel in) {
        appType = in.readInt();
        // Reads in the same order as writeToParcel; a params written as null reads back as null.
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    public static final Creator<LibraryActRequest> CREATOR = new Creator<LibraryActRequest>() {
        @Override
        public LibraryActRequest createFromParcel(Parcel in) {
            return new LibraryActRequest(in);
        }

        @Override
        public LibraryActRequest[] newArray(int size) {
            return new LibraryActRequest[size];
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
     * Parameters of LibraryActRequest.
     */
    public static class Param implements Parcelable {

        //用户ID
        public long userid;

        public Param() {
        }

        protected Param(Parcel in) {
            // Param parcels only the user id as a long, so a new field must go into both this
            // constructor and writeToParcel at the same position.
            userid = in.readLong();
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
            // flags is ignored here, and the single long is written unconditionally.
            dest.writeLong(userid);
        }
    }
}
