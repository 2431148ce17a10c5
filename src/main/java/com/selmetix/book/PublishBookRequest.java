/*
 * Builds the request to publish a book: an app type, a Param describing the book and how it is
 * added (ISBN lookup or by hand), and the cover picture as a byte array with a separate length.
 * Parcelling writes appType, params, imgLen and imgcontent in that order. Param in turn writes the
 * enum, the two ids, the texts, the price and the introduction. Each protected constructor reads
 * its fields back in the same order.
 */
package com.selmetix.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request to publish a book, by ISBN or entered by hand with its cover; the reply is PublishBook.
 */
public class PublishBookRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();
    //封面图片长度
    public int imgLen;
    //封面图片
    public byte[] imgcontent;

    public PublishBookRequest() {
    }

    protected PublishBookRequest(Parcel in) {
        appType = in.readInt();
        params = (Param) in.readValue(Param.class.getClassLoader());
        // imgLen travels separately from the array, and nothing here compares it with
        // imgcontent.length, so the sender has to keep the two in step.
        imgLen = in.readInt();
        // createByteArray reads the length prefix written by writeByteArray; a null array, written
        // as length -1, comes back as null.
        imgcontent = in.createByteArray();
    }

    public static final Creator<PublishBookRequest> CREATOR = new Creator<PublishBookRequest>() {
        @Override
        public PublishBookRequest createFromParcel(Parcel in) {
            return new PublishBookRequest(in);
        }

        @Override
        public PublishBookRequest[] newArray(int size) {
            return new PublishBookRequest[size];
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
        dest.writeInt(imgLen);
        // This must stay after imgLen so the reading constructor sees the int before the array.
        dest.writeByteArray(imgcontent);
    }

    /**
     * Parameters of PublishBookRequest.
     */
    public static class Param implements Parcelable {

        //发布方式
        public AddBookType type;
        //图书ID
        public long bookId;
        //用户ID
        public long userID;
        //书名
        public String bookname;
        //ISBN
        public String isbn;
        //价格
        public float price;
        //内容简介
        public String conintro;

        public Param() {
        }

        protected Param(Parcel in) {
            // type is read back as a tagged value. writeValue sends an enum through its
            // Serializable path, and a null type round-trips as null.
            type = (AddBookType) in.readValue(AddBookType.class.getClassLoader());
            bookId = in.readLong();
            userID = in.readLong();
            bookname = in.readString();
            isbn = in.readString();
            // price is a float, so it keeps only about seven significant digits; a price such as
            // 12.34 is stored as the nearest float rather than exactly.
            price = in.readFloat();
            conintro = in.readString();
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
            dest.writeValue(type);
            dest.writeLong(bookId);
            dest.writeLong(userID);
            dest.writeString(bookname);
            dest.writeString(isbn);
            dest.writeFloat(price);
            dest.writeString(conintro);
        }

        /**
         * How the book is added: found by ISBN or established by hand.
         */
        public enum AddBookType {
            /**
             * The parcel carries these constants through Java serialization, which records them by
             * name.
             */
            ISBN,
            ESTABLISH
        }
    }
}
