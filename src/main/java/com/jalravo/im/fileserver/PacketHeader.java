/*
 * Header placed at the front of every file-server frame. getHeaderByte serializes startTag,
 * messageLen, functionNo, taskTag and crc in that order. getHeaderSize gives the length that frame
 * builders add to the body size to get messageLen.
 */
package com.jalravo.im.fileserver;

import com.jalravo.message.PacketStream;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class PacketHeader
{

    public byte startTag;
    public int messageLen;
    public short functionNo;
    public String taskTag;
    public byte crc;

    public PacketHeader()
    {
        // startTag defaults to 119; crc stays 0 unless set.
        startTag = 119;
    }

    /**
     * Returns null if writing to the stream throws IOException.
     */
    public byte[] getHeaderByte()
    {
        PacketStream header = new PacketStream();
        byte bytes[] = null;
        try
        {
            header.writeByte(startTag);
            header.writeInt(messageLen);
            header.writeShort(functionNo);
            header.writeString(taskTag);
            header.writeByte(crc);
            bytes = header.getByte();
            header.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            header.close();
        }
        return bytes;
    }

    /**
     * Computes 10 plus the UTF-8 byte count of taskTag, so "ab" gives 12. taskTag must be set
     * first, because a null taskTag throws NullPointerException.
     */
    public int getHeaderSize()
    {
        int headerSize = 0;
        try
        {
            headerSize = 10 + taskTag.getBytes("UTF-8").length;
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return headerSize;
    }
}
