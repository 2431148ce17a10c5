package com.jalravo.im.fileserver;

import com.jalravo.message.PacketStream;
import com.jalravo.message.PacketStreamException;

import java.io.IOException;

/**
 * The file server's answer to an upload request: return code, message and the task tag the
 * upload is stored under (the tag a chat message later names).
 */
public class ReqFileUploadMsg
{

    public short mReturnCode;
    public String mReturnMsg;
    public String mTaskTag;

    public ReqFileUploadMsg()
    {
    }

    /**
     * Fields are read in wire order; each string has a 2-byte length before it.
     */
    public void deserialize(PacketStream packetStream)
        throws PacketStreamException, IOException
    {
        mReturnCode = packetStream.readShort();
        mReturnMsg = packetStream.readString(packetStream.readShort());
        mTaskTag = packetStream.readString(packetStream.readShort());
    }
}
