/*
 * Decodes one history chat message from a packet stream into ids, a sequence number, a chat type,
 * dates, a tag and a message body, which ReqSubscribeMng rebuilds from '|'-separated sections. The
 * receiver and send-time setters also write the inherited mRecevierId and mSendTime.
 */
package com.jalravo.im.msgdata;

import com.jalravo.im.request.ReqSubscribeMng;
import com.jalravo.message.PacketStream;

public class HistoryMsgData extends SendMessageData
{
    private int mSenderUserId;// 发送者IMID
    private int mReciverUserId;// 接收者IMID
    private int mSequenceId;//序列号
    private String mStrDate;//发送时间
    private byte mChatType;
    private String mMsgTag;
    
    public HistoryMsgData()
    {
        mSequenceId = -1;
        mReciverUserId=-1;
        mSequenceId=-1;
        mStrDate="";
        mChatType = 0;
        mMsgTag="";
    }
    
    /**
     * Receiver and tag keep Java defaults here, so getMsgTag returns null until setMsgTag or
     * deserialize runs.
     */
    public HistoryMsgData(int sequenceId,String date,byte chatType)
    {       
        mSequenceId = sequenceId;
        mStrDate = date;
        mChatType = chatType;
    }
    
    public void setSenderUserId(int val)
    {
        mSenderUserId = val;
    }
    
    public void setReciverUserId(int val)
    {
        mReciverUserId = val;
        mRecevierId = val;
    }
    
    public void setSequenceId(int val)
    {
        mSequenceId = val;
    }
    
    public void setSendTime(String val)
    {
        mStrDate = val;
        mSendTime = val;
    }
    
    /**
     * Reads the inherited field, which setReciverUserId and deserialize fill. deserialize never
     * sets mReciverUserId.
     */
    public int getRecvId()
    {
        return mRecevierId;
    }
    
    public int getSequenceId()
    {
        return mSequenceId;
    }
    
    public int getSendId()
    {
        return mSenderUserId;
    }
    
    public String getMsgTag()
    {
        return mMsgTag;
    }
    
    public void setMsgTag(final String val)
    {
        mMsgTag = val;
    }
    
    @Override
    public HistoryMsgData deserialize(PacketStream stream)
    {
        
        try
        {
            // Each string follows a short giving its length, which is read first. The order of
            // reads must match the writer's order exactly.
            mStrDate = stream.readString(stream.readShort());// Message date            
            mSequenceId =stream.readInt();
            mChatType = stream.readByte();
            mSenderUserId = stream.readInt();
            mRecevierId = stream.readInt();
            mSendTime = stream.readString(stream.readShort());// Message date
            mMsgTag = stream.readString(stream.readShort());//msgTag
            
            String msg = stream.readString((stream.readShort()));
            String[] infos = msg.split("&");
            // "[|]" is a regex class, so the split is on a literal '|'. For "a|b|c&42" the
            // sections are a, b, c and ext is "42".
            String[] sections = infos[0].split("[|]");
            String ext = "";
            
            if(infos.length > 1)
            {
                ext = infos[1];
            }
            
            // a malformed id after '&' rejects the whole message
            if(ext.trim().length() > 0)
            {
                Long.parseLong(ext);
            }
            
            // Only the sections and -1L go in beside the current body. The ext value after '&' is
            // checked but not passed on.
            mMsgBody = ReqSubscribeMng.getInstance().notifyMessageInfo(mMsgBody,sections,-1L);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Fields read before the failure stay overwritten on this object.
            return null;
        }
        
        return (HistoryMsgData) this;
    }
    
}
