/*
 * Carries an int app type and a nested Param holding one long content id through Android Parcels.
 * writeToParcel emits the int first and then the Param through writeValue; the protected Parcel
 * constructor reads them back in that same order, so both sides must change together.
 */
package com.selmetix.act;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request for the share data of a text (topic); the reply is Topic.
 */
public class TopicRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();

    public TopicRequest() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote. readValue rebuilds the nested object with
     * Param's class loader. If null was written, it returns null and replaces the default new
     * Param().
     */
    protected TopicRequest(Parcel in) {
        appType = in.readInt();
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    public static final Creator<TopicRequest> CREATOR = new Creator<TopicRequest>() {
        @Override
        public TopicRequest createFromParcel(Parcel in) {
            return new TopicRequest(in);
        }

        @Override
        public TopicRequest[] newArray(int size) {
            return new TopicRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appType);
        // writeValue writes a type tag ahead of the object, which is what lets readValue restore
        // either a Param or a null.
        dest.writeValue(params);
    }

    /**
     * Parameters of TopicRequest.
     */
    public static class Param implements Parcelable {

        //文章ID
        public long contentid;

        public Param() {
        }

        protected Param(Parcel in) {
            // The single long must match the single writeLong below; a type mismatch would misread
            // the parcel.
            contentid = in.readLong();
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
            dest.writeLong(contentid);
        }
    }
}
