/*
 * Models a book lookup response: error code, message, status and a nested Result with a single
 * book, a list of books and a search-type enum. The classes are Parcelables nested like the data.
 * ListOfBooks writes Result via writeValue, Result writes its book via writeValue and its list via
 * writeArray, and each book writes its comment array the same way. Reading retraces this through
 * each CREATOR, so every constructor must read fields in the order its writeToParcel wrote them.
 */
package com.selmetix.book;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class ListOfBooks implements Parcelable {

    public ListOfBooks() {
    }

    /**
     * errCode : 0
     * msg :
     * status : 0
     */


    public int errCode;
    public String msg;
    /**
     * Starts as an empty Result; unparcelling overwrites it with the read value, which may be
     * null.
     */
    public Result results = new Result();
    public int status;

    protected ListOfBooks(Parcel in) {
        errCode = in.readInt();
        msg = in.readString();
        // The class loader lets readValue find Result.CREATOR from the stored class name.
        results = (Result) in.readValue(Result.class.getClassLoader());
        status = in.readInt();
    }

    public static final Creator<ListOfBooks> CREATOR = new Creator<ListOfBooks>() {
        @Override
        public ListOfBooks createFromParcel(Parcel in) {
            return new ListOfBooks(in);
        }

        @Override
        public ListOfBooks[] newArray(int size) {
            return new ListOfBooks[size];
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
     * Holds a single book, a list, or both; nothing here requires one or the other to be set.
     */
    public static class Result implements Parcelable {

        public ResponseBookInfo_Book book;
        public ResponseBookInfo_Book[] bookList;
        public BookInfoType searchType;

        /**
         * Has two constants; it is parcelled through writeValue as a Serializable value, and null
         * comes back as null.
         */
        public enum BookInfoType {
            ISBN,
            BOOKNAME
        }

        public Result() {
        }

        protected Result(Parcel in) {
            book = (ResponseBookInfo_Book) in.readValue(ResponseBookInfo_Book.class.getClassLoader());
            // readArray yields Object[], and copying into ResponseBookInfo_Book[] restores the
            // field type while null stays null. For example, a written list of three books reads
            // back as a typed array of length three.
            Object[] books = in.readArray(ResponseBookInfo_Book[].class.getClassLoader());
            bookList = books == null ? null : Arrays.copyOf(books, books.length, ResponseBookInfo_Book[].class);
            // readValue returns the deserialized enum constant, or null, matching writeValue in
            // writeToParcel.
            searchType = (BookInfoType) in.readValue(BookInfoType.class.getClassLoader());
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
            // The order book, bookList, searchType is the parcel layout that the constructor
            // mirrors.
            dest.writeValue(book);
            dest.writeArray(bookList);
            dest.writeValue(searchType);
        }

        /**
         * Per-book data, with price and bookmoney as floats and an optional comment array.
         */
        public static class ResponseBookInfo_Book implements Parcelable {
            /**
             * author : [美]杰里·博恩斯坦
             * authorintro : 作者页码：2
             * bookid : 604
             * bookmoney : 2000
             * conintro : 1,婚姻，爱情与两性评论2 2,教育与孩童评论2 3,伦理与道德评论2
             * coverid : null
             * name : 测试图书
             * price : 37
             */

            public String author;
            public String authorintro;
            public long bookid;
            public float bookmoney;
            public BookComment[] comments;
            public String conintro;
            public String coverid;
            public String faceurl;
            public long imuserid;
            public String name;
            public float price;
            public long userid;
            public String username;

            public ResponseBookInfo_Book() {
            }

            protected ResponseBookInfo_Book(Parcel in) {
                author = in.readString();
                authorintro = in.readString();
                bookid = in.readLong();
                bookmoney = in.readFloat();
                // Comments are read at the same position writeToParcel writes them, between
                // bookmoney and conintro; a null array stays null.
                Object[] commentArray = in.readArray(BookComment[].class.getClassLoader());
                comments = commentArray == null ? null : Arrays.copyOf(commentArray, commentArray.length, BookComment[].class);
                conintro = in.readString();
                coverid = in.readString();
                faceurl = in.readString();
                imuserid = in.readLong();
                name = in.readString();
                price = in.readFloat();
                userid = in.readLong();
                username = in.readString();
            }

            public static final Creator<ResponseBookInfo_Book> CREATOR = new Creator<ResponseBookInfo_Book>() {
                @Override
                public ResponseBookInfo_Book createFromParcel(Parcel in) {
                    return new ResponseBookInfo_Book(in);
                }

                @Override
                public ResponseBookInfo_Book[] newArray(int size) {
                    return new ResponseBookInfo_Book[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(author);
                dest.writeString(authorintro);
                dest.writeLong(bookid);
                dest.writeFloat(bookmoney);
                // Each BookComment goes through writeValue with its class name and then its empty
                // writeToParcel, so only the type tag and class name take space in the parcel.
                dest.writeArray(comments);
                dest.writeString(conintro);
                dest.writeString(coverid);
                dest.writeString(faceurl);
                dest.writeLong(imuserid);
                dest.writeString(name);
                dest.writeFloat(price);
                dest.writeLong(userid);
                dest.writeString(username);
            }
        }

        /**
         * Has no fields, so its constructor and writeToParcel move no data. Any field added must
         * be written and read in both.
         */
        public static class BookComment implements Parcelable {

            public BookComment() {
            }

            protected BookComment(Parcel in) {
            }

            /**
             * Required so readArray can recreate BookComment elements from a parcel.
             */
            public static final Creator<BookComment> CREATOR = new Creator<BookComment>() {
                @Override
                public BookComment createFromParcel(Parcel in) {
                    return new BookComment(in);
                }

                @Override
                public BookComment[] newArray(int size) {
                    return new BookComment[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
            }
        }


    }
}
