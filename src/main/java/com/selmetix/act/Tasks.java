/*
 * Carries the finished-tasks reply through Android parcels: an error code, a message, a nested
 * Result holding an int array of task numbers, then a status. Each Parcel constructor reads back
 * what its writeToParcel wrote, in the same order.
 */
package com.selmetix.act;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of TasksRequest: numbers of the finished tasks.
 */
public class Tasks implements Parcelable {

    public int errCode;
    public String msg;
    public Result results;
    public int status;

    public Tasks() {
    }

    protected Tasks(Parcel in) {
        errCode = in.readInt();
        msg = in.readString();
        // Result is rebuilt through its CREATOR, located with its class loader; a null results
        // stays null.
        results = (Result) in.readValue(Result.class.getClassLoader());
        status = in.readInt();
    }

    public static final Creator<Tasks> CREATOR = new Creator<Tasks>() {
        @Override
        public Tasks createFromParcel(Parcel in) {
            return new Tasks(in);
        }

        @Override
        public Tasks[] newArray(int size) {
            return new Tasks[size];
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
     * Payload of Tasks.
     */
    public static class Result implements Parcelable {

        //已完成的任务编号，从1开始
        public int[] taskList;

        public Result() {
        }

        protected Result(Parcel in) {
            // createIntArray reads the length that writeIntArray stored and then that many ints,
            // so {1,3} comes back as {1,3}; a null array written out reads back as null.
            taskList = in.createIntArray();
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
            // The array must go through writeIntArray, not element by element, or createIntArray
            // reads the wrong length.
            dest.writeIntArray(taskList);
        }
    }
}
