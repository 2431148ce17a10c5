/*
 * Holds the server's answer for one product's details so it can be passed as a Parcel. The outer
 * object has status fields and a Result. Result holds a Picture array, two strings and two
 * doubles, and each Picture holds an id and a URL string. Every constructor reads its fields in
 * the order its writeToParcel wrote them. Nested objects are written and read inside their
 * parent's call.
 */
package com.selmetix.second;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of SecHandInfoRequest: name, description, prices and pictures of a product.
 */
public class SecHandInfo implements Parcelable {

    public int errCode;
    public String msg;
    public Result results;
    public int status;

    public SecHandInfo() {
    }

    /**
     * Same order as writeToParcel: errCode, msg, results, status. results is null when a null
     * Result was written.
     */
    protected SecHandInfo(Parcel in) {
        errCode = in.readInt();
        msg = in.readString();
        // readValue uses Result's class loader to find the class whose name writeValue stored.
        results = (Result) in.readValue(Result.class.getClassLoader());
        status = in.readInt();
    }

    public static final Creator<SecHandInfo> CREATOR = new Creator<SecHandInfo>() {
        @Override
        public SecHandInfo createFromParcel(Parcel in) {
            return new SecHandInfo(in);
        }

        @Override
        public SecHandInfo[] newArray(int size) {
            return new SecHandInfo[size];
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
        // writeValue tags the value, so a null results is allowed and is read back as null.
        dest.writeValue(results);
        dest.writeInt(status);
    }

    /**
     * Payload of SecHandInfo.
     */
    public static class Result implements Parcelable {

        //商品图片
        public Picture[] pictureList;
        //商品名
        public String productname;
        //商品描述
        public String productdesc;
        //原价
        public double primeprice;
        //转让价
        public double transprice;

        public Result() {
        }

        /**
         * Reads pictures, name, description, then the two prices. Both prices are doubles, so
         * swapping the two readDouble calls would raise no error but would silently exchange the
         * original and transfer prices.
         */
        protected Result(Parcel in) {
            // Returns null if a null array was written. Entries written as null stay null.
            pictureList = in.createTypedArray(Picture.CREATOR);
            productname = in.readString();
            productdesc = in.readString();
            primeprice = in.readDouble();
            transprice = in.readDouble();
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
            // The typed array is written first with its length, then each Picture with the same
            // flags. Its position must match the first read in the constructor.
            dest.writeTypedArray(pictureList, flags);
            dest.writeString(productname);
            dest.writeString(productdesc);
            dest.writeDouble(primeprice);
            dest.writeDouble(transprice);
        }

        /**
         * One picture of the product.
         */
        public static class Picture implements Parcelable {

            //图片ID
            public long pictureid;
            //图片地址
            public String pictureurl;

            public Picture() {
            }

            /**
             * Reads the long id, then the URL string, in writeToParcel's order. The URL may be
             * null.
             */
            protected Picture(Parcel in) {
                pictureid = in.readLong();
                pictureurl = in.readString();
            }

            public static final Creator<Picture> CREATOR = new Creator<Picture>() {
                @Override
                public Picture createFromParcel(Parcel in) {
                    return new Picture(in);
                }

                @Override
                public Picture[] newArray(int size) {
                    return new Picture[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeLong(pictureid);
                dest.writeString(pictureurl);
            }
        }
    }
}
