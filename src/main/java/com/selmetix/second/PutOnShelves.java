/*
 * Wraps the server's answer after a product is added or edited, carrying the product's id, for
 * passing as a Parcel. The envelope writes errCode, msg, the Result through writeValue and then
 * status, and reads them back in the same order. Result holds a single long. A null results is
 * written as a null tag and read back as null.
 */
package com.selmetix.second;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of PutOnShelvesRequest: the id of the product.
 */
public class PutOnShelves implements Parcelable {

    public int errCode;
    public String msg;
    public Result results;
    public int status;

    public PutOnShelves() {
    }

    protected PutOnShelves(Parcel in) {
        errCode = in.readInt();
        msg = in.readString();
        // readValue finds Result by the class name that writeValue stored, using this class
        // loader.
        results = (Result) in.readValue(Result.class.getClassLoader());
        status = in.readInt();
    }

    public static final Creator<PutOnShelves> CREATOR = new Creator<PutOnShelves>() {
        @Override
        public PutOnShelves createFromParcel(Parcel in) {
            return new PutOnShelves(in);
        }

        @Override
        public PutOnShelves[] newArray(int size) {
            return new PutOnShelves[size];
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
     * Payload of PutOnShelves.
     */
    public static class Result implements Parcelable {

        //商品ID
        public long productid;

        public Result() {
        }

        protected Result(Parcel in) {
            // productid uses readLong to match writeLong; an int read would take only four of its
            // eight bytes.
            productid = in.readLong();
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
            dest.writeLong(productid);
        }
    }
}
