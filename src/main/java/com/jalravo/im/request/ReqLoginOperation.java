/*
 * Builds and sends the login-side IM requests (login, password check in blocking and posted forms,
 * login query and heartbeat) through the shared SkyAgentWrapper, and routes replies back to
 * callers. Each sender runs preCheck first and sends nothing when it yields null. Otherwise it
 * fills the request body, sends it, and records the returned serial number in a fixed slot of
 * mSerialNumber: 15 for login, 16 for password check, 17 for login query and 18 for heartbeat. The
 * first three also store a listener in the matching mListener slot. onSkyMessageReceive compares
 * an incoming serial against those slots to pick the response type to decode and the listener to
 * call. Each call overwrites its slot, so only the latest request of each kind can be matched.
 */
package com.jalravo.im.request;

import com.jalravo.client.SkyAgentWrapper;
import com.jalravo.im.msgdata.ReqCheckPasswordData;
import com.jalravo.im.msgdata.ReqHeartBeatData;
import com.jalravo.im.msgdata.ReqLoginMsgData;
import com.jalravo.im.response.ResponseCheckPassword;
import com.jalravo.im.response.ResponseLogin;
import com.jalravo.im.response.ResponseLoginQuery;
import com.jalravo.im.util.SerializeHelper;
import com.jalravo.listener.ISkyDataListenerEx;
import com.jalravo.message.PacketStream;
import com.jalravo.message.RFCCallerInfo;
import com.jalravo.message.SkyCallbackData;
import com.jalravo.message.SkyMessage;
import com.jalravo.message.SkyReqDataObj;

import java.io.IOException;

/**
 * 登录相关的接口实现，包括登录、检验密码、登录查询
 */
public class ReqLoginOperation extends Request
{
    /**
     * Besides serving reqLogin, this command is what postImMessage is given for both the posted
     * password check and the login query, while their preCheck calls use their own command ids.
     */
    private static final int LOGIN_COMMAND = 1570;
    private static final int LOGIN_QUERY_COMMAND = 1537;
    private static final int CHECK_PASSWORD_COMMAND = 1538;
    //心跳
    private static final int HEART_BEAT_COMMAND = 1802;
    
    public ReqLoginOperation()
    {

    }
    
    public ReqLoginOperation(int appclass, int commandId)
    {
        super(appclass, commandId);
    }

    /**
     * 设置登录服务器地址
     * @param ip ip地址
     * @param port port端口号
     */
    public void setAddrPort(String ip,int port){
    	// Every request in this class goes through SkyAgentWrapper.getInstance(), so the address
    	// set here applies to all of them, not just to this object.
    	SkyAgentWrapper.getInstance().setIpAndPort(ip, port);
    }

    /**
     * 登录接口
     * 
     * @param reqLoginData
     *            客户端登录信息
     *            
     * @param callMod
     *            请求调用模式
     *            <p>
     *            <i>同步模式，callMod == null，等待服务器回应或超时才会返回，返回SkyData. <br>
     *            异步模式，callMod != null，发送完消息后立即返回，serialNumber 请参考 ISkyDataListenerEx.</i>
     *            </p>
     * @param recv
     *            回调接口。
     *            <p>
     *            <i>同步模式，recv == null，返回接收数据的对象 ； <br>
     *            异步模式，recv != null，返回成功失败信息和数据的回调; </i>
     *            </p>
     * @return
     */
    public int reqLogin(ReqLoginMsgData reqLoginData, RFCCallerInfo callMod, ISkyDataListenerEx recv)
    {
    	int result = 0;
    	int appclass = 1108;
    	int commandId = LOGIN_COMMAND;
    	
        // A null result means the request was not prepared; the method then returns 0 without
        // sending or touching slot 15.
        SkyReqDataObj skyReq = preCheck(callMod, appclass, commandId, this);

        if (skyReq != null)
        {
        	assembleCallMod(callMod, new String[] { "|im Login check", "loginName=", "|imPass=" }, 
        			reqLoginData.getName(),reqLoginData.getPassword());
        	
            int [] mSerialNumber = this.mSerialNumber;
            // The value returned by the send becomes the serial number that onSkyMessageReceive
            // later compares against slot 15.
            result = implMessageRequest(reqLoginData, skyReq, appclass, commandId,  0);
            mSerialNumber[15] = result;
            // The listener is stored after the send returns, so the slot pair always reflects the
            // most recent login call.
            mListener[15] = recv;
        }
        return result;
    }

