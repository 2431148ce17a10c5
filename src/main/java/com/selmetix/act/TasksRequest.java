/*
 * Carries the finished-tasks request through Android parcels: appType, then a Param with the user
 * id, read back in the same order.
 */
package com.selmetix.act;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request for the user's finished tasks; the reply is Tasks.
 */
public class TasksRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();

    public TasksRequest() {
    }

    protected TasksRequest(Parcel in) {
        appType = in.readInt();
        // params becomes what was read, so it is null if null was written, even though the field
        // starts with a fresh Param.
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    public static final Creator<TasksRequest> CREATOR = new Creator<TasksRequest>() {
        @Override
        public TasksRequest createFromParcel(Parcel in) {
            return new TasksRequest(in);
        }

        @Override
        public TasksRequest[] newArray(int size) {
            return new TasksRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appType);
        // writeValue stores a type tag before Param so that readValue can locate Param's CREATOR.
        dest.writeValue(params);
    }

    /**
     * Parameters of TasksRequest.
     */
    public static class Param implements Parcelable {

        //用户ID
        public long userId;

        public Param() {
        }

        protected Param(Parcel in) {
            // The one long read here matches the one long that writeToParcel writes.
            userId = in.readLong();
        }

        /**
         * The framework needs this public static CREATOR to rebuild Param; newArray returns an
         * array of nulls.
         */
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
            dest.writeLong(userId);
        }
    }
}
