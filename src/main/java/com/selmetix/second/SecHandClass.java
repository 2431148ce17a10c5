/*
 * Holds the server's answer that lists product types, so it can cross Android process or Intent
 * boundaries as a Parcel. The outer object carries the status fields and a Result. Result carries
 * a ProductType array, and each ProductType writes its own three fields. At every level, the
 * protected constructor reads fields in exactly the order writeToParcel wrote them. Reordering one
 * side without the other shifts every later field.
 */
package com.selmetix.second;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of SecHandClassRequest: the product types, the product's own one flagged "Y".
 */
public class SecHandClass implements Parcelable {

    public int errCode;
    public String msg;
    public Result results;
    public int status;

    public SecHandClass() {
    }

    /**
     * Reads errCode, msg, results and status in writeToParcel's order. If results was written as
     * null, it comes back as null.
     */
    protected SecHandClass(Parcel in) {
        errCode = in.readInt();
        msg = in.readString();
        // readValue needs a class loader that can see Result, because it rebuilds the object from
        // the class name that writeValue stored with it.
        results = (Result) in.readValue(Result.class.getClassLoader());
        status = in.readInt();
    }

    public static final Creator<SecHandClass> CREATOR = new Creator<SecHandClass>() {
        @Override
        public SecHandClass createFromParcel(Parcel in) {
            return new SecHandClass(in);
        }

        @Override
        public SecHandClass[] newArray(int size) {
            return new SecHandClass[size];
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
        // writeValue stores a type tag, and for a Parcelable its class name, before the data. This
        // lets readValue rebuild the object and lets a null results round-trip as null.
        dest.writeValue(results);
        dest.writeInt(status);
    }

    /**
     * Payload of SecHandClass.
     */
    public static class Result implements Parcelable {

        //商品类型列表
        public ProductType[] productTypeList;

        public Result() {
        }

        protected Result(Parcel in) {
            // createTypedArray returns null when a null array was written and keeps null entries
            // as null, so readers must check both.
            productTypeList = in.createTypedArray(ProductType.CREATOR);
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
            // flags are passed on to each ProductType's writeToParcel.
            dest.writeTypedArray(productTypeList, flags);
        }

        /**
         * One product type.
         */
        public static class ProductType implements Parcelable {

            //类型ID
            public int typeid;
            //类型名
            public String typename;
            //是否选中 Y 是
            public String flag;

            public ProductType() {
            }

            /**
             * Must stay in step with writeToParcel below: one int, then two strings. Either string
             * may come back as null.
             */
            protected ProductType(Parcel in) {
                typeid = in.readInt();
                typename = in.readString();
                flag = in.readString();
            }

            public static final Creator<ProductType> CREATOR = new Creator<ProductType>() {
                @Override
                public ProductType createFromParcel(Parcel in) {
                    return new ProductType(in);
                }

                @Override
                public ProductType[] newArray(int size) {
                    return new ProductType[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(typeid);
                dest.writeString(typename);
                dest.writeString(flag);
            }
        }
    }
}
