/*
 * Carries a request to remove one picture from a second-hand product, with an app type, as a
 * Parcel. The outer object writes appType and passes its Param to writeValue. Param writes the
 * product id and picture id as longs and then the picture address, and its constructor reads them
 * back in that order.
 */
package com.selmetix.second;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request to delete a picture of a second-hand product; the reply is ErrorCode1.
 */
public class DeleteImgRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();

    public DeleteImgRequest() {
    }

    protected DeleteImgRequest(Parcel in) {
        appType = in.readInt();
        // The initializer's Param is overwritten by the parcelled one, which is null if params was
        // null at write time.
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    public static final Creator<DeleteImgRequest> CREATOR = new Creator<DeleteImgRequest>() {
        @Override
        public DeleteImgRequest createFromParcel(Parcel in) {
            return new DeleteImgRequest(in);
        }

        @Override
        public DeleteImgRequest[] newArray(int size) {
            return new DeleteImgRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appType);
        dest.writeValue(params);
    }

    /**
     * Parameters of DeleteImgRequest.
     */
    public static class Param implements Parcelable {

        //商品ID
        public long productid;
        //图片ID
        public long pictureid;
        //图片地址
        public String pictureurl;

        public Param() {
        }

        protected Param(Parcel in) {
            // productid and pictureid are both longs, so swapping their reads would raise no error
            // but would exchange the two ids.
            productid = in.readLong();
            pictureid = in.readLong();
            // A pictureurl written as null reads back as null.
            pictureurl = in.readString();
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
            dest.writeLong(productid);
            dest.writeLong(pictureid);
            dest.writeString(pictureurl);
        }
    }
}
