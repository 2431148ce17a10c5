/*
 * Builds complete binary frames for the file-server protocol. Each static method fills a
 * PacketHeader with a function number and task tag, then sets messageLen to the header size plus
 * the body size. It then serializes the header and copies the header and body into one array.
 * Fixed-size bodies are written directly after the header as 4-byte integers from
 * NumberConvert.toBytes. The upload and download-auth requests first write their body through
 * PacketStream, because its length depends on strings and arrays, and only then compute
 * messageLen. messageLen must be set before getHeaderByte is called, because the header bytes
 * include it.
 */
package com.jalravo.im.fileserver;

import com.jalravo.message.PacketStream;
import com.jalravo.util.NumberConvert;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class EncodeData
{

    public EncodeData()
    {
    }

    /**
     * Function 1013 frame carrying one file block, laid out as header, 4-byte blkno, 4-byte
     * dataLen, then the whole fileData array. dataLen is written as given, and the copied payload
     * length is fileData.length. Example: taskTag "ab" gives a header size of 10+2=12, so a 5-byte
     * fileData makes messageLen 12+8+5=25.
     */
    public static byte[] getPacketData(String taskTag, int blkno, int dataLen, byte fileData[])
        throws UnsupportedEncodingException
    {
        PacketHeader packetHeader = new PacketHeader();
        packetHeader.functionNo = 1013;
        packetHeader.taskTag = taskTag;
        byte body[] = fileData;
        // The 8 covers the two 4-byte integers that precede the payload.
        int len = (8 + body.length) - 0;
        packetHeader.messageLen = len + packetHeader.getHeaderSize();
        byte packetData[] = new byte[packetHeader.messageLen];
        byte headByte[] = packetHeader.getHeaderByte();
        System.arraycopy(headByte, 0, packetData, 0, headByte.length);
        byte blkData[] = NumberConvert.toBytes(blkno, 4, true);
        System.arraycopy(blkData, 0, packetData, headByte.length, 4);
        byte datalenByte[] = NumberConvert.toBytes(dataLen, 4, true);
        System.arraycopy(datalenByte, 0, packetData, headByte.length + 4, 4);
        // The payload starts after the header plus the two integers (headByte.length + 8).
        System.arraycopy(body, 0, packetData, headByte.length + 4 + 4, body.length);
        return packetData;
    }

    /**
     * Function 1015 finish frame with a 5-byte body: one cmpType byte followed by cmpVal as a
     * 4-byte integer.
     */
    public static byte[] getPacketFinishData(String taskTag, byte cmpType, int cmpVal)
    {
        PacketHeader packetHeader = new PacketHeader();
        packetHeader.functionNo = 1015;
        packetHeader.taskTag = taskTag;
        packetHeader.messageLen = packetHeader.getHeaderSize() + 5;
        byte packetData[] = new byte[packetHeader.messageLen];
        byte headByte[] = packetHeader.getHeaderByte();
        byte cmpTypeData[] = new byte[1];
        cmpTypeData[0] = cmpType;
        System.arraycopy(headByte, 0, packetData, 0, headByte.length);
        System.arraycopy(cmpTypeData, 0, packetData, headByte.length, 1);
        byte cmpValData[] = NumberConvert.toBytes(cmpVal, 4, true);
        System.arraycopy(cmpValData, 0, packetData, headByte.length + 1, 4);
        return packetData;
    }

    /**
     * Function 1014 response frame with a 6-byte body: retCode as 4 bytes, then a 2-byte field
     * always written as zero.
     */
    public static byte[] getPacketResponseData(String taskTag, int retCode)
    {
        PacketHeader packetHeader = new PacketHeader();
        packetHeader.functionNo = 1014;
        packetHeader.taskTag = taskTag;
        packetHeader.messageLen = packetHeader.getHeaderSize() + 6;
        byte packetData[] = new byte[packetHeader.messageLen];
        byte headByte[] = packetHeader.getHeaderByte();
        System.arraycopy(headByte, 0, packetData, 0, headByte.length);
        byte retCodeData[] = NumberConvert.toBytes(retCode, 4, true);
        System.arraycopy(retCodeData, 0, packetData, headByte.length, 4);
        byte msgBlkLenData[] = NumberConvert.toBytes(0L, 2, true);
        System.arraycopy(msgBlkLenData, 0, packetData, headByte.length + 4, 2);
        return packetData;
    }

    /**
     * Function 1016 frame with the same 6-byte layout as getPacketResponseData; only the function
     * number differs.
     */
    public static byte[] getPacketFinishResponse(String taskTag, int retCode)
    {
        PacketHeader packetHeader = new PacketHeader();
        packetHeader.functionNo = 1016;
        packetHeader.taskTag = taskTag;
        packetHeader.messageLen = packetHeader.getHeaderSize() + 6;
        byte packetData[] = new byte[packetHeader.messageLen];
        byte headByte[] = packetHeader.getHeaderByte();
        System.arraycopy(headByte, 0, packetData, 0, headByte.length);
        byte retCodeData[] = NumberConvert.toBytes(retCode, 4, true);
        System.arraycopy(retCodeData, 0, packetData, headByte.length, 4);
        byte msgBlkLenData[] = NumberConvert.toBytes(0L, 2, true);
        System.arraycopy(msgBlkLenData, 0, packetData, headByte.length + 4, 2);
        return packetData;
    }

    /**
     * Function 1017 download request with an 8-byte body: the block number, then the requested
     * length.
     */
    public static byte[] getPacketRequestDownload(String taskTag, int blkNo, int requestLen)
    {
        PacketHeader packetHeader = new PacketHeader();
        packetHeader.functionNo = 1017;
        packetHeader.taskTag = taskTag;
        int tmp = 8 - 0;
        packetHeader.messageLen = tmp + packetHeader.getHeaderSize();
        byte packetData[] = new byte[packetHeader.messageLen];
        byte headByte[] = packetHeader.getHeaderByte();
        System.arraycopy(headByte, 0, packetData, 0, headByte.length);
        byte blkNoData[] = NumberConvert.toBytes(blkNo, 4, true);
        System.arraycopy(blkNoData, 0, packetData, headByte.length, 4);
        byte requestLenData[] = NumberConvert.toBytes(requestLen, 4, true);
        System.arraycopy(requestLenData, 0, packetData, headByte.length + 4, 4);
        return packetData;
    }

    /**
     * Function 1011 upload request with an empty task tag. The body is sendId, the destination
     * count as a short, each destination id, fileName, fileSize and reserve. When destIds is null,
     * only sendId and a zero count are written. Returns null if the stream throws IOException.
     */
    public static byte[] getPacketRequestUpload(int sendId, int destIds[], String fileName, int fileSize, String reserve)
    {
        PacketHeader packetHeader = new PacketHeader();
        packetHeader.functionNo = 1011;
        packetHeader.taskTag = "";
        packetHeader.messageLen = 0;
        byte headByte[] = packetHeader.getHeaderByte();
        PacketStream packetStream = new PacketStream();
        try
        {
            packetStream.writeInt(sendId);
            if(destIds != null)
            {
                // The cast keeps only the low 16 bits, so a count above 32767 is written as a
                // different value.
                packetStream.writeShort((short)destIds.length);
                for(int i = 0; i < destIds.length; i++)
                    packetStream.writeInt(destIds[i]);

                packetStream.writeString(fileName);
                packetStream.writeInt(fileSize);
                packetStream.writeString(reserve);
            } else
            {
                packetStream.writeShort((short)0);
            }
            byte bodyBytes[] = packetStream.getByte();
            packetHeader.messageLen = bodyBytes.length + packetHeader.getHeaderSize();
            byte packetData[] = new byte[packetHeader.messageLen];
            // rebuild the header now that the message length is known
            headByte = packetHeader.getHeaderByte();
            System.arraycopy(headByte, 0, packetData, 0, headByte.length);
            System.arraycopy(bodyBytes, 0, packetData, headByte.length, bodyBytes.length);
            return packetData;
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Function 1019 download-auth request. The body repeats taskTag as a string, then sendId and
     * recvId. Returns null if writing the stream throws IOException.
     */
    public static byte[] getPacketRequestDownLoadAuth(String taskTag, int sendId, int recvId)
    {
        byte packetData[] = (byte[])null;
        PacketHeader packetHeader = new PacketHeader();
        packetHeader.functionNo = 1019;
        packetHeader.taskTag = taskTag;
        packetHeader.messageLen = 0;
        byte headByte[] = packetHeader.getHeaderByte();
        PacketStream packetStream = new PacketStream();
        try
        {
            packetStream.writeString(taskTag);
            packetStream.writeInt(sendId);
            packetStream.writeInt(recvId);
            byte bodyBytes[] = packetStream.getByte();
            packetHeader.messageLen = bodyBytes.length + packetHeader.getHeaderSize();
            packetData = new byte[packetHeader.messageLen];
            // rebuild the header now that the message length is known
            headByte = packetHeader.getHeaderByte();
            System.arraycopy(headByte, 0, packetData, 0, headByte.length);
            System.arraycopy(bodyBytes, 0, packetData, headByte.length, bodyBytes.length);
        }
        catch(IOException e)
        {
            packetData = (byte[])null;
            e.printStackTrace();
        }
        return packetData;
    }
}
