package com.jalravo.im.request;

import com.jalravo.im.msgdata.ReqCommIntStrMsgData;
import com.jalravo.im.msgdata.ReqHistoryMsgData;
import com.jalravo.im.response.ResponseChatQuery;
import com.jalravo.im.response.ResponseHistoryMsg;
import com.jalravo.im.response.ResponseOfflineMsg;
import com.jalravo.im.response.ResponseOfflineSysMsg;
import com.jalravo.im.response.Response;
import com.jalravo.listener.ISkyDataListener;
import com.jalravo.listener.ISkyDataListenerEx;
import com.jalravo.client.SkyAgentWrapper;
import com.jalravo.message.PacketStream;
import com.jalravo.message.RFCCallerInfo;
import com.jalravo.message.SkyCallbackData;
import com.jalravo.message.SkyMessage;
import com.jalravo.message.SkyReqDataObj;

/**
 * 消息相关的接口实现，包括离线消息、离线系统消息、历史消息查询和消息确认
 */
public class ReqMessageOperation extends Request {
	
	/**
	 * Owns slots 4, 5 and 6 of the inherited mSerialNumber and mListener arrays (offline messages,
	 * offline system messages, history chat). onSkyMessageReceive also tests slot 45.
	 */
	private static final int GETOFFMSG_COMMAND = 1801;
																				
	private static final int READ_OFFSYSMSG_COMMAND = 1501;
																							
	private static final int QUERYHISTMSG_COMMAND = 1804;

	private static final int QUERYCHATMSG_COMMAND = 1851;

	public ReqMessageOperation() {
	}

	public ReqMessageOperation(int appclass, int commandId) {
		super(appclass, commandId);
	}

	/**
	 * 读取离线消息
	 * 
	 * @param userId
	 *            用户ID
	 * @param callMod
	 *            请求调用模式
	 *            <p>
	 *            <i>同步模式，callMod == null，等待服务器回应或超时才会返回，返回SkyData. <br>
	 *            异步模式，callMod != null，发送完消息后立即返回，serialNumber 请参考 ISkyDataListener.</i>
	 *            </p>
	 * @param recv
	 *            回调接口。
	 *            <p>
	 *            <i>同步模式，recv == null，返回接收数据的对象 ； <br>
	 *            异步模式，recv != null，返回成功失败信息和数据的回调; </i>
	 *            </p>
	 * @return
	 */
	public int reqOfflineMsgRead(int userId,RFCCallerInfo callMod, ISkyDataListener recv) {

		int result = 0;		
		int appclass = 1111;
		
    	// The listener is stored before preCheck, so it replaces the previous one even if the
    	// request is not sent.
    	mListener[4] = recv;
    		
    	// mCommandId is instance state and is overwritten by each request method that sets it.
    	mCommandId = GETOFFMSG_COMMAND;
    	SkyReqDataObj skyReq = preCheck(callMod, appclass, GETOFFMSG_COMMAND, this);

    	if (skyReq != null)
    	{
    		short version = 1;
    		int [] mSerialNumber = this.mSerialNumber;
    		// This overload also passes a version of 1 along with the request data.
    		// Under the agent's lock, which also delivers replies, so the reply finds slot 4 set.
    		synchronized (SkyAgentWrapper.getInstance().getSkyAgent()) {
    			result = implMessageRequest(new ReqCommIntStrMsgData(new int[]{userId},new String[]{}), skyReq, version,appclass, GETOFFMSG_COMMAND, 0);
    			mSerialNumber[4] = result;
    		}
    	}
    	return result;
    	
	}

