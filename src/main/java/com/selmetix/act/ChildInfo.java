/*
 * Carries the child-info reply through Android parcels: an error code, a message, a nested Result
 * with gender and grade, then a status. Both Parcel constructors read fields in the order their
 * writeToParcel writes them.
 */
package com.selmetix.act;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of ChildInfoRequest: the child's gender and grade.
 */
public class ChildInfo implements Parcelable {

    public int errCode;
    public String msg;
    public Result results;
    public int status;

    public ChildInfo() {
    }

    protected ChildInfo(Parcel in) {
        errCode = in.readInt();
        msg = in.readString();
        // Result's CREATOR is found through its class loader from the tag that writeValue stored;
        // a null results stays null.
        results = (Result) in.readValue(Result.class.getClassLoader());
        status = in.readInt();
    }

    /**
     * The framework needs this public static CREATOR to rebuild the object and arrays of it;
     * newArray only allocates, leaving each element null.
     */
    public static final Creator<ChildInfo> CREATOR = new Creator<ChildInfo>() {
        @Override
        public ChildInfo createFromParcel(Parcel in) {
            return new ChildInfo(in);
        }

        @Override
        public ChildInfo[] newArray(int size) {
            return new ChildInfo[size];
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
     * Payload of ChildInfo.
     */
    public static class Result implements Parcelable {

        //性别
        public int gender;
        //年级代码
        public int grade;

        public Result() {
        }

        protected Result(Parcel in) {
            // gender and then grade, matching writeToParcel; since both are ints, swapping them
            // would exchange the two values without an error.
            gender = in.readInt();
            grade = in.readInt();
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
            dest.writeInt(gender);
            dest.writeInt(grade);
        }
    }
}
