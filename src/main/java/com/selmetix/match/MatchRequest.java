/*
 * Carries a request for a contest's share data as a Parcel: an app type and a contest id. The
 * outer object writes appType and then its Param through writeValue. Param writes just the int
 * matchid, which its Parcel constructor reads back.
 */
package com.selmetix.match;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request for the share data of a contest; the reply is Match.
 */
public class MatchRequest implements Parcelable {

    //产品类型(微淘，客户端)
    public int appType;
    //请求参数
    public Param params = new Param();

    public MatchRequest() {
    }

    /**
     * The parcelled Param replaces the one made by the field initializer; it is null if params was
     * null when written.
     */
    protected MatchRequest(Parcel in) {
        appType = in.readInt();
        params = (Param) in.readValue(Param.class.getClassLoader());
    }

    public static final Creator<MatchRequest> CREATOR = new Creator<MatchRequest>() {
        @Override
        public MatchRequest createFromParcel(Parcel in) {
            return new MatchRequest(in);
        }

        @Override
        public MatchRequest[] newArray(int size) {
            return new MatchRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // appType precedes params here and in the constructor; the order matters because neither
        // value is labelled in the Parcel.
        dest.writeInt(appType);
        dest.writeValue(params);
    }

    /**
     * Parameters of MatchRequest.
     */
    public static class Param implements Parcelable {

        //大赛ID
        public int matchid;

        public Param() {
        }

        protected Param(Parcel in) {
            matchid = in.readInt();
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
            dest.writeInt(matchid);
        }
    }
}
