/*
 * Holds the HTTP version check's reply as four strings: the oldest compatible version, the newest
 * version, the download address and the update notes. Parcelling writes and reads the four strings
 * in the same fixed order.
 */
package com.selmetix.http;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of the HTTP version check: newest version and the oldest one still allowed.
 */
public class VersionHttpResponse implements Parcelable {

    //最低兼容版本
    public String minComp;
    //最新版本
    public String version;
    //下载地址
    public String url;
    //更新说明
    public String content;

    public VersionHttpResponse() {
    }

    /**
     * The four strings are read in write order. Since all share one type, reordering either side
     * would exchange values without error, and null strings round-trip as null.
     */
    protected VersionHttpResponse(Parcel in) {
        minComp = in.readString();
        version = in.readString();
        url = in.readString();
        content = in.readString();
    }

    public static final Creator<VersionHttpResponse> CREATOR = new Creator<VersionHttpResponse>() {
        @Override
        public VersionHttpResponse createFromParcel(Parcel in) {
            return new VersionHttpResponse(in);
        }

        @Override
        public VersionHttpResponse[] newArray(int size) {
            return new VersionHttpResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Versions are kept as text, and nothing here compares them.
        dest.writeString(minComp);
        dest.writeString(version);
        dest.writeString(url);
        dest.writeString(content);
    }
}
