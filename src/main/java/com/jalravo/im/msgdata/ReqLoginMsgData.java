/*
 * Builds a login request and writes it to a packet stream in a fixed field order. Setters fill the
 * name, password, account type, user status and client info. The remaining bytes and ints keep the
 * values the constructor gives them.
 */
package com.jalravo.im.msgdata;

import com.jalravo.im.util.SerializeHelper;
import com.jalravo.message.PacketStream;

import java.io.IOException;

public class ReqLoginMsgData implements ReqMsgData
{
    private String mLoginName = "";
    private byte mRetType;
    private byte mReservedFirst;
    private byte mReservedSecond;
    private byte mAccountType;
    private int mUserInfoVersion;
    private byte[] mPropertyList;
    private byte mGroupExpType = -1;
    private String mClientInfo;
    private byte mUserStatus = 1;

    private int mUserId = -1;
    private String mPassword = "";
    
    public ReqLoginMsgData( )
    {
        super();
        mLoginName = "";
        mRetType = 0;
        mReservedFirst = 0;
        mReservedSecond = 0;
        mAccountType = 0;
        mUserInfoVersion = 0;
        mPropertyList = null;
        mGroupExpType = -1;
        mClientInfo = "";
        mUserStatus = 1;
    }


    public void setLoginName(String name)
    {
        mLoginName = name;
    }

    public void setPassword(String password)
    {
        mPassword = password;
    }
    
    public void setAccountType(byte val)
    {
        mAccountType = val;
    }
    
    public void setUserStatus(byte val)
    {
        mUserStatus = val;
    }
    
    public void setClientInfo(String info)
    {
        mClientInfo = info;
    }
    
    
    public String getName()
    {
        return mLoginName;
    }
    
    public String getPassword()
    {
        return mPassword;
    }


    @Override
    public void serialize(PacketStream stream)
    {
        try
        {
            // Wire order: name, password, return type, first reserved byte, a constant 0, account
            // type, user info version int, property list, mGroupExpType, client info, user status,
            // a constant 2, then client info a second time.
            stream.writeString(mLoginName);
            stream.writeString(mPassword);
            stream.writeByte(mRetType);
            stream.writeByte(mReservedFirst);
            stream.writeByte((byte) 0);
            stream.writeByte(mAccountType);
            stream.writeInt(mUserInfoVersion);
            // mPropertyList is only ever set to null in this class, so what is written here
            // depends on how SerializeHelper handles a null buffer.
            SerializeHelper.serializeByteBuffer(mPropertyList, stream);
            stream.writeByte(mGroupExpType);
            if (mClientInfo != null)
            {
                if (mClientInfo.equals(""))
                    ;
            }
            SerializeHelper.serializeString(mClientInfo, stream);
            stream.writeByte(mUserStatus);
            stream.writeByte((byte) 2);
            SerializeHelper.serializeString(mClientInfo, stream);

        }
        catch (IOException e)
        {
            // Errors are only printed, so the stream may be left partly written and the caller is
            // not told.
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
