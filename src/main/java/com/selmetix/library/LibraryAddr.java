/*
 * Holds the server's answer about a user's library so it can move between Android components as a
 * Parcel. The data has three nested levels: the reply envelope, Result and Bookstore. Each level's
 * writeToParcel writes its fields in a fixed order, and its protected Parcel constructor reads
 * them back in that same order, because a Parcel stores values by position, not by name. The two
 * outer levels pass their child through writeValue and readValue, which record the child's class
 * so its CREATOR can rebuild it. A null child is carried through as null.
 */
package com.selmetix.library;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of LibraryAddrRequest: the user's library.
 */
public class LibraryAddr implements Parcelable {

    /**
     * errCode and status are plain ints, so a reply built with the no-argument constructor starts
     * with both at 0, and msg and results at null.
     */
    public int errCode;
    public String msg;
    public Result results;
    public int status;

    public LibraryAddr() {
    }

    /**
     * Must mirror writeToParcel as int, string, value, int; reading status before results would
     * take bytes of the Result as the status.
     */
    protected LibraryAddr(Parcel in) {
        errCode = in.readInt();
        msg = in.readString();
        // The class loader lets readValue find Result from the class name that writeValue stored.
        results = (Result) in.readValue(Result.class.getClassLoader());
        status = in.readInt();
    }

    /**
     * Android calls createFromParcel to unpack a LibraryAddr; newArray only allocates an empty
     * array of the given size.
     */
    public static final Creator<LibraryAddr> CREATOR = new Creator<LibraryAddr>() {
        @Override
        public LibraryAddr createFromParcel(Parcel in) {
            return new LibraryAddr(in);
        }

        @Override
        public LibraryAddr[] newArray(int size) {
            return new LibraryAddr[size];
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
     * Payload of LibraryAddr.
     */
    public static class Result implements Parcelable {

        //图书馆
        public Bookstore bookstore;

        public Result() {
        }

        protected Result(Parcel in) {
            bookstore = (Bookstore) in.readValue(Bookstore.class.getClassLoader());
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
            dest.writeValue(bookstore);
        }

        /**
         * The library: name, address and type.
         */
        public static class Bookstore implements Parcelable {

            //图书馆地址
            public String storeaddress;
            //图书馆名
            public String storename;
            //图书馆类型 0 家庭 1 学校 2 公司
            public int storetype;

            public Bookstore() {
            }

            /**
             * The three fields come back in writeToParcel's order, and a string written as null by
             * writeString reads back as null.
             */
            protected Bookstore(Parcel in) {
                storeaddress = in.readString();
                storename = in.readString();
                storetype = in.readInt();
            }

            public static final Creator<Bookstore> CREATOR = new Creator<Bookstore>() {
                @Override
                public Bookstore createFromParcel(Parcel in) {
                    return new Bookstore(in);
                }

                @Override
                public Bookstore[] newArray(int size) {
                    return new Bookstore[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(storeaddress);
                dest.writeString(storename);
                dest.writeInt(storetype);
            }
        }
    }
}
