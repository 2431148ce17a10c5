/*
 * Holds the server's reply to publishing a book: an error code, a message and a status around a
 * nested Result that carries the new book's long id. Parcelling writes errCode, msg, results and
 * status in that order, and the protected constructor reads them back in the same order with the
 * Result embedded as a tagged value.
 */
package com.selmetix.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of PublishBookRequest: the id of the published book.
 */
public class PublishBook implements Parcelable {

    public int errCode;
    public String msg;
    public Result results;
    public int status;

    public PublishBook() {
    }

    /**
     * The field order here must match writeToParcel exactly. A reply whose results field was null
     * arrives with results set to null.
     */
    protected PublishBook(Parcel in) {
        errCode = in.readInt();
        msg = in.readString();
        results = (Result) in.readValue(Result.class.getClassLoader());
        status = in.readInt();
    }

    public static final Creator<PublishBook> CREATOR = new Creator<PublishBook>() {
        @Override
        public PublishBook createFromParcel(Parcel in) {
            return new PublishBook(in);
        }

        @Override
        public PublishBook[] newArray(int size) {
            return new PublishBook[size];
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
        // writeValue handles a null Result by writing a null tag, so a reply without a payload
        // still parcels.
        dest.writeValue(results);
        dest.writeInt(status);
    }

    /**
     * Payload of PublishBook.
     */
    public static class Result implements Parcelable {

        //图书ID
        public long bookId;

        public Result() {
        }

        protected Result(Parcel in) {
            // Result parcels only this long, so a new field has to be added to both this
            // constructor and writeToParcel at the same position.
            bookId = in.readLong();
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
            dest.writeLong(bookId);
        }
    }
}