	/**
	 * 读取离线系统消息
	 * 
	 * @param userId
	 *            用户ID
	 * @param startTime
	 *            起始时间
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
    public int reqOfflineSysMsgRead(int userId, String startTime,RFCCallerInfo callMod, ISkyDataListener recv) {
    	
		int result = 0;		
		int appclass = 1108;
    	mListener[5] = recv;

    	mCommandId = READ_OFFSYSMSG_COMMAND;
    	SkyReqDataObj skyReq = preCheck(callMod, appclass, READ_OFFSYSMSG_COMMAND, this);

    	if (skyReq != null)
    	{
    		int [] mSerialNumber = this.mSerialNumber;
			result = implMessageRequest(5, new ReqCommIntStrMsgData(new int[] 
			        {userId}, new String[] {startTime}), skyReq, appclass, READ_OFFSYSMSG_COMMAND, 1);
    	}
    	return result;
    	
	}
    
	/**
	 * 获取存储在服务器的历史聊天记录
	 * 
	 * @param reqData
	 *            请求参数，参考  {@link ReqHistoryMsgData}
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
    public int reqGetHistoryMsg(ReqHistoryMsgData reqData, RFCCallerInfo callMod,
        ISkyDataListenerEx recv) {
    	
    	int result = 0;
    	
		int appclass = 1113;
    	mListener[6] = recv;

    	// This history request goes out with the chat-query command and appclass 1113. Its reply
    	// is matched through slot 6 and parsed as ResponseChatQuery.
    	mCommandId = QUERYCHATMSG_COMMAND;
    	SkyReqDataObj skyReq = preCheck(callMod, appclass, QUERYCHATMSG_COMMAND, this);

    	if (skyReq != null)
    	{
    		int [] mSerialNumber = this.mSerialNumber;
        	result = implMessageRequest(6, reqData, skyReq, appclass, QUERYCHATMSG_COMMAND, 1);
    	}
    	return result;

    }

    /**
     * 读取好友的历史聊天记录
     * 
     * @param reqData
     *            请求参数，参考  {@link ReqHistoryMsgData}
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
    public int reqQueryHistoryChatMsg(ReqHistoryMsgData reqData, RFCCallerInfo callMod,
        ISkyDataListenerEx recv) {
    	int appclass = 1111;
    	int commandId =  QUERYHISTMSG_COMMAND;
    	// The reply is matched through slot 45 and parsed as ResponseHistoryMsg.
    	mListener[45] = recv;
    	SkyReqDataObj skyReq = preCheck(recv, callMod, appclass, commandId);
        if (skyReq != null)
            return implMessageRequest(45, reqData, skyReq, appclass, commandId, 0);
        return 0;
    }
    
    /**
	 * 确认已收到的离线消息
	 * 
	 * @param userId
	 *            用户Id
	 * @param msgId
	 *            收到的离线消息ID
	 * @param callMod
	 *            请求调用模式		
	 * @param recv
	 * @return
	 */
	public int reqMsgConfirm(int userId,int msgId, RFCCallerInfo callMod,
			ISkyDataListenerEx recv) {
		int appclass = 1108;
		int commandId = 1601;

		mListener[7] = recv;
		SkyReqDataObj skyReq = preCheck(recv, callMod, appclass, commandId);
		if (skyReq != null) {

			return implMessageRequest(7, new ReqCommIntStrMsgData(new int[] 
			        {userId,msgId}, new String[] {}), skyReq, appclass, commandId, 1);
		}
		return 0;
	}
    
   /**
    * 基类调用该方法， 子类做对应处理
    * @param sky 消息
    */
	@Override
	public void onSkyMessageReceive(SkyMessage sky) {
		
		SkyCallbackData callBackdata = new SkyCallbackData();
		// The null test must stay first, because the serial read that follows would dereference a
		// null message.
		if (sky == null || sky.getSkyHeader().getSerialNum() == -1) {// sky消息不存在或没有序列号，不处理返回
			return;
		}

		// 利用serial number来分辨消息
		int retSerialNumber = sky.getSkyHeader().getSerialNum();

		// Slot 45 is tested before 4, 5 and 6, so a serial equal to it is never routed to those
		// branches. Unmatched replies are dropped.
		if (retSerialNumber == mSerialNumber[45]) {// history msg
			ResponseHistoryMsg res = new ResponseHistoryMsg();
			res.deserialize(sky.getSerializedData(),sky.getLength());
            callBackdata.setData(res.getResult());
            callBackdata.setSerialNumber(sky.getSkyHeader().getSerialNum());
            // 异步模式
            if (mListener[45] != null) {
                mListener[45].OnSkyCallback(callBackdata);
                // Each branch returns after notifying. Without a listener, the parsed result is
                // discarded.
                return;
            }
		}
		else if (retSerialNumber == mSerialNumber[4]) {// query offline msg
			ResponseOfflineMsg findRsp = new ResponseOfflineMsg();
			findRsp.deserialize(sky.getSerializedData(),sky.getLength());
			callBackdata.setData(findRsp.getResult());
			callBackdata.setSerialNumber(sky.getSkyHeader().getSerialNum());
			// 异步模式
			if (mListener[4] != null) {
				mListener[4].OnSkyCallback(callBackdata);
				return;
			}

		}
		else if (retSerialNumber == mSerialNumber[5]) {// query offline sys msg

			ResponseOfflineSysMsg queryRes = new ResponseOfflineSysMsg();
			queryRes.deserialize(imBody(sky));
			callBackdata.setData(queryRes.getResult());
			callBackdata.setSerialNumber(sky.getSkyHeader().getSerialNum());
			// 异步模式
			if (mListener[5] != null) {
				mListener[5].OnSkyCallback(callBackdata);
				return;
			}
		}
		else if (retSerialNumber == mSerialNumber[7]) {// msg confirm
			Response res = new Response();
			res.deserialize(sky.getSerializedData(), sky.getLength());
			callBackdata.setData(res.getResult());
			callBackdata.setSerialNumber(retSerialNumber);
			if (mListener[7] != null) {
				mListener[7].OnSkyCallback(callBackdata);
				return;
			}
		}
		else if (retSerialNumber == mSerialNumber[6]) {// history chat query
			ResponseChatQuery resChat = new ResponseChatQuery();
			resChat.deserialize(sky.getSerializedData(), sky.getLength());
			// Only the history item list is handed to the listener, not the whole response.
			callBackdata.setData(resChat.getHistoryItemList());
			callBackdata.setSerialNumber(sky.getSkyHeader().getSerialNum());
			// 异步模式
			if (mListener[6] != null) {
				mListener[6].OnSkyCallback(callBackdata);
				return;
			}
		}
	}
	@Override
	public void onSkyError(int errorCode, int serialNum) {
	}

}
