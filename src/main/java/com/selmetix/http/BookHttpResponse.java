/*
 * Holds the result of the HTTP book search as an array of Book entries, each with an id, name,
 * author, ISBN, cover picture address and holding id. The outer class parcels the array as a typed
 * array, which writes a length and then each Book through its own writeToParcel. It reads the
 * array back through Book.CREATOR.
 */
package com.selmetix.http;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of the HTTP book search (searchbook/book.do).
 */
public class BookHttpResponse implements Parcelable {

    //查到的图书
    public Book[] array;

    public BookHttpResponse() {
    }

    protected BookHttpResponse(Parcel in) {
        // createTypedArray returns null if a null array was written. Otherwise the length prefix
        // decides how many elements Book.CREATOR builds.
        array = in.createTypedArray(Book.CREATOR);
    }

    public static final Creator<BookHttpResponse> CREATOR = new Creator<BookHttpResponse>() {
        @Override
        public BookHttpResponse createFromParcel(Parcel in) {
            return new BookHttpResponse(in);
        }

        @Override
        public BookHttpResponse[] newArray(int size) {
            return new BookHttpResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedArray writes -1 for a null array. Otherwise it writes the length and then each
        // element after a presence marker, so null entries inside the array come back as null.
        dest.writeTypedArray(array, flags);
    }

    /**
     * One book found.
     */
    public static class Book implements Parcelable {

        //图书ID
        public int bookID;
        //书名
        public String bookName;
        //作者
        public String author;
        //ISBN
        public String ISBN;
        //封面图片地址
        public String picURL;
        //持有ID
        public String holdID;

        public Book() {
        }

        protected Book(Parcel in) {
            // bookID is an int here, unlike the long book ids in the socket requests, so it holds
            // values only up to 2147483647.
            bookID = in.readInt();
            bookName = in.readString();
            author = in.readString();
            ISBN = in.readString();
            picURL = in.readString();
            holdID = in.readString();
        }

        public static final Creator<Book> CREATOR = new Creator<Book>() {
            @Override
            public Book createFromParcel(Parcel in) {
                return new Book(in);
            }

            @Override
            public Book[] newArray(int size) {
                return new Book[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order mirrors the reading constructor: one int, then five strings. Because the
            // five strings share a type, reordering them would swap values silently.
            dest.writeInt(bookID);
            dest.writeString(bookName);
            dest.writeString(author);
            dest.writeString(ISBN);
            dest.writeString(picURL);
            dest.writeString(holdID);
        }
    }
}