    /**
     * 检查密码接口
     * 
     * @param name
     *            用户名
     * @param password
     *            密码
     * @param accountType
     *            帐号类型
     * @param userLoginType
     *            用户登录类型
     * @param clientIdInfo
     *            客户端信息
     * @param callMod
     *            请求调用模式
     *            <p>
     *            <i>同步模式，callMod == null，等待服务器回应或超时才会返回，返回SkyData. <br>
     *            异步模式，callMod != null，发送完消息后立即返回，serialNumber 请参考 ISkyDataListenerEx.</i>
     *            </p>
     * @param recv
     *            回调接口。
     *            <p>
     *            <i>同步模式，recv == null，返回接收数据的对象 ； <br>
     *            异步模式，recv != null，返回成功失败信息和数据的回调; </i>
     *            </p>
     * @return
     */
    public int reqCheckPassword(String name, String password, byte accountType, byte userLoginType,
        String clientIdInfo, RFCCallerInfo callMod, ISkyDataListenerEx recv)
    {
    	int result = 0;
    	int appclass = 1115;
    	int commandId = CHECK_PASSWORD_COMMAND;
    	
        SkyReqDataObj skyReq = preCheck(callMod, appclass, commandId, this);

        if (skyReq == null)
        {
            // Returning 0 here leaves slots 16 untouched, so a reply to an earlier password check
            // can still be routed.
            return 0;
        }

        assembleCallMod(callMod, new String[]{"|im check user password", "loginName=", "|imPass="},name,password);

        // Check Password 返回
        int [] mSerialNumber = this.mSerialNumber;
        // The caller supplies accountType and userLoginType here, unlike assembleLoginRequest,
        // which writes fixed bytes for them.
        result = implMessageRequest(new ReqCheckPasswordData(name, password, accountType,
            userLoginType, clientIdInfo), skyReq, appclass, commandId, 0);
        mSerialNumber[16] = result;
        mListener[16] = recv;
        return result;
    }

    /**
     * 检查密码接口（同步发送，等待服务器回复或超时）
     */
    public SkyMessage reqCheckPassword(String name, String password, String clientIdInfo){
    	ResponseCheckPassword findRsp = null;
    	// Passing a null callMod to assembleLoginRequest gives the blocking path; the reply is not
    	// routed through slot 16 or any listener.
    	SkyReqDataObj skyReq = assembleLoginRequest(name, password, clientIdInfo, null);
    	if(skyReq != null){
    		// Waits for a reply with a 6000 timeout; a null message, like a null request, makes
    		// the method return null.
    		SkyMessage sky = SkyAgentWrapper.getInstance().sendIMMessage(skyReq, 6000);
    		if(sky != null){
    			findRsp = new ResponseCheckPassword();
    	        findRsp.deserialize(sky.getSerializedData(),sky.getLength());
    		}
    	}
    	return findRsp;
    }

    /**
     * 检查密码接口（发送数据包到服务器，不等待回复）
     * 
     * @param name
     *            账号
     * @param password
     *            密码
     * @param clientIdInfo
     *            客户端信息
     * @param callMod
     *            请求调用模式
     *            <p>
     *            <i>同步模式，callMod == null，等待服务器回应或超时才会返回，返回SkyData. <br>
     *            异步模式，callMod != null，发送完消息后立即返回，serialNumber 请参考 ISkyDataListenerEx.</i>
     *            </p>
     * @param recv
     *            回调接口。
     *            <p>
     *            <i>同步模式，recv == null，返回接收数据的对象 ； <br>
     *            异步模式，recv != null，返回成功失败信息和数据的回调; </i>
     *            </p>
     * @return
     */
    public int reqCheckPassword(String name, String password, String clientIdInfo,
        RFCCallerInfo callMod, ISkyDataListenerEx recv)
    {
        // The listener is stored before the request is built, so it replaces any earlier slot-16
        // listener even when this call ends up sending nothing.
        mListener[16] = recv;
        SkyReqDataObj skyReq = assembleLoginRequest(name, password, clientIdInfo, callMod);
		if(skyReq != null){
			int commandId = LOGIN_COMMAND;
			int [] mSerialNumber = this.mSerialNumber;
			int ret =SkyAgentWrapper.getInstance().postImMessage(
		            skyReq,commandId,12000);
			mSerialNumber[16] = ret;
			return ret;
		}
		// This overload reports an unbuilt request as -1, whereas the other posted overload
		// returns 0 in that case.
		return -1;
    }
    
