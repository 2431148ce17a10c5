/*
 * Holds one chat record received as history, adding to the inherited chat fields a sequence
 * number, a unique long id and two int flags for whether the record is the server's last or first
 * one. Both constructors reset these four extras to -1, 0, 0 and 0. clone carries them over,
 * together with the inherited fields, into a new object.
 */
package com.jalravo.im.msgdata;

public class HistoryChatMsgData extends ChatMsgData
{

    /**
     * Stays -1 until setSequenceId or clone assigns a value.
     */
    public int o_sequenceID = -1;// 序列
    public long q_onlyID = 0; // 唯一表示

    public int r_isLastMsg = 0;// 是否收取服务器的最后一记录 (服务器返回最后一条未读记录方式）
    public int s_isFristMsg = 0;// 是否收取服务器的第一条记录
    
    public HistoryChatMsgData()
    {
        super();
        
        o_sequenceID = -1;
        
        q_onlyID = 0;
        
        r_isLastMsg = 0;// 是否收取服务器的最后一记录 (服务器返回最后一条未读记录方式）
        s_isFristMsg = 0;// 是否收取服务器的第一条记录
    }
    
    /**
     * Only the inherited fields come from data. The four history fields always start at their
     * defaults, so a caller must set them afterwards.
     */
    public HistoryChatMsgData(ChatMsgData data)
    {
        super(data);
        
        o_sequenceID = -1;
        
        q_onlyID = 0;
        
        r_isLastMsg = 0;// 是否收取服务器的最后一记录 (服务器返回最后一条未读记录方式）
        s_isFristMsg = 0;// 是否收取服务器的第一条记录
    }
    
    /**
     * Starts from the no-arg constructor and assigns fields one by one instead of calling
     * Object.clone. Referenced objects such as strings are therefore shared with the source, and a
     * subclass instance would be copied as a plain HistoryChatMsgData.
     */
    public HistoryChatMsgData clone()
    {
        HistoryChatMsgData copy = new HistoryChatMsgData();
        
        
        copy.a_id = a_id;// 标示已经收取 //c
        copy.a_loginImId = a_loginImId;// 登陆用户 //c
        copy.b_targetImId = b_targetImId;// 聊天对方  //c
        copy.c_other = c_other;// 备用
        
        copy.d_chatMessage = d_chatMessage;// 聊天信息 //c
        copy.e_chatTime = e_chatTime;// 聊天时间 //c
        copy.f_groupId = f_groupId;
        copy.g_targetName = g_targetName;// 聊天对方名称 //c
        
        copy.h_isSendOk = h_isSendOk;// 0 未发送 1发送成功（普通聊天记录中不需要此字段）  //c
        
        copy.i_msgVersion = i_msgVersion;
        copy.j_msgType = j_msgType;// 消息类型  //c
        copy.k_msgOtherInfo = k_msgOtherInfo;// 聊天其他信息 //c
        copy.l_msgFilePath = l_msgFilePath;// 聊天文件名称 //c
        copy.m_msgFileTag = m_msgFileTag;// 聊天文件编号 //c
        copy.n_orignalSenderId = n_orignalSenderId;
        copy.p_msgDate = p_msgDate;// 聊天数据 //c
        
        copy.o_sequenceID = o_sequenceID;// 序列
        
        copy.q_onlyID = q_onlyID; // 唯一表示
        
        copy.r_isLastMsg = r_isLastMsg;// 是否收取服务器的最后一记录 (服务器返回最后一条未读记录方式）
        copy.s_isFristMsg = s_isFristMsg;// 是否收取服务器的第一条记录
        
        copy.t_msgTag = t_msgTag;

        return copy;
        
    }
    
    
    
    public long getOnlyId()
    {
        return q_onlyID;
    }

    public int getSequenceId()
    {
        return o_sequenceID;
    }
    
    public void setOnlyId(long val)
    {
        q_onlyID = val;
    }

    public void setSequenceId(int val)
    {
       o_sequenceID = val;
    }

    

    public void setLastMsgFlag(int islast)
    {
        r_isLastMsg = islast;
    }
    
    public int getLastMsgFlag()
    {
        return r_isLastMsg;
    }
    
    public void setFirstMsgFlag(int isFristMsg)
    {
        s_isFristMsg = isFristMsg;
    }
    
    public int getFirstMsgFlag()
    {
        return s_isFristMsg;
    }

}
