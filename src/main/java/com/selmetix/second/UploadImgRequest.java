/*
 * Carries one image upload through a Parcel: an app type, a Param describing the image, and the
 * image bytes. writeToParcel writes appType, then Param through writeValue, then the byte array.
 * The constructor reads them back in that order, and Param follows the same rule for its five
 * fields.
 */
package com.selmetix.second;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request to upload one picture of a product or course show; the reply is UploadImg.
 */
public class UploadImgRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();
    //图片
    public byte[] imgcontent;

    public UploadImgRequest() {
    }

    /**
     * Mirrors writeToParcel: int, tagged Param value, byte array. A null params or null imgcontent
     * survives as null.
     */
    protected UploadImgRequest(Parcel in) {
        appType = in.readInt();
        params = (Param) in.readValue(Param.class.getClassLoader());
        // createByteArray reads the length written by writeByteArray, then that many bytes. A null
        // array written as such comes back as null.
        imgcontent = in.createByteArray();
    }

    public static final Creator<UploadImgRequest> CREATOR = new Creator<UploadImgRequest>() {
        @Override
        public UploadImgRequest createFromParcel(Parcel in) {
            return new UploadImgRequest(in);
        }

        @Override
        public UploadImgRequest[] newArray(int size) {
            return new UploadImgRequest[size];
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
        // The whole image is copied into the Parcel.
        dest.writeByteArray(imgcontent);
    }

    /**
     * Parameters of UploadImgRequest.
     */
    public static class Param implements Parcelable {

        //商品ID
        public long productid;
        //图片类型
        public int pictype;
        //图片长度
        public int imglen;
        //图片序号
        public int orderid;
        //图片格式
        public int imgtype;

        public Param() {
        }

        /**
         * Reads one long and four ints. For example, productid 7 with four int fields takes 8 + 4
         * × 4 = 24 bytes, in exactly this order.
         */
        protected Param(Parcel in) {
            productid = in.readLong();
            pictype = in.readInt();
            imglen = in.readInt();
            orderid = in.readInt();
            imgtype = in.readInt();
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
            dest.writeInt(pictype);
            // The caller sets imglen. Nothing in this class computes it from the imgcontent
            // array's length.
            dest.writeInt(imglen);
            dest.writeInt(orderid);
            dest.writeInt(imgtype);
        }
    }
}