    /**
     * 登录查询(发送数据包到服务器，不等待回复)
     * 
     * @param userId
     *            用户ID
     * @param version
     *            版本号
     * @param propertyList
     *            属性列表
     * @param groupType
     *            分组类型
     * @param respDataType
     *            响应数据类型
     * @param callMod
     *            请求调用模式
     *            <p>
     *            <i>同步模式，callMod == null，等待服务器回应或超时才会返回，返回SkyData. <br>
     *            异步模式，callMod != null，发送完消息后立即返回，serialNumber 请参考 ISkyDataListenerEx.</i>
     *            </p>
     * @param recv
     *            回调接口。
     *            <p>
     *            <i>同步模式，recv == null，返回接收数据的对象 ； <br>
     *            异步模式，recv != null，返回成功失败信息和数据的回调; </i>
     *            </p>
     * @return
     */
    public int reqLoginQuery(int userId, int version, byte[] propertyList, byte groupType,
        byte respDataType, RFCCallerInfo callMod, ISkyDataListenerEx recv)
    {
    	
    	int appclass = 1108;
    	int commandId = LOGIN_QUERY_COMMAND;
    	
        SkyReqDataObj skyReq = preCheck(callMod, appclass, commandId, this);
        if (skyReq == null)
        {
            return 0;
        }

        // 请求打包
        PacketStream stream = new PacketStream();

        try
        {
            // Body layout after the header: userId, two zero ints, version, the property list,
            // groupType, respDataType, then three zero bytes.
            SerializeHelper.serializeIMHeader(stream, (short)0);
            stream.writeInt(userId);
            stream.writeInt(0);
            stream.writeInt(0);
            stream.writeInt(version);
            SerializeHelper.serializeByteBuffer(propertyList, stream);
            stream.writeByte(groupType);
            stream.writeByte(respDataType);
            stream.writeByte((byte)0);
            stream.writeByte((byte)0);
            stream.writeByte((byte)0);
        }
        catch (IOException e)
        {
            // Serialization errors are only printed; the bytes written before the failure still
            // become the request body below.
            e.printStackTrace();
        }
        catch (Exception e){
        	e.printStackTrace();
        }
        skyReq.mBody = stream.getByte();
        // mBodySize must match mBody, so it is read from the final array rather than computed.
        skyReq.mBodySize = skyReq.mBody.length;

        int [] mSerialNumber = this.mSerialNumber;
        int ret;
        // Slot 17 lets onSkyMessageReceive route the query reply to mListener[17]. Both are set
        // under the agent's lock, which also delivers replies, so a fast reply finds them.
        synchronized (SkyAgentWrapper.getInstance().getSkyAgent()) {
            ret =SkyAgentWrapper.getInstance().postImMessage(
                skyReq,LOGIN_COMMAND,12000);
            mSerialNumber[17] = ret;
            mListener[17] = recv;
        }
        return ret;

    }
    
    /**
     * 发送心跳消息
     * @param receiverId 用户ID
     * @param msgTag 消息标识
     * @param callMod
     * @return
     */
    public int reqHeartBeat(int receiverId, String msgTag, RFCCallerInfo callMod)
    {
    	int result = 0;
    	int appclass = 1111;
    	int commandId = HEART_BEAT_COMMAND;
    	
        SkyReqDataObj skyReq = preCheck(callMod, appclass, commandId, this);
        
        if (skyReq != null)
        {
        	assembleCallMod(callMod, new String[] { "|im send heart beat message", "receiverId=" }, 
        			Integer.toString(receiverId), msgTag);
        	
        	int [] mSerialNumber = this.mSerialNumber;
         	result = implMessageRequest(new ReqHeartBeatData(receiverId, msgTag, 
         			(byte) 2, (byte) 1,
         			(byte) 2), skyReq, appclass, commandId, 0);
        	 // Slot 18 records the heartbeat serial number; no mListener slot is set for
        	 // heartbeats.
        	 mSerialNumber[18] = result;
        }
        return result;
    }
    
    /**
     * 发送心跳消息
     * @param receriverId 用户ID
     * @param callMod
     * @return
     */
    public int reqHeartBeat(int receriverId,  RFCCallerInfo callMod)
    {
    	int result = 0;
    	int appclass = 1111;
    	int commandId = HEART_BEAT_COMMAND;
    	
        SkyReqDataObj skyReq = preCheck(callMod, appclass, commandId, this);
        
        if (skyReq != null)
        {
        	assembleCallMod(callMod, new String[] { "|im heart beat", "receriverId=" }, 
        			Integer.toString(receriverId));
        	
        	int [] mSerialNumber = this.mSerialNumber;
         	// This overload sends a fixed tag of "2" and a first flag byte of 0, where the other
         	// overload sends the caller's tag and 2.
         	result = implMessageRequest(new ReqHeartBeatData(receriverId, "2", 
         			(byte) 0, (byte) 1,
         			(byte) 2), skyReq, appclass, commandId, 0);
        	 mSerialNumber[18] = result;
        }
        return result;
    }

