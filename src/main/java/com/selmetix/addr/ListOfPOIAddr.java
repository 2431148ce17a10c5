/*
 * Models a response listing addresses and labels: error code, message, status and a nested Result
 * with borrowed addresses, custom labels and nominated labels. The outer writeToParcel passes
 * Result to writeValue. Result writes its three arrays through writeArray, so each element uses
 * its own writeToParcel. The Parcel constructors reverse the same nesting through each CREATOR,
 * and within every class the read order must match the write order field for field.
 */
package com.selmetix.addr;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class ListOfPOIAddr implements Parcelable {

    public ListOfPOIAddr() {
    }

    /**
     * errCode : 0
     * msg :
     * results : {"borrowAddrList":[{"addrType":0,"addrID":1002}],"customList":[{"addrId":10000,"flag":"停运期，四川地震","ifNominate":1,"labelId":100,"nominateId":10,"nominateName":"停运期","orderID":100}],"errCode":0,"nominateList":[{"addrId":10000,"flag":"停运期","ifNominate":1,"labelId":100,"nominateId":10,"nominateName":"停运期","orderID":100}],"reqtype":0}
     * status : 0
     */

    public int errCode;
    public String msg;
    /**
     * Defaults to an empty Result for newly built objects; after unparcelling it is whatever was
     * written, possibly null.
     */
    public Result results=new Result();
    public int status;

    protected ListOfPOIAddr(Parcel in) {
        errCode = in.readInt();
        msg = in.readString();
        // The class loader lets readValue find Result's CREATOR from the class name stored by
        // writeValue.
        results = (Result) in.readValue(Result.class.getClassLoader());
        status = in.readInt();
    }

    public static final Creator<ListOfPOIAddr> CREATOR = new Creator<ListOfPOIAddr>() {
        @Override
        public ListOfPOIAddr createFromParcel(Parcel in) {
            return new ListOfPOIAddr(in);
        }

        @Override
        public ListOfPOIAddr[] newArray(int size) {
            return new ListOfPOIAddr[size];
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
     * Payload of the response. Each of its three arrays may be null, and its errCode is a field
     * distinct from the outer errCode.
     */
    public static class Result implements Parcelable {
        /**
         * borrowAddrList : [{"addrType":0,"addrID":1002}]
         * customList : [{"addrId":10000,"flag":"停运期，四川地震","ifNominate":1,"labelId":100,"nominateId":10,"nominateName":"停运期","orderID":100}]
         * errCode : 0
         * nominateList : [{"addrId":10000,"flag":"停运期","ifNominate":1,"labelId":100,"nominateId":10,"nominateName":"停运期","orderID":100}]
         * reqtype : 0
         */

        public borrowAddrList[] borrowAddrList;
        public ResponseUserLabel[] customList;
        public int errCode;
        public ResponseUserLabel[] nominateList;
        public int reqtype;

        public Result() {
        }

        protected Result(Parcel in) {
            borrowAddrList = toTypedArray(in.readArray(borrowAddrList.class.getClassLoader()), borrowAddrList[].class);
            customList = toTypedArray(in.readArray(ResponseUserLabel.class.getClassLoader()), ResponseUserLabel[].class);
            errCode = in.readInt();
            nominateList = toTypedArray(in.readArray(ResponseUserLabel.class.getClassLoader()), ResponseUserLabel[].class);
            reqtype = in.readInt();
        }

        /**
         * Turns the Object[] from readArray into a typed array of the given class, keeping null as
         * null. An element not of that type makes Arrays.copyOf throw ArrayStoreException. For
         * example, two parcelled ResponseUserLabel values come back as a ResponseUserLabel[] of
         * length 2.
         */
        private static <T> T[] toTypedArray(Object[] values, Class<T[]> type) {
            return values == null ? null : Arrays.copyOf(values, values.length, type);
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
            // writeArray stores the length and then each element through writeValue, so the
            // constructor's readArray calls must stay in this order and position.
            dest.writeArray(borrowAddrList);
            dest.writeArray(customList);
            dest.writeInt(errCode);
            dest.writeArray(nominateList);
            dest.writeInt(reqtype);
        }

        /**
         * An address entry; addrID is a boxed Long but is parcelled as a primitive long.
         */
        public static class borrowAddrList implements Parcelable {
            /**
             * addrType : 0
             * addrID : 1002
             */

            public int addrType;
            public String address;
            /**
             * Must be non-null before writeToParcel runs, because writeLong unboxes it and a null
             * Long throws NullPointerException. After reading it is always non-null.
             */
            public Long addrID;
            public double addrLat;
            public double addrLng;

            public borrowAddrList() {
            }

            protected borrowAddrList(Parcel in) {
                addrType = in.readInt();
                address = in.readString();
                addrID = in.readLong();
                addrLat = in.readDouble();
                addrLng = in.readDouble();
            }

            /**
             * Used by readArray, through the stored class name, to rebuild each borrowAddrList
             * element.
             */
            public static final Creator<borrowAddrList> CREATOR = new Creator<borrowAddrList>() {
                @Override
                public borrowAddrList createFromParcel(Parcel in) {
                    return new borrowAddrList(in);
                }

                @Override
                public borrowAddrList[] newArray(int size) {
                    return new borrowAddrList[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(addrType);
                dest.writeString(address);
                dest.writeLong(addrID);
                dest.writeDouble(addrLat);
                dest.writeDouble(addrLng);
            }
        }

        /**
         * One label entry, used for both customList and nominateList; its seven fields are
         * parcelled in declaration order.
         */
        public static class ResponseUserLabel implements Parcelable {
            /**
             * addrId : 10000
             * flag : 停运期，四川地震
             * ifNominate : 1
             * labelId : 100
             * nominateId : 10
             * nominateName : 停运期
             * orderID : 100
             */

            public long addrId;
            public String flag;
            public int ifNominate;
            public long labelId;
            public long nominateId;
            public String nominateName;
            public int orderID;

            public ResponseUserLabel() {
            }

            /**
             * Reads in the same order as writeToParcel; reading a long where an int was written
             * would shift every later field.
             */
            protected ResponseUserLabel(Parcel in) {
                addrId = in.readLong();
                flag = in.readString();
                ifNominate = in.readInt();
                labelId = in.readLong();
                nominateId = in.readLong();
                nominateName = in.readString();
                orderID = in.readInt();
            }

            public static final Creator<ResponseUserLabel> CREATOR = new Creator<ResponseUserLabel>() {
                @Override
                public ResponseUserLabel createFromParcel(Parcel in) {
                    return new ResponseUserLabel(in);
                }

                @Override
                public ResponseUserLabel[] newArray(int size) {
                    return new ResponseUserLabel[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeLong(addrId);
                dest.writeString(flag);
                dest.writeInt(ifNominate);
                dest.writeLong(labelId);
                dest.writeLong(nominateId);
                dest.writeString(nominateName);
                dest.writeInt(orderID);
            }
        }
    }
}
