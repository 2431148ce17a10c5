/*
 * Sends an int app type and a nested search Param through Android Parcels. Param holds an enum
 * search mode, a name, a page number, an ISBN string and a book id. writeToParcel writes the int
 * and then the Param via writeValue. Param writes the enum via writeValue, followed by string,
 * int, string, long, and its Parcel constructor reads them back in that order.
 */
package com.selmetix.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request for books by ISBN, name or id; the reply is ListOfBooks.
 */
public class ListOfBookRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();

    public ListOfBookRequest() {
    }

    protected ListOfBookRequest(Parcel in) {
        // Mirrors writeToParcel; a null params comes back as null.
        appType = in.readInt();
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    public static final Creator<ListOfBookRequest> CREATOR = new Creator<ListOfBookRequest>() {
        @Override
        public ListOfBookRequest createFromParcel(Parcel in) {
            return new ListOfBookRequest(in);
        }

        @Override
        public ListOfBookRequest[] newArray(int size) {
            return new ListOfBookRequest[size];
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
     * Parameters of ListOfBookRequest.
     */
    public static class Param implements Parcelable {

        //查询方式
        public BookInfoType searchType;
        //书名
        public String bookname;
        //页码
        public int pagenumber;
        //ISBN
        public String isbn;
        //图书ID
        public long bookid;

        public Param() {
        }

        protected Param(Parcel in) {
            // searchType defaults to null and is written with writeValue. Since an enum is
            // Serializable, Parcel stores it through Java serialization, and a null round-trips as
            // null. The later reads follow the written sequence string, int, string, long;
            // bookname and isbn are both strings, so swapping them on one side would mix them
            // silently.
            searchType = (BookInfoType) in.readValue(BookInfoType.class.getClassLoader());
            bookname = in.readString();
            pagenumber = in.readInt();
            isbn = in.readString();
            bookid = in.readLong();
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
            // Changing this order requires the same change in the Param Parcel constructor.
            dest.writeValue(searchType);
            dest.writeString(bookname);
            dest.writeInt(pagenumber);
            dest.writeString(isbn);
            dest.writeLong(bookid);
        }

        /**
         * How the books are looked up.
         */
        public enum BookInfoType {
            /**
             * Java serialization records each constant by name, so renaming one changes what is
             * written, while reordering them does not.
             */
            ISBN,
            BOOKNAME,
            BOOKID
        }
    }
}
