/*
 * Decoded reply to a download request, holding a return code and message, a server address and
 * port, the file name and size, and transfer info.
 */
package com.jalravo.im.fileserver;

import com.jalravo.message.PacketStream;
import com.jalravo.message.PacketStreamException;

import java.io.IOException;

public class ReqFileDownloadMsg
{

    public short mReturnCode;
    public String mReturnMsg;
    public String mAddr;
    public short mPort;
    public String mFileName;
    public int mFileSize;
    public String mTransInfo;

    public ReqFileDownloadMsg()
    {
    }

    /**
     * Reads the fields in the same fixed order they were written. Each string is preceded by a
     * short length that is passed to readString, so any change in field order breaks decoding of
     * every later field.
     */
    public void deserialize(PacketStream packetStream)
        throws PacketStreamException, IOException
    {
        mReturnCode = packetStream.readShort();
        short len = packetStream.readShort();
        mReturnMsg = packetStream.readString(len);
        len = packetStream.readShort();
        mAddr = packetStream.readString(len);
        mPort = packetStream.readShort();
        len = packetStream.readShort();
        mFileName = packetStream.readString(len);
        mFileSize = packetStream.readInt();
        len = packetStream.readShort();
        mTransInfo = packetStream.readString(len);
    }
}
