/*
 * Packs a request to add a book to a family library: the app type plus a Param with the user id
 * and the book's ISBN. The outer and nested classes implement Parcelable, and each protected
 * constructor reads its fields in the order its writeToParcel writes them.
 */
package com.selmetix.library;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request to put a book into the family library by ISBN; the reply is FamilyBook.
 */
public class FamilyBookRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();

    public FamilyBookRequest() {
    }

    protected FamilyBookRequest(Parcel in) {
        appType = in.readInt();
        // Param is rebuilt through readValue with its own class loader; params becomes null if
        // null was written.
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    public static final Creator<FamilyBookRequest> CREATOR = new Creator<FamilyBookRequest>() {
        @Override
        public FamilyBookRequest createFromParcel(Parcel in) {
            return new FamilyBookRequest(in);
        }

        @Override
        public FamilyBookRequest[] newArray(int size) {
            return new FamilyBookRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appType);
        // The nested Param is written as a tagged value, so a null params is carried as a null tag
        // rather than dereferenced.
        dest.writeValue(params);
    }

    /**
     * Parameters of FamilyBookRequest.
     */
    public static class Param implements Parcelable {

        //用户ID
        public long userid;
        //ISBN
        public String isbn;

        public Param() {
        }

        protected Param(Parcel in) {
            userid = in.readLong();
            // The ISBN is kept as a string, so leading zeros and a trailing X check digit survive,
            // and null round-trips as null.
            isbn = in.readString();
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
            dest.writeLong(userid);
            dest.writeString(isbn);
        }
    }
}
