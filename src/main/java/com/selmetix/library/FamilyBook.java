/*
 * Holds the reply to adding a family library book: an error code, a message and a status around a
 * Result with the book's name and ISBN. Parcelling writes errCode, msg, the Result as a tagged
 * value and status, and the protected constructor reads them back in that order.
 */
package com.selmetix.library;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of FamilyBookRequest: the name and ISBN of the book.
 */
public class FamilyBook implements Parcelable {

    public int errCode;
    public String msg;
    public Result results;
    public int status;

    public FamilyBook() {
    }

    protected FamilyBook(Parcel in) {
        errCode = in.readInt();
        msg = in.readString();
        // readValue needs Result's class loader to find the class named in the parcel. A reply
        // written with a null results reads back as null.
        results = (Result) in.readValue(Result.class.getClassLoader());
        status = in.readInt();
    }

    public static final Creator<FamilyBook> CREATOR = new Creator<FamilyBook>() {
        @Override
        public FamilyBook createFromParcel(Parcel in) {
            return new FamilyBook(in);
        }

        @Override
        public FamilyBook[] newArray(int size) {
            return new FamilyBook[size];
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
        // writeValue records Result's class name ahead of its fields, and readValue uses that name
        // to pick Result.CREATOR.
        dest.writeValue(results);
        dest.writeInt(status);
    }

    /**
     * Payload of FamilyBook.
     */
    public static class Result implements Parcelable {

        //书名
        public String bookname;
        //ISBN
        public String isbn;

        public Result() {
        }

        protected Result(Parcel in) {
            // Reads bookname and then isbn, the same order as writeToParcel. Both are strings, so
            // a mismatch would swap them rather than fail.
            bookname = in.readString();
            isbn = in.readString();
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
            dest.writeString(bookname);
            dest.writeString(isbn);
        }
    }
}
