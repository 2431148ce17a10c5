/*
 * Decodes a batch of history messages. It reads a user id and a short count, then for each entry
 * the sender, receiver, sequence number, send time and a '|'-separated body decoded by
 * mMsgBody.deserialize. Entries whose body decodes to null, or whose reading throws, are left out
 * of the list.
 */
package com.jalravo.im.msgdata;

import com.jalravo.message.PacketStream;
import com.jalravo.message.PacketStreamException;
import com.jalravo.message.SkyMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HistoryMsgDataSet extends SkyMessage
{
    private int mUserId = -1;
    private List<HistoryMsgData> mHistoryMsgData = null;
    
    
    
    public HistoryMsgDataSet()
    {
        super();
        mUserId = -1;
        mHistoryMsgData = null;
    }



    @Override
    public boolean deserialize(PacketStream stream)
    {
        try
        {
            mUserId = stream.readInt();
            short len = stream.readShort();
            // A count of zero or less returns true at once and leaves mHistoryMsgData as it was:
            // null for a fresh object, or the list from an earlier call.
            if (len <= 0)
                return true;
            mHistoryMsgData = null;
            mHistoryMsgData = new ArrayList<HistoryMsgData>();

            for (int i = 0; i < len; i++)
            {
                // a broken entry is skipped, the rest are still read
                try
                {
                    HistoryMsgData data = new HistoryMsgData();
                    data.setSenderUserId(stream.readInt());
                    data.setReciverUserId(stream.readInt());
                    data.setSequenceId(stream.readInt());
                    data.setSendTime(stream.readString(stream.readShort()));
                    data.mMsgBody = data.mMsgBody.deserialize(stream.readString(stream.readShort()).split("[|]"));
                    if (data.mMsgBody != null)
                        mHistoryMsgData.add(data);
                }
                catch (Exception e)
                {
                }
            }

            // True even when some or all entries were dropped. False comes only when an exception
            // escapes while reading the user id or count.
            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (PacketStreamException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

}
