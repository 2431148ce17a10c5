/*
 * Builds and posts instant-message requests: text, voice, picture, report, contact card,
 * notification, share and anonymous-user queries. Each send stores its listener in a fixed index
 * of the inherited mListener array and gets a request object from preCheck, returning -1 when that
 * is null. It then fills the body, either through implMessageRequest with a message-data object or
 * by writing a PacketStream by hand. Most sends keep the serial that the post returns in the same
 * index of mSerialNumber. Replies sent to this object arrive in onSkyMessageReceive, which matches
 * the reply serial against those stored serials to pick a listener; sends made with a
 * SkyDelegateImpl get their reply through that delegate instead.
 */
package com.jalravo.im.request;

import android.util.Base64;

import com.jalravo.client.ISkyMsgDelegate;
import com.jalravo.client.SkyAgentWrapper;
import com.jalravo.im.msgdata.ChatMsgData;
import com.jalravo.im.msgdata.ReqChatMsgData;
import com.jalravo.im.msgdata.ReqSendMaterialMsgData;
import com.jalravo.im.msgdata.UserInfoData;
import com.jalravo.im.response.ResponseSendMsg;
import com.jalravo.im.util.ChatMsgProConstant;
import com.jalravo.im.util.SerializeHelper;
import com.jalravo.listener.ISkyDataListener;
import com.jalravo.message.PacketStream;
import com.jalravo.message.RFCCallerInfo;
import com.jalravo.message.SkyCallbackData;
import com.jalravo.message.SkyMessage;
import com.jalravo.message.SkyReqDataObj;
import com.jalravo.util.GlobalStaticData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ReqChatOperation extends Request {


    /**
     * Command id used by every chat send here; the two anonymous queries use their own appclass
     * and command.
     */
    public static final int CHAT_COMMAND = 1800;
    public static final int INSTANT_NOTIFY_COMMAND = 1802;

    private final int PICTURE_TYPE = 0;
    private final int VOICE_TYPE = 1;

    public ReqChatOperation() {
        super();
    }

    public ReqChatOperation(int appclass, int commandId) {
        super(appclass, commandId);
    }

    /**
     * 请求发送聊天信息
     */
    public int reqSendChatMsg(ReqChatMsgData objData,
                              RFCCallerInfo callerInfo, ISkyDataListener resultHandler) {
        int appclass = 1111;
        int command = CHAT_COMMAND;
        // mCommandId is set before preCheck and read again by implMessageRequest, so the request
        // carries CHAT_COMMAND; index 0 holds this text send's listener and serial.
        mCommandId = command;
        mListener[0] = resultHandler;

        // Passing this as the delegate routes the reply to onSkyMessageReceive below, where a
        // match on mSerialNumber[0] picks resultHandler.
        SkyReqDataObj reqObj = preCheck(callerInfo, appclass, command, this);
        if (reqObj == null) {
            return -1;
        }
        // Adds a call-trace entry built from the label fragments and the sender id.
        assembleCallMod(callerInfo, new String[]{"|send common message",
                "seendUserId="}, Integer.toString(objData.getSenderId()));

        int type = 1;
        // This implMessageRequest overload takes no version, unlike the version-3 calls below; the
        // returned serial goes to index 0 so replies can be matched.
        mSerialNumber[0] = implMessageRequest(objData, reqObj,
                appclass, mCommandId, type);
        return mSerialNumber[0];

    }

    /**
     * 发送消息接口
     */
    public int reqSendChatMsg(int sendId, int receiveId, long param,
                              int chatType, String msg, RFCCallerInfo callerInfo,
                              ISkyDataListener resultHandler) {
        int appclass = 1111;
        mListener[0] = resultHandler;
        mCommandId = CHAT_COMMAND;

        // The reply goes to a SkyDelegateImpl wrapping resultHandler rather than to this object;
        // neither delegate setter is called here, so its serialNum and appclass stay 0 when
        // removeResponseItem runs.
        SkyReqDataObj reqObj = preCheck(callerInfo, appclass, mCommandId,
                new SkyDelegateImpl(resultHandler));
        if (reqObj == null) {
            return -1;
        }
        short version = 3;

        // A single receiver is wrapped in a one-element array; chatType is narrowed to a byte, so
        // 200 becomes -56.
        ReqChatMsgData objData = new ReqChatMsgData(sendId,
                new int[]{receiveId}, (byte) chatType, msg, param);

        // Version 3 is passed explicitly, and the trailing 1 is the same type value the other
        // sends pass.
        mSerialNumber[0] = implMessageRequest(objData, reqObj, version,
                appclass, mCommandId, 1);
        return mSerialNumber[0];

    }

    /**
     * 发送语音消息
     */
    public int reqSendVoiceMsg(int sendId, int receiveId, long param,
                               int chatType, int picSquence, long voiceLength,
                               long voiceMin, String voiceTag, byte[] voiceData,
                               RFCCallerInfo callerInfo, ISkyDataListener resultHandler) {
        int appclass = 1111;
        int command = ReqChatOperation.CHAT_COMMAND;
        // Voice sends use index 3 for both listener and serial.
        mListener[3] = resultHandler;

        SkyReqDataObj reqObj = preCheck(callerInfo, appclass, command,
                new SkyDelegateImpl(resultHandler));
        if (reqObj == null) {
            return -1;
        }

        int type = 1;
        // The first constructor argument is voiceMin here, where the picture send passes
        // largePicLength, and the numeric argument is 9 where the picture send passes 1.
        ReqSendMaterialMsgData objData = new ReqSendMaterialMsgData(voiceMin,
                voiceTag, picSquence, voiceData, 9, param);
        // Sender, receiver and chat type are set after construction; param goes both to the
        // constructor and through setBookId.
        objData.setSendId(sendId);
        objData.setRecvId(receiveId);
        objData.setChatType(chatType);
        objData.setBookId(param);

        short version = 3;
        mSerialNumber[3] = implMessageRequest(objData, reqObj,
                version, appclass, command, type);
        return mSerialNumber[3];
    }

    /**
     * 发送图片到服务器
     */
    public int reqSendPictureMsg(int sendId, int receiveId, long param,
                                 int chatType, int picSquence, long smallPicLength,
                                 long largePicLength, String picTag, byte[] picData,
                                 RFCCallerInfo callerInfo, ISkyDataListener resultHandler) {
        int appclass = 1111;
        int command = ReqChatOperation.CHAT_COMMAND;
        // Picture sends use index 2; unlike the voice send, this passes this as the delegate, so
        // the reply is matched in onSkyMessageReceive through mSerialNumber[2].
        mListener[2] = resultHandler;

        SkyReqDataObj reqObj = preCheck(callerInfo, appclass, command, this);
        if (reqObj == null) {
            return -1;
        }

        int type = 1;
        ReqSendMaterialMsgData objData = new ReqSendMaterialMsgData(
                largePicLength, picTag, picSquence, picData, 1,
                param);
        objData.setSendId(sendId);
        objData.setRecvId(receiveId);
        short version = 3;
        // Under the agent's lock, which also delivers replies, so the reply finds slot 2 set.
        synchronized (SkyAgentWrapper.getInstance().getSkyAgent()) {
            return mSerialNumber[2] = implMessageRequest(objData, reqObj, version,
                    appclass, command, type);
        }
    }

    @Override
    public void onSkyMessageReceive(SkyMessage sky) {
        // A callback object is built even when sky is null, but nothing is delivered in that case
        // or when the header serial is -1.
        SkyCallbackData skyCall = new SkyCallbackData();
        if (sky != null) {

            if (sky.getSkyHeader().getSerialNum() != -1) {
                // The body is decoded as a ResponseSendMsg and becomes the callback's single data
                // item, tagged with the reply serial.
                ResponseSendMsg obj = new ResponseSendMsg();
                obj.deserialize(sky.getSerializedData(), sky.getLength());
                skyCall.getData().add(obj);
                skyCall.setSerialNumber(sky.getSkyHeader().getSerialNum());

                // 按请求时记录的序列号分发给对应的listener
                int serialNum = sky.getSkyHeader().getSerialNum();
                // Indexes are tested in the order 33, 0, 1, 2, 3, and only the first with a
                // matching serial and a set listener is called: if mSerialNumber[0] and
                // mSerialNumber[2] both hold 42, a reply with serial 42 goes only to mListener[0].
                // Serials kept at 32, 34 and 35 are not tested here.
                if (mSerialNumber[33] == serialNum
                        && mListener[33] != null) {
                    mListener[33].OnSkyCallback(skyCall);
                /**
                 * 当为CHAT_COMMAND的命令时,交由handler处理返回结果
                 */
                } else if (mSerialNumber[0] == serialNum
                        && mListener[0] != null) {
                    mListener[0].OnSkyCallback(skyCall);
                } else if (mSerialNumber[1] == serialNum
                        && mListener[1] != null) {
                    mListener[1].OnSkyCallback(skyCall);
                } else if (mSerialNumber[2] == serialNum
                        && mListener[2] != null) {
                    mListener[2].OnSkyCallback(skyCall);
                } else if (mSerialNumber[3] == serialNum
                        && mListener[3] != null) {
                    mListener[3].OnSkyCallback(skyCall);
                }
            }
        }
    }

    /**
     * 发送报告类消息,与发送单聊方法相比增加了报告相关的几个字段
     */
    public int implMessageRequest(int sendId, int recvId, int chatType,
                                  int entryVersion, String reportId, String reportTitle,
                                  String taskTag, String fileName, RFCCallerInfo callerInfo,
                                  ISkyDataListener resultHandler) {
        int appclass = 1111;
        int command = ReqChatOperation.CHAT_COMMAND;
        // Report sends put their listener at index 31; the serial from the post is returned to the
        // caller without being stored in mSerialNumber.
        mListener[31] = resultHandler;

        SkyReqDataObj reqObj = preCheck(callerInfo, appclass, command, this);
        if (reqObj == null) {
            return -1;
        }

        short version = 3;
        PacketStream packet = new PacketStream();
        try {
            // Body layout shared with the card, notification and share sends: IM header with
            // version 3, sender id, a one-entry receiver list, the chat type as a byte, a 1 byte,
            // the composed text, bytes 1 and 2, then the device id.
            SerializeHelper.serializeIMHeader(packet, version);
            packet.writeInt(sendId);
            int[] recvIds = new int[]{recvId};
            SerializeHelper.serializeIntBuffer(recvIds, packet);
            packet.writeByte((byte) chatType);

            packet.writeByte((byte) 1);
            // 消息前缀: 主版本|10|子版本|原发送者版本|
            String combinString = ChatMsgProConstant.functionMainVersion
                    + ChatMsgProConstant.spliteChar
                    + 10
                    + ChatMsgProConstant.spliteChar
                    + ChatMsgProConstant.functionSubVersion
                    + ChatMsgProConstant.spliteChar
                    + entryVersion
                    + ChatMsgProConstant.spliteChar;
            // buildReportMsg can throw UnsupportedEncodingException, a subclass of IOException, so
            // it lands in the first catch below.
            String tempXmlStr = buildReportMsg(reportId, reportTitle, taskTag, fileName);

            // The body is preceded by its length in Java chars and a separator; a 24-char body
            // adds "24", the separator, then the body.
            combinString += tempXmlStr.length()
                    + ChatMsgProConstant.spliteChar
                    + tempXmlStr;
            packet.writeString(combinString);

            packet.writeByte((byte) 1);
            packet.writeByte((byte) 2);
            SerializeHelper.serializeString(GlobalStaticData.deviceID, packet);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        reqObj.mBody = packet.getByte();
        reqObj.mBodySize = reqObj.mBody.length;

        // Posted with CHAT_COMMAND, and whatever postImMessage returns is this method's result.
        return SkyAgentWrapper.getInstance().postImMessage(reqObj, command);
    }

    /**
     * Returns 7, then the report id, title, task tag and file name, each UTF-8 bytes encoded to
     * Base64 and each followed by the separator. A null field becomes empty, so with only reportID
     * null the text begins with 7 and two separators in a row. Base64.DEFAULT wraps long output
     * and ends encoded text with a newline, so those line breaks become part of the fields.
     */
    public String buildReportMsg(String reportID, String reportTitle,
                                 String taskTag, String fileName)
            throws UnsupportedEncodingException {
        // 格式: 7|报告ID|标题|任务标记|文件名|,各字段内容均为base64
        StringBuffer newsMsg = new StringBuffer();
        String t = ChatMsgProConstant.spliteChar;
        newsMsg.append(7);
        newsMsg.append(t);
        newsMsg.append(reportID == null ? "" : new String(Base64.encode(
                reportID.getBytes("UTF-8"), Base64.DEFAULT)));
        newsMsg.append(t);
        newsMsg.append(reportTitle == null ? "" : new String(Base64.encode(
                reportTitle.getBytes("UTF-8"), Base64.DEFAULT)));
        newsMsg.append(t);
        newsMsg.append(taskTag == null ? "" : new String(Base64.encode(
                taskTag.getBytes("UTF-8"), Base64.DEFAULT)));
        newsMsg.append(t);
        newsMsg.append(fileName == null ? "" : new String(Base64.encode(
                fileName.getBytes("UTF-8"), Base64.DEFAULT)));
        newsMsg.append(t);
        return newsMsg.toString();
    }


    /**
     * 发送用户信息(名片)接口
     */
    public int sendImUserInfo(int sendId, int recvId, int chatType,
                              int entryVersion, ChatMsgData objData, UserInfoData userInfoObj,
                              RFCCallerInfo callerInfo, ISkyDataListener resultHandler) {
        int appclass = 1111;
        int command = CHAT_COMMAND;
        // Contact-card sends use index 32 for listener and serial.
        mListener[32] = resultHandler;

        SkyReqDataObj reqObj = preCheck(callerInfo, appclass, command, this);
        if (reqObj == null) {
            return -1;
        }
        // The trace entry records the sender and receiver ids.
        assembleCallMod(callerInfo, new String[]{"|发送名片", "sendId=", "|recvId"},
                Integer.toString(sendId), Integer.toString(recvId));
        short version = 3;
        PacketStream packet = new PacketStream();
        try {

            SerializeHelper.serializeIMHeader(packet, version);
            packet.writeInt(sendId);
            int[] recvIds = new int[]{recvId};
            SerializeHelper.serializeIntBuffer(recvIds, packet);
            packet.writeByte((byte) chatType);
            packet.writeByte((byte) 1);
            String combinePreMsg = ChatMsgProConstant.functionMainVersion
                    + ChatMsgProConstant.spliteChar
                    + 10
                    + ChatMsgProConstant.spliteChar
                    + ChatMsgProConstant.functionSubVersion
                    + ChatMsgProConstant.spliteChar
                    + entryVersion
                    + ChatMsgProConstant.spliteChar;

            // Adding 0 to the String puts the character 0 in front: if serialize returns "abc",
            // both the attach message stored on objData and the text sent are "0abc".
            objData.setAttachMsg(0
                    + userInfoObj.serialize(ChatMsgProConstant.spliteChar));
            String tempMsgStr = 0
                    + userInfoObj.serialize(ChatMsgProConstant.spliteChar);

            combinePreMsg += tempMsgStr.length()
                    + ChatMsgProConstant.spliteChar + tempMsgStr;

            packet.writeString(combinePreMsg);

            packet.writeByte((byte) 1);
            packet.writeByte((byte) 2);
            SerializeHelper.serializeString(GlobalStaticData.deviceID, packet);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        reqObj.mBody = packet.getByte();
        reqObj.mBodySize = reqObj.mBody.length;
        mSerialNumber[32] = SkyAgentWrapper.getInstance().postImMessage(
                reqObj, command);
        return mSerialNumber[32];
    }

    public int reqSendNotifMsg(int sendId, int recvId, int chatType,
                               int notiType, int entryVersion, String windCode, String stockName,
                               byte[] value, RFCCallerInfo callerInfo,
                               ISkyDataListener resultHandler) {
        int appclass = 1111;
        int command = CHAT_COMMAND;
        // Notification sends use index 33, which onSkyMessageReceive tests first.
        mListener[33] = resultHandler;

        SkyReqDataObj reqObj = preCheck(callerInfo, appclass, command, this);
        if (reqObj == null) {
            return -1;
        }
        // windCode and stockName go only into the trace entry, not into the packet body.
        assembleCallMod(callerInfo, new String[]{"|send key_value pair",
                        "sendId=", "|windCode=", "|stockName="}, Integer.toString(sendId),
                windCode, stockName);
        short version = 3;
        PacketStream packet = new PacketStream();
        try {
            SerializeHelper.serializeIMHeader(packet, version);
            packet.writeInt(sendId);
            int[] recvIds = new int[]{recvId};
            SerializeHelper.serializeIntBuffer(recvIds, packet);

            packet.writeByte((byte) chatType);
            packet.writeByte((byte) 1);
            String combinePreMsg = ChatMsgProConstant.functionMainVersion
                    + ChatMsgProConstant.spliteChar
                    + 10
                    + ChatMsgProConstant.spliteChar
                    + ChatMsgProConstant.functionSubVersion
                    + ChatMsgProConstant.spliteChar + entryVersion
                    + ChatMsgProConstant.spliteChar;
            // The body is the notification type, a separator, the Base64 of value (empty when
            // value is null) and another separator; with notiType 4, a null value and a one-char
            // separator, the body is 3 chars long.
            String buildMsg = notiType + ChatMsgProConstant.spliteChar
                    + (value != null ? new String(Base64.encode(value, Base64.DEFAULT)) : "")
                    + ChatMsgProConstant.spliteChar;
            combinePreMsg += buildMsg.length()
                    + ChatMsgProConstant.spliteChar + buildMsg;
            packet.writeString(combinePreMsg);
            packet.writeByte((byte) 1);
            packet.writeByte((byte) 2);
            SerializeHelper.serializeString(GlobalStaticData.deviceID, packet);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        reqObj.mBody = packet.getByte();
        reqObj.mBodySize = reqObj.mBody.length;
        // Same locking as the picture send: the serial is stored in index 33 before the lock is
        // released.
        synchronized (SkyAgentWrapper.getInstance().getSkyAgent()) {
            return mSerialNumber[33] = SkyAgentWrapper.getInstance().postImMessage(
                    reqObj, command);
        }
    }

    /**
     * 股票发送接口
     */
    public int sendImShare(int sendId, int recvId, int chatType, int msgType,
                           int entryVersion, byte[] value, RFCCallerInfo callerInfo,
                           ISkyDataListener resultHandler) {
        int appclass = 1111;
        int command = CHAT_COMMAND;
        // Share sends use index 34, and the body is built as in the notification send, with
        // msgType in place of notiType.
        mListener[34] = resultHandler;

        SkyReqDataObj reqObj = preCheck(callerInfo, appclass, command, this);
        if (reqObj == null) {
            return -1;
        }
        // Only recvId goes into the trace entry.
        assembleCallMod(callerInfo, new String[]{"|发送股票", "recvId="},
                Integer.toString(recvId));
        short version = 3;
        PacketStream packet = new PacketStream();
        try {
            SerializeHelper.serializeIMHeader(packet, version);
            packet.writeInt(sendId);
            int[] recvIds = new int[]{recvId};
            SerializeHelper.serializeIntBuffer(recvIds, packet);
            packet.writeByte((byte) chatType);
            packet.writeByte((byte) 1);
            String combinePreMsg = ChatMsgProConstant.functionMainVersion
                    + ChatMsgProConstant.spliteChar
                    + 10
                    + ChatMsgProConstant.spliteChar
                    + ChatMsgProConstant.functionSubVersion
                    + ChatMsgProConstant.spliteChar + entryVersion
                    + ChatMsgProConstant.spliteChar;
            String buildMsg = msgType + ChatMsgProConstant.spliteChar
                    + (value != null ? new String(Base64.encode(value, Base64.DEFAULT)) : "")
                    + ChatMsgProConstant.spliteChar;
            combinePreMsg += buildMsg.length()
                    + ChatMsgProConstant.spliteChar + buildMsg;
            packet.writeString(combinePreMsg);
            packet.writeByte((byte) 1);
            packet.writeByte((byte) 2);
            SerializeHelper.serializeString(GlobalStaticData.deviceID, packet);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        reqObj.mBody = packet.getByte();
        reqObj.mBodySize = reqObj.mBody.length;
        mSerialNumber[34] = SkyAgentWrapper.getInstance().postImMessage(
                reqObj, command);
        return mSerialNumber[34];
    }

    public int reqAnonyousChat(int sendId, RFCCallerInfo callerInfo,
                               ISkyDataListener resultHandler) {
        // 0x456 and 0x6d7 are 1110 and 1751 in decimal, so this query uses a different appclass
        // and command from the chat sends.
        int appclass = 0x456;
        int command = 0x6d7;
        // Both anonymous queries use index 35, so starting one while the other waits replaces the
        // stored listener and serial.
        mListener[35] = resultHandler;

        SkyReqDataObj reqObj = preCheck(callerInfo, appclass, command, this);
        if (reqObj == null) {
            return -1;
        }
        assembleCallMod(callerInfo, new String[]{"|查询用户名下的匿名用户列表",
                "userId="}, Integer.toString(sendId));
        PacketStream packet = new PacketStream();
        try {
            // Header version 0, and the body holds only the user id.
            SerializeHelper.serializeIMHeader(packet, (short) 0);
            packet.writeInt(sendId);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        reqObj.mBody = packet.getByte();
        reqObj.mBodySize = reqObj.mBody.length;
        // Posted through postImMessageWithOutTime, which takes no command argument, unlike the
        // chat sends.
        mSerialNumber[35] = SkyAgentWrapper.getInstance()
                .postImMessageWithOutTime(reqObj);
        return mSerialNumber[35];
    }

    public int reqAnonyousChat(int sendId, int sequence, byte[] value,
                               int[] anonyousIds, byte isNeedProperty, byte isHandlePersonalInfo,
                               RFCCallerInfo callerInfo, ISkyDataListener resultHandler) {
        int appclass = 0x456;
        int command = 0x6d7;
        mListener[35] = resultHandler;

        SkyReqDataObj reqObj = preCheck(callerInfo, appclass, command, this);
        if (reqObj == null) {
            return -1;
        }
        assembleCallMod(callerInfo, new String[]{"|查询匿名用户信息", "userId=",
                        "userInfoVersion="}, Integer.toString(sendId),
                Integer.toString(sequence));
        PacketStream packet = new PacketStream();
        try {
            // Body order: header version 0, user id, sequence, value as a byte buffer, the id
            // list, then the two flag bytes.
            SerializeHelper.serializeIMHeader(packet, (short) 0);
            packet.writeInt(sendId);
            packet.writeInt(sequence);
            SerializeHelper.serializeByteBuffer(value, packet);
            SerializeHelper.serializeIntBuffer(anonyousIds, packet);
            packet.writeByte(isNeedProperty);
            packet.writeByte(isHandlePersonalInfo);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        reqObj.mBody = packet.getByte();
        reqObj.mBodySize = reqObj.mBody.length;
        mSerialNumber[35] = SkyAgentWrapper.getInstance()
                .postImMessageWithOutTime(reqObj);
        return mSerialNumber[35];
    }

    /**
     * Errors are dropped here, so no listener in this class is told of them.
     */
    @Override
    public void onSkyError(int errCode, int serialNumber) {
    }

    /**
     * Per-request delegate that hands one reply straight to its own listener instead of going
     * through the index arrays. serialNum and appclass hold only what the setters put there, 0
     * until then, and are passed to removeResponseItem before the reply is handled.
     */
    public static class SkyDelegateImpl implements ISkyMsgDelegate {

        private ISkyDataListener dataListener;
        private int serialNum;
        private int appclass;

        public SkyDelegateImpl(ISkyDataListener dataListener) {
            this.dataListener = dataListener;
        }

        public void setSerialNum(int serialNum) {
            this.serialNum = serialNum;
        }

        public void setAppclass(int appclass) {
            this.appclass = appclass;
        }

        @Override
        public void onSkyMessageReceive(SkyMessage sky) {
            // Runs before any listener call, using whatever serialNum and appclass were set.
            removeResponseItem(serialNum, appclass);
            SkyCallbackData skyCall = new SkyCallbackData();
            // A listener, if set, is always called: with a callback holding one ResponseSendMsg
            // for a normal reply, or with null when the message is null or its serial is -1.
            if (sky != null) {
                if (sky.getSkyHeader().getSerialNum() != -1) {
                    ResponseSendMsg obj = new ResponseSendMsg();
                    obj.deserialize(sky.getSerializedData(), sky.getLength());
                    skyCall.getData().add(obj);
                    skyCall.setSerialNumber(sky.getSkyHeader().getSerialNum());
                    if (dataListener != null) {
                        dataListener.OnSkyCallback(skyCall);
                    }
                } else {
                    if (dataListener != null) {
                        dataListener.OnSkyCallback(null);
                    }
                }
            } else {
                if (dataListener != null) {
                    dataListener.OnSkyCallback(null);
                }
            }
        }
    }
}
