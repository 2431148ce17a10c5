/*
 * Carries the activity-detail request through Android parcels: appType is written first, then the
 * nested Param holding the activity id. Reading follows the same order.
 */
package com.selmetix.act;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request for the share details of an activity; the reply is ActDetail.
 */
public class ActDetailRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();

    public ActDetailRequest() {
    }

    protected ActDetailRequest(Parcel in) {
        appType = in.readInt();
        // Replaces the default Param with the one read back, or with null if null was written, so
        // params may be null after unparcelling.
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    public static final Creator<ActDetailRequest> CREATOR = new Creator<ActDetailRequest>() {
        @Override
        public ActDetailRequest createFromParcel(Parcel in) {
            return new ActDetailRequest(in);
        }

        @Override
        public ActDetailRequest[] newArray(int size) {
            return new ActDetailRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appType);
        // writeValue tags the value with its type and class name so that readValue can find
        // Param's CREATOR.
        dest.writeValue(params);
    }

    /**
     * Parameters of ActDetailRequest.
     */
    public static class Param implements Parcelable {

        //活动ID
        public long actid;

        public Param() {
        }

        protected Param(Parcel in) {
            actid = in.readLong();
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
            // This single long is the only thing Param's constructor reads back.
            dest.writeLong(actid);
        }
    }
}
