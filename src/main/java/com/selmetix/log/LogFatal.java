/*
 * Carries one crash-log record across a Parcel as twelve flat fields: where the crash occurred,
 * the crash text, the user and platform, the IP address and the time. Its constructor mirrors
 * writeToParcel field for field. Its order differs from LogError's even for the fields they share,
 * so a LogFatal parcel must be read through this class's CREATOR.
 */
package com.selmetix.log;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request to record a crash log; Logger sets commandid 1601.
 */
public class LogFatal implements Parcelable {

    //错误类型
    public int errerType;
    //模块
    public String module;
    //方法
    public String method;
    //行号
    public String row;
    //崩溃信息
    public String crashInfo;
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
    //IP地址
    public String ipAddress;
    //时间，毫秒
    public long time;

    public LogFatal() {
    }

    /**
     * errerType comes first and commandid sixth here, whereas LogError starts with commandid.
     */
    protected LogFatal(Parcel in) {
        errerType = in.readInt();
        module = in.readString();
        method = in.readString();
        // row is a String, so a line number travels as text and may be null.
        row = in.readString();
        crashInfo = in.readString();
        commandid = in.readInt();
        userId = in.readLong();
        userName = in.readString();
        platform = in.readString();
        objectType = in.readInt();
        ipAddress = in.readString();
        time = in.readLong();
    }

    public static final Creator<LogFatal> CREATOR = new Creator<LogFatal>() {
        @Override
        public LogFatal createFromParcel(Parcel in) {
            return new LogFatal(in);
        }

        @Override
        public LogFatal[] newArray(int size) {
            return new LogFatal[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errerType);
        dest.writeString(module);
        dest.writeString(method);
        dest.writeString(row);
        dest.writeString(crashInfo);
        dest.writeInt(commandid);
        dest.writeLong(userId);
        dest.writeString(userName);
        dest.writeString(platform);
        dest.writeInt(objectType);
        dest.writeString(ipAddress);
        dest.writeLong(time);
    }
}
