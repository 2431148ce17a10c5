/*
 * Sends an int app type and a nested feedback Param through Android Parcels. writeToParcel writes
 * the int, then the Param via writeValue, and the protected constructor reads them back in that
 * order. Param writes three strings then one long, and its Parcel constructor reads the same
 * sequence.
 */
package com.selmetix.addr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request to send the user's feedback; the reply is Suggest.
 */
public class SuggestRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();

    public SuggestRequest() {
    }

    protected SuggestRequest(Parcel in) {
        // Reads int, then the tagged Param; null written there yields null here, not the default
        // instance.
        appType = in.readInt();
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    public static final Creator<SuggestRequest> CREATOR = new Creator<SuggestRequest>() {
        @Override
        public SuggestRequest createFromParcel(Parcel in) {
            return new SuggestRequest(in);
        }

        @Override
        public SuggestRequest[] newArray(int size) {
            return new SuggestRequest[size];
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
     * Parameters of SuggestRequest.
     */
    public static class Param implements Parcelable {

        //反馈内容
        public String Content;
        //昵称
        public String NickName;
        //手机号
        public String UserMobile;
        //用户ID
        public long UserId;

        public Param() {
        }

        protected Param(Parcel in) {
            // Reads string, string, string, long. The three strings are adjacent, so a one-sided
            // reorder would silently swap Content, NickName and UserMobile rather than fail. Any
            // of them may be null.
            Content = in.readString();
            NickName = in.readString();
            UserMobile = in.readString();
            UserId = in.readLong();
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
            // Layout expected by the Param Parcel constructor above.
            dest.writeString(Content);
            dest.writeString(NickName);
            dest.writeString(UserMobile);
            dest.writeLong(UserId);
        }
    }
}
