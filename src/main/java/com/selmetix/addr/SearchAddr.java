/*
 * Moves a reply through Android Parcels as three nested levels: the outer reply holds errCode,
 * msg, a Result and status. Result holds an array of SchoolInfo, and each SchoolInfo holds one
 * name string. Each level writes and reads its own fields in matching order, with Result written
 * via writeValue and the array via the typed-array calls.
 */
package com.selmetix.addr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of SearchAddrRequest: the schools taking part in an activity.
 */
public class SearchAddr implements Parcelable {

    public int errCode;
    public String msg;
    public Result results;
    public int status;

    public SearchAddr() {
    }

    protected SearchAddr(Parcel in) {
        // Order matches writeToParcel: int, string, tagged Result, int. results is null when a
        // null Result was written.
        errCode = in.readInt();
        msg = in.readString();
        results = (Result) in.readValue(Result.class.getClassLoader());
        status = in.readInt();
    }

    public static final Creator<SearchAddr> CREATOR = new Creator<SearchAddr>() {
        @Override
        public SearchAddr createFromParcel(Parcel in) {
            return new SearchAddr(in);
        }

        @Override
        public SearchAddr[] newArray(int size) {
            return new SearchAddr[size];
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
     * Payload of SearchAddr.
     */
    public static class Result implements Parcelable {

        //学校列表
        public SchoolInfo[] schoolInfoList;

        public Result() {
        }

        protected Result(Parcel in) {
            // createTypedArray first reads the length written by writeTypedArray; -1 yields a null
            // array. Otherwise it builds each element with SchoolInfo.CREATOR. A slot written as
            // null comes back null, so callers should check both the array and its entries.
            schoolInfoList = in.createTypedArray(SchoolInfo.CREATOR);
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
            // For two schools, this writes length 2 and then, per entry, a presence marker and
            // that SchoolInfo's string. A null array is written as length -1.
            dest.writeTypedArray(schoolInfoList, flags);
        }
    }

    /**
     * One school of the list.
     */
    public static class SchoolInfo implements Parcelable {

        //学校名
        public String schoolName;

        public SchoolInfo() {
        }

        protected SchoolInfo(Parcel in) {
            // Reads the single string that SchoolInfo.writeToParcel writes below.
            schoolName = in.readString();
        }

        public static final Creator<SchoolInfo> CREATOR = new Creator<SchoolInfo>() {
            @Override
            public SchoolInfo createFromParcel(Parcel in) {
                return new SchoolInfo(in);
            }

            @Override
            public SchoolInfo[] newArray(int size) {
                return new SchoolInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(schoolName);
        }
    }
}
