/*
 * Carries a request for the page pictures of one text, identified by a long id nested in Param,
 * together with an app type. Both classes are Parcelable so the request can travel inside an
 * Android Parcel. Reading and writing mirror each other field by field: the outer class writes its
 * int, then hands the nested Param to the parcel as a tagged value.
 */
package com.selmetix.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request for the page pictures of a text for online reading; the reply is Pages.
 */
public class PagesRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();

    public PagesRequest() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote, the int first and then the tagged Param;
     * swapping the two reads would misread the bytes.
     */
    protected PagesRequest(Parcel in) {
        appType = in.readInt();
        // readValue returns null if a null Param was written, so params can be null after
        // unparcelling even though the field starts as a new Param.
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    public static final Creator<PagesRequest> CREATOR = new Creator<PagesRequest>() {
        @Override
        public PagesRequest createFromParcel(Parcel in) {
            return new PagesRequest(in);
        }

        @Override
        public PagesRequest[] newArray(int size) {
            return new PagesRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appType);
        // writeValue records a type tag and the Param's class name before its contents, which lets
        // readValue rebuild it with the supplied class loader.
        dest.writeValue(params);
    }

    /**
     * Parameters of PagesRequest.
     */
    public static class Param implements Parcelable {

        //文章ID
        public long txtid;

        public Param() {
        }

        protected Param(Parcel in) {
            // This long is Param's only parcelled field and must stay the single value that
            // writeToParcel emits.
            txtid = in.readLong();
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
            dest.writeLong(txtid);
        }
    }
}
