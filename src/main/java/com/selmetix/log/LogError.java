/*
 * Carries one behaviour-log record across a Parcel as eleven flat fields with no nested object.
 * writeToParcel emits them in declaration order, and the Parcel constructor reads them back in
 * that same order. A new field must therefore be added at the same position in both.
 */
package com.selmetix.log;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request to record a behaviour (trace) log; Logger sets commandid 1602.
 */
public class LogError implements Parcelable {

    //命令号
    public int commandid;
    //用户ID
    public long userId;
    //用户名
    public String userName;
    //平台
    public String platform;
    //对象类型
    public int objectType;
    //设备号
    public String deviceNo;
    //IP地址
    public String ipAddress;
    //时间，毫秒
    public long time;
    //模块代码
    public String moduleCode;
    //行为代码
    public String behaviorCode;
    //版本
    public String version;

    public LogError() {
    }

    /**
     * The read types alternate int, long, strings, int, strings, long, strings; each read must use
     * the width of its write, or every later field is misread.
     */
    protected LogError(Parcel in) {
        commandid = in.readInt();
        userId = in.readLong();
        userName = in.readString();
        platform = in.readString();
        objectType = in.readInt();
        deviceNo = in.readString();
        ipAddress = in.readString();
        time = in.readLong();
        moduleCode = in.readString();
        behaviorCode = in.readString();
        version = in.readString();
    }

    public static final Creator<LogError> CREATOR = new Creator<LogError>() {
        @Override
        public LogError createFromParcel(Parcel in) {
            return new LogError(in);
        }

        @Override
        public LogError[] newArray(int size) {
            return new LogError[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(commandid);
        dest.writeLong(userId);
        dest.writeString(userName);
        dest.writeString(platform);
        dest.writeInt(objectType);
        dest.writeString(deviceNo);
        dest.writeString(ipAddress);
        // time is a long count of milliseconds; writeLong and readLong copy all 64 bits, so no
        // precision is lost.
        dest.writeLong(time);
        dest.writeString(moduleCode);
        dest.writeString(behaviorCode);
        dest.writeString(version);
    }
}
