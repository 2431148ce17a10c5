/*
 * Holds a delivery-address record and carries it between Android components as a Parcelable.
 * writeToParcel writes the twelve fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.selmetix.act;

import android.os.Parcel;
import android.os.Parcelable;

public class GameAddrData implements Parcelable {
    //收货人姓名
    public String recvname ;
    //学校名
    public String name ;
    //院系专业
    public String region ;
    // 学院
    public String address ;
    //学校标识  邮箱为0，学校类型为1
    public int addrtype ;
    //学校的类型
    public int schooltype ;
    //收货人详细信息非学校地址的话 0 允许修改1禁止修改
    public int editable ;
    //年级
    public String grade ;
    //绑定的手机号
    public String mobile ;
    //收货类型  1 注册微信下单 2实名下单 3 自定义地址
    public int recvtype ;

    //所在省
    public String getProvince ;
    //所在市
    public String getCity ;

    public GameAddrData() {
    }

    /**
     * Reads strings and ints in exactly the sequence that writeToParcel writes them. A field
     * added, removed or swapped in one method but not the other shifts every later read. Null
     * strings come back as null.
     */
    protected GameAddrData(Parcel in) {
        recvname = in.readString();
        name = in.readString();
        region = in.readString();
        address = in.readString();
        addrtype = in.readInt();
        schooltype = in.readInt();
        editable = in.readInt();
        grade = in.readString();
        mobile = in.readString();
        recvtype = in.readInt();
        getProvince = in.readString();
        getCity = in.readString();

    }

    /**
     * Lets Parcel and Intent extras rebuild instances; newArray only allocates an empty typed
     * array.
     */
    public static final Creator<GameAddrData> CREATOR = new Creator<GameAddrData>() {
        @Override
        public GameAddrData createFromParcel(Parcel in) {
            return new GameAddrData(in);
        }

        @Override
        public GameAddrData[] newArray(int size) {
            return new GameAddrData[size];
        }
    };

    /**
     * Zero because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(recvname);
        dest.writeString(name);
        dest.writeString(region);
        dest.writeString(address);
        dest.writeInt(addrtype);
        dest.writeInt(schooltype);
        dest.writeInt(editable);
        dest.writeString(grade);
        dest.writeString(mobile);
        dest.writeInt(recvtype);
        dest.writeString(getProvince);
        dest.writeString(getCity);

    }
}
