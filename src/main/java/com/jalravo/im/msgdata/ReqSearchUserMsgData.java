/*
 * Writes a user search request as the user id int, the search text, the ID property byte list and
 * a return type byte, in that order, using SerializeHelper for the text and the byte list.
 */
package com.jalravo.im.msgdata;

import com.jalravo.im.util.SerializeHelper;
import com.jalravo.message.PacketStream;

import java.io.IOException;

public class ReqSearchUserMsgData
{

    private int mUserId;
    private String mSearchParam;
    private byte[] mUserPropertyList; // ID属性列表 
    private byte mRetType = 0;

    public ReqSearchUserMsgData()
    {
        // With no setters in this class, a no-arg instance always writes -1, an empty text, the
        // null list and 0.
        mUserId = -1;
        mSearchParam = "";
        mUserPropertyList = null; // ID属性列表 
        mRetType = 0;
    }

    public ReqSearchUserMsgData(int userId, String searchParam, byte[] userPropertyList, byte retType)
    {
        mUserId = userId;
        mSearchParam = searchParam;
        mUserPropertyList = userPropertyList; // ID属性列表 
        mRetType = retType;
    }

    public void serialize(PacketStream stream)
    {
        try
        {
            stream.writeInt(mUserId);
            SerializeHelper.serializeString(mSearchParam, stream);
            SerializeHelper.serializeByteBuffer(mUserPropertyList, stream);
            stream.writeByte(mRetType);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
