package com.jalravo.im.fileserver;

import com.jalravo.message.PacketStream;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * Client of the file server (the address MessageManager.setFileServer gives). Each transfer opens
 * its own connection and runs on its own thread. Every packet is a PacketHeader (start 119, int
 * total length, short function, tag string, crc byte) and a body, both ways:
 * <ul>
 * <li>Upload: 1011 EncodeData.getPacketRequestUpload; reply 1012 {short code, string message,
 * string tag} (ReqFileUploadMsg). Per block of up to 8192 bytes 1013 {int block no, int length,
 * bytes}; reply 1014 {int code, short 0}. Then 1015 {byte 0, int file size}; reply 1016 {int code,
 * short 0}.</li>
 * <li>Download: 1019 {tag, sender id, receiver id}; reply 1020 ReqFileDownloadMsg. Per block
 * 1017 {int block no, int wanted length}; reply 1013 as above. Then 1016 {int 0, short 0} to the
 * server, with no reply.</li>
 * </ul>
 * The listener gets onStart(size), onPrograss(percent), then onEnd(local path, tag) or
 * onError(code, text, local path, tag); code -1 is a connection or packet error.
 */
public class ReqFileServer
{
    private static final int BLOCK_SIZE = 8192;
    private static final int TIMEOUT = 15000;
    private static final byte START_TAG = 119;
    private static final ReqFileServer instance = new ReqFileServer();

    private volatile Socket mSocket;

    public static ReqFileServer getInstance()
    {
        return instance;
    }

    public void sendFile(final String ip, final int port, final int sessionId, final int destIds[],
        final File file, final String fileName, final IFileTransListener listener)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                upload(ip, port, sessionId, destIds, file, fileName, listener);
            }
        }).start();
    }

    /**
     * Only the first receiver id is sent. The file is written to path + ".tmp" and renamed to
     * path once complete.
     */
    public void downLoadFile(final String ip, final int port, final int senderId, final int recvIds[],
        final String taskTag, final String path, final IFileTransListener listener)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                download(ip, port, senderId, recvIds, taskTag, path, listener);
            }
        }).start();
    }

    /**
     * Closes the connection of the latest transfer, which then ends with onError.
     */
    public void closeConnection()
    {
        close(mSocket);
    }

    private void upload(String ip, int port, int sessionId, int destIds[], File file, String fileName,
        IFileTransListener listener)
    {
        String tag = "";
        Socket socket = null;
        FileInputStream fileIn = null;
        try
        {
            socket = open(ip, port);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            int size = (int) file.length();
            write(out, EncodeData.getPacketRequestUpload(sessionId, destIds, file.getName(), size, ""));
            ReqFileUploadMsg reply = new ReqFileUploadMsg();
            reply.deserialize(readPacket(in, 1012));
            if (reply.mReturnCode != 0)
            {
                listener.onError(reply.mReturnCode, reply.mReturnMsg, fileName, tag);
                return;
            }
            tag = reply.mTaskTag;
            listener.onStart(size, fileName, tag);
            fileIn = new FileInputStream(file);
            byte buffer[] = new byte[BLOCK_SIZE];
            int blockNo = 0;
            int sent = 0;
            int len;
            while ((len = fileIn.read(buffer)) > 0)
            {
                write(out, EncodeData.getPacketData(tag, blockNo++, len, Arrays.copyOf(buffer, len)));
                int code = readPacket(in, 1014).readInt();
                if (code != 0)
                {
                    listener.onError(code, "block refused", fileName, tag);
                    return;
                }
                sent += len;
                listener.onPrograss(size > 0 ? (int) (sent * 100L / size) : 100, fileName, tag);
            }
            write(out, EncodeData.getPacketFinishData(tag, (byte) 0, size));
            int code = readPacket(in, 1016).readInt();
            if (code != 0)
            {
                listener.onError(code, "upload refused", fileName, tag);
                return;
            }
            listener.onEnd(fileName, tag);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            listener.onError(-1, String.valueOf(e.getMessage()), fileName, tag);
        }
        finally
        {
            if (fileIn != null)
            {
                try
                {
                    fileIn.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            close(socket);
        }
    }

    private void download(String ip, int port, int senderId, int recvIds[], String taskTag, String path,
        IFileTransListener listener)
    {
        Socket socket = null;
        FileOutputStream fileOut = null;
        File tmpFile = new File(path + ".tmp");
        try
        {
            socket = open(ip, port);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            int recvId = (recvIds != null && recvIds.length > 0) ? recvIds[0] : 0;
            write(out, EncodeData.getPacketRequestDownLoadAuth(taskTag, senderId, recvId));
            ReqFileDownloadMsg reply = new ReqFileDownloadMsg();
            reply.deserialize(readPacket(in, 1020));
            if (reply.mReturnCode != 0)
            {
                listener.onError(reply.mReturnCode, reply.mReturnMsg, path, taskTag);
                return;
            }
            int size = reply.mFileSize;
            listener.onStart(size, path, taskTag);
            fileOut = new FileOutputStream(tmpFile);
            int received = 0;
            int blockNo = 0;
            while (received < size)
            {
                write(out, EncodeData.getPacketRequestDownload(taskTag, blockNo++,
                    Math.min(BLOCK_SIZE, size - received)));
                PacketStream block = readPacket(in, 1013);
                block.readInt();
                int len = block.readInt();
                if (len <= 0 || len > size - received)
                {
                    throw new IOException("bad block length " + len);
                }
                byte data[] = new byte[len];
                block.read(data);
                fileOut.write(data);
                received += len;
                listener.onPrograss((int) (received * 100L / size), path, taskTag);
            }
            fileOut.close();
            fileOut = null;
            write(out, EncodeData.getPacketFinishResponse(taskTag, 0));
            if (!tmpFile.renameTo(new File(path)))
            {
                throw new IOException("cannot rename " + tmpFile);
            }
            listener.onEnd(path, taskTag);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            tmpFile.delete();
            listener.onError(-1, String.valueOf(e.getMessage()), path, taskTag);
        }
        finally
        {
            if (fileOut != null)
            {
                try
                {
                    fileOut.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                tmpFile.delete();
            }
            close(socket);
        }
    }

    private Socket open(String ip, int port) throws IOException
    {
        Socket socket = new Socket();
        mSocket = socket;
        socket.connect(new InetSocketAddress(ip, port), TIMEOUT);
        socket.setSoTimeout(TIMEOUT);
        return socket;
    }

    private static void write(OutputStream out, byte packet[]) throws IOException
    {
        if (packet == null)
        {
            throw new IOException("packet not built");
        }
        out.write(packet);
        out.flush();
    }

    /**
     * Reads one packet and returns a stream positioned at its body. A wrong start byte or a
     * function other than the expected one is an IOException.
     */
    private static PacketStream readPacket(DataInputStream in, int functionNo) throws Exception
    {
        byte start = in.readByte();
        int len = in.readInt();
        if (start != START_TAG || len < 10 || len > BLOCK_SIZE * 2)
        {
            throw new IOException("bad packet header " + start + "/" + len);
        }
        byte rest[] = new byte[len - 5];
        in.readFully(rest);
        PacketStream stream = new PacketStream(rest, 0, rest.length, false);
        short function = stream.readShort();
        stream.readString(stream.readShort());
        stream.readByte();
        if (function != functionNo)
        {
            throw new IOException("expected function " + functionNo + " got " + function);
        }
        return stream;
    }

    private static void close(Socket socket)
    {
        if (socket != null)
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
