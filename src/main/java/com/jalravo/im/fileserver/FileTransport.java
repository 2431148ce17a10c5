/*
 * Entry points for starting file uploads and downloads. The static request methods read the file
 * server's ip and port from MessageManager and hand the work to the ReqFileServer singleton
 * together with the caller's IFileTransListener. The class also implements ISkyMsgDelegate. An
 * instance, made only through its private constructor, uses its commandId to decide whether an
 * incoming SkyMessage is parsed as an upload or a download response. Parsing goes through the
 * inner SkyMessage subclasses, which decode their body into ReqFileUploadMsg or
 * ReqFileDownloadMsg.
 */
package com.jalravo.im.fileserver;

import com.jalravo.client.ISkyMsgDelegate;
import com.jalravo.client.SkyAgentWrapper;
import com.jalravo.im.MessageManager;
import com.jalravo.message.PacketStream;
import com.jalravo.message.PacketStreamException;
import com.jalravo.message.ServerList;
import com.jalravo.message.SkyMessage;

import java.io.File;
import java.io.IOException;

public class FileTransport
    implements ISkyMsgDelegate
{
    /**
     * Host and port pair; the no-argument constructor leaves it as an empty string and 0.
     */
    public class SenderAddrInfo
    {

        public String mAddr;
        public int mPort;

        public SenderAddrInfo()
        {
            mAddr = "";
            mPort = 0;
        }

        public SenderAddrInfo(String addr, int port)
        {
            mAddr = "";
            mPort = 0;
            mAddr = addr;
            mPort = port;
        }
    }

    /**
     * SkyMessage whose body decodes into a ReqFileDownloadMsg, read back through getResult.
     */
    public class FileDownLoadResponse extends SkyMessage
    {
        public ReqFileDownloadMsg mDownloadInfo;

        /**
         * The base class handles the bytes first. The same range is then read again through a
         * fresh PacketStream into mDownloadInfo, reusing an existing instance. Returns false if
         * decoding throws, in which case mDownloadInfo may be only partly filled.
         */
        public boolean deserializeBody(byte data[], int offset, int len)
        {
            boolean ret = false;
            super.deserializeBody(data, offset, len);
            PacketStream packetbuf = new PacketStream(data, offset, len, false);
            if(mDownloadInfo == null)
                mDownloadInfo = new ReqFileDownloadMsg();
            try
            {
                mDownloadInfo.deserialize(packetbuf);
                ret = true;
            }
            catch(PacketStreamException e)
            {
                e.printStackTrace();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            return ret;
        }

        public ReqFileDownloadMsg getResult()
        {
            return mDownloadInfo;
        }



        public FileDownLoadResponse()
        {
        }
    }

    /**
     * Upload counterpart of FileDownLoadResponse, decoding the same byte range into a
     * ReqFileUploadMsg.
     */
    public class FileUpLoadResponse extends SkyMessage
    {

        private ReqFileUploadMsg mUploadInfo;

        public boolean deserializeBody(byte data[], int offset, int len)
        {
            boolean ret = false;
            super.deserializeBody(data, offset, len);
            PacketStream packetbuf = new PacketStream(data, offset, len, false);
            try
            {
                if(mUploadInfo == null)
                    mUploadInfo = new ReqFileUploadMsg();
                mUploadInfo.deserialize(packetbuf);
                ret = true;
            }
            catch(PacketStreamException e)
            {
                e.printStackTrace();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            return ret;
        }

        public ReqFileUploadMsg getResult()
        {
            return mUploadInfo;
        }

        public FileUpLoadResponse()
        {
        }
    }


    /**
     * These two command ids are the values that onSkyMessageReceive switches on.
     */
    private static final int ASKFORUPLOAD_COMMAND = 1921;
    private static final int ASKFORDOWNLOAD_COMMAND = 1923;
    private static final boolean IS_NEW_FILE_PROTOCL = true;
    private static final int FILESERVER_APPCLASS = 1112;
    private SenderAddrInfo addrInfo;
    private IFileTransListener listener;
    private File file;
    private int commandId;
    public int sendUserId;
    private String taskTag;
    private String fileName;
    private String path;

    private static String getFileAddress() {
		return SkyAgentWrapper.getInstance().getIPAddress();	 
	}
    private static void getSenderAddrInfo(String addr, String portStr)
    {
    	String ipAddress = SkyAgentWrapper.getInstance().getIPAddress();
    	if(null != ipAddress){
    		ipAddress = SkyAgentWrapper.getInstance().getIPAddress();
    	}else{
    		if(null == SkyAgentWrapper.getInstance().getAuthdata() || null == SkyAgentWrapper.getInstance().getAuthdata().getServerNode())return;
    		String address = "";
    		int port = 0;
    		ServerList.getInstance().getServer("NetDiskServer");
    		for(int i = 0;i < SkyAgentWrapper.getInstance().getAuthdata().ServerNodes.size(); i++){
    			if(SkyAgentWrapper.getInstance().getAuthdata().ServerNodes.get(i).ServerName.equals("NetDiskServer")){
    				address = SkyAgentWrapper.getInstance().getAuthdata().ServerNodes.get(i).Address;
    				if(address.indexOf(":") != -1){
    					address = address.substring(0,address.indexOf(":"));
    				}
    				port = SkyAgentWrapper.getInstance().getAuthdata().ServerNodes.get(i).Port;
    			}
    		}
    		ipAddress = address;
    	}
    	String portValue = (new StringBuilder(String.valueOf(portStr))).toString();
    }

    /**
     * Returns 0 without doing anything when listener is null. Otherwise it returns 1 once
     * ReqFileServer.sendFile returns, so 1 means the request was handed off, not that the upload
     * finished. Progress and errors arrive through the listener.
     */
    public static int requestUpLoadFile(int sessionId, int destIds[], String fileName, int fileSize, String reserve, File uploadFile, IFileTransListener listener)
    {
        if(listener == null)
            return 0;
      	String  ipAddress;
  		int  port;
  		ipAddress = MessageManager.Instance().getFileIp();
    	port = MessageManager.Instance().getFilePort();
        ReqFileServer.getInstance().sendFile(ipAddress, Integer.parseInt(port+""), sessionId, destIds, uploadFile, fileName, listener);
        return 1;
    }

    /**
     * Same address lookup and return codes as requestUpLoadFile. The single recvUserId is wrapped
     * into a one-element array for ReqFileServer.downLoadFile.
     */
    public static int requestDownLoadFile(String taskTag, int senderUserId, int recvUserId, String path, IFileTransListener listener)
    {
        if(listener == null)
            return 0;
    	String  ipAddress;
  		int  port;
  		ipAddress = MessageManager.Instance().getFileIp();
    	port = MessageManager.Instance().getFilePort();
        ReqFileServer.getInstance().downLoadFile(ipAddress, port, senderUserId, new int[] { recvUserId }, taskTag, path, listener);
        return 1;
    }

    /**
     * Closes the connection held by the shared ReqFileServer instance.
     */
    public static void stopDownLoad()
    {
        ReqFileServer.getInstance().closeConnection();
    }

    private FileTransport(int cmdId, File file, IFileTransListener listener, String taskTag, String path, String fileName)
    {
        addrInfo = new SenderAddrInfo();
        commandId = cmdId;
        this.listener = listener;
        this.file = file;
        this.taskTag = taskTag;
        this.path = path;
        this.fileName = fileName;
    }

    /**
     * Decodes the response according to the command this instance was created with; any other
     * commandId leaves the message untouched.
     */
    public void onSkyMessageReceive(SkyMessage respMsg)
    {
        switch(commandId)
        {
        case 1921: 
            FileUpLoadResponse resp = new FileUpLoadResponse();
            resp.deserialize(respMsg.getSerializedData(), respMsg.getLength());
            resp.getResult();
            break;

        case 1923: 
            FileDownLoadResponse response = new FileDownLoadResponse();
            response.deserialize(respMsg.getSerializedData(), respMsg.getLength());
            response.getResult();
            break;
        }
    }



}