    /**
     * 组装登录请求
     * @param name
     * @param password
     * @param clientIdInfo
     * @param callMod
     * @return
     */
   private SkyReqDataObj assembleLoginRequest(String name, String password,
			String clientIdInfo, RFCCallerInfo callMod) {
		
		int appclass = 1115;
		int commandId = CHECK_PASSWORD_COMMAND;

		SkyReqDataObj skyReq = preCheck(callMod, appclass, commandId, this);

		if (skyReq == null) {
			// Returning null lets both reqCheckPassword overloads detect that preCheck refused the
			// request.
			return null;
		}

		PacketStream stream = new PacketStream();

		try {
			// The header argument differs from the login query's 0; the remaining fields are name,
			// password, three fixed bytes and clientIdInfo, in that order.
			SerializeHelper.serializeIMHeader(stream, (short)6);
			stream.writeString(name);
			stream.writeString(password);
			stream.writeByte((byte)1); // 账号类型，普通账号即可，无需传入
			stream.writeByte((byte)2); // 该域值也为固定域，无需更改，统一传入0x02
			stream.writeByte((byte)0);// 该域值为固定域，无需更改，请统一传入0x00值

			stream.writeString(clientIdInfo);

		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		// As in reqLoginQuery, a body is set even after a caught exception, holding only the bytes
		// written so far.
		skyReq.mBody = stream.getByte();
		skyReq.mBodySize = skyReq.mBody.length;
		return skyReq;
	}
   
	/**
	 * 基类调用该方法， 子类做对应处理
	 * @param sky 消息
	 */
	@Override
	public void onSkyMessageReceive(SkyMessage sky) {
		SkyCallbackData callBackdata = new SkyCallbackData();
		
		// Both checks come before any slot comparison, so a null message never reaches
		// getSkyHeader again and a serial of -1 cannot match an unset slot holding -1.
		if(sky == null || sky.getSkyHeader().getSerialNum() == -1)
		{//sky消息不存在或没有序列号，不处理返回
			return;
		}

		int cmdId = sky.getHeader().getCommand();
		int lowCommand = cmdId - ((cmdId >> 20) << 20);
		
		//利用serial number来分辨消息
    	int retSerialNumber = sky.getSkyHeader().getSerialNum();

    	// Slots are tested in the order 15, 16, 17, so if two slots hold the same serial number
    	// the earlier branch wins and the later listener is never called.
    	if ( retSerialNumber == mSerialNumber[15])
    	{// Login
        	ResponseLogin res = new ResponseLogin();
        	// Login replies are decoded from a stream that skips the first 16 bytes; for a
        	// 100-byte message the stream covers bytes 16 to 99, 84 bytes in all.
        	res.deserialize(new PacketStream(sky.getSerializedData(), 16,
					sky.getLength() - 16, false));
            // setData replaces the callback payload with the parsed result, while the
            // password-check branch below appends its response object to the existing data list.
            callBackdata.setData(res.getResult());
			callBackdata.setSerialNumber(sky.getSkyHeader().getSerialNum());
			//异步模式
			if (mListener[15] != null) {
				// With no listener stored, the parsed reply is built and then dropped.
				mListener[15].OnSkyCallback(callBackdata);
			}
    	}
    	else if (retSerialNumber == mSerialNumber[16])
    	{// Check Password
            ResponseCheckPassword findRsp = new ResponseCheckPassword();
            // Unlike the login branch, this response and the login-query response parse the whole
            // serialized buffer from offset 0.
            findRsp.deserialize(sky.getSerializedData(), sky.getLength());
            callBackdata.getData().add(findRsp);
            callBackdata.setSerialNumber(sky.getSkyHeader().getSerialNum());
            //异步模式
            if (mListener[16] != null)
            {
                mListener[16].OnSkyCallback(callBackdata);
            }
    	}
    	else if (retSerialNumber == mSerialNumber[17])
    	{// Login query
    		ResponseLoginQuery queryRes = new ResponseLoginQuery();
    		queryRes.deserialize(sky.getSerializedData(), sky.getLength());
            callBackdata.setData(queryRes.getResult());
            callBackdata.setSerialNumber(sky.getSkyHeader().getSerialNum());
            //异步模式
            if (mListener[17] != null)
            {
                mListener[17].OnSkyCallback(callBackdata);
            }

    	}
	}
	/**
	 * Errors reported for any of these requests are ignored here; no listener is notified and no
	 * slot is cleared.
	 */
	@Override
	public void onSkyError(int errorCode, int serialNum) {
	}
}
