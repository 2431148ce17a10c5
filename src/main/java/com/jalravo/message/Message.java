/*
 * Provides the base wire message: a 28-byte header followed by a body that subclasses produce
 * through getBodySize, serializeBody and deserializeBody. serialize writes the length into the
 * header, grows the buffer, then writes the header and the body at offset 28. deserialize copies
 * the incoming bytes, parses the header and passes the body to deserializeBody, inflating it first
 * when a compress id is set. mDataBuffer is shared state: getSerializedData builds it only when
 * absent, so later field changes are not seen until freeBuffer is called.
 */
package com.jalravo.message;

import zlib.ZipUtil;

/**
 * Base class of all messages.
 * Provides the generic serializing and deserializing flow; subclasses just need to
 * implement the body methods rather than reimplement all flows.
 */
public class Message {
    /**
     * Values for the header's command version; the constructor starts with CMD_VERSION_1_0.
     */
    public static final int CMD_VERSION_1_0 = 0x10;
    public static final int CMD_VERSION_1_1 = 0x11;
    public static final int CMD_VERSION_2_0 = 0x20;
    protected MessageHeader mMsgHeader;    //message header with common info
    /**
     * Tracked size of mDataBuffer; setBuffer takes this value from the caller rather than from the
     * array.
     */
    protected int mCapcity;            //DataBuffer's capacity
    protected byte[] mDataBuffer;        //Message with serialized format

    /**
     * The message length starts at 28, the header alone, so the default getBodySize returns 0
     * until something changes it.
     */
    public Message() {
        mMsgHeader = new MessageHeader();

        mMsgHeader.setStartTag(119);
        mMsgHeader.setCmdVersion(CMD_VERSION_1_0);
        int headSize = 28;
        mMsgHeader.setMessageLen(headSize);
        mMsgHeader.setSignPacketType(1);
        mMsgHeader.setSignDeliverType(1);
        mMsgHeader.setSignDealType(3);

        mDataBuffer = null;
        mCapcity = 0;
    }

    public void setCmdVersion(int cmdVersion) {
        mMsgHeader.setCmdVersion(cmdVersion);
    }

    /**
     * Only grows: asking for 40 bytes while 100 are held keeps the 100-byte array, and its old
     * contents stay past the new data.
     */
    protected void createBuffer(int length) {
        if (mCapcity < length) {
            mDataBuffer = new byte[length];
            mCapcity = length;
        }
    }

    public void freeBuffer() {
        mDataBuffer = null;
        mCapcity = 0;
    }

    public boolean hasSkyHeader() {
        return mMsgHeader.hasSkyHeader();
    }

    public boolean isCommonMsg() {
        return mMsgHeader.isCommonMsg();
    }

    public boolean isBroadcastMsg() {
        return mMsgHeader.isBroadcastMsg();
    }

    public void setCommand(int command) {
        mMsgHeader.setCommand(command);
    }

    public MessageHeader getHeader() {
        return mMsgHeader;
    }

    public boolean checkRev() {
        return (mMsgHeader.checkRev());
    }

    public int getCommand() {
        return (mMsgHeader.getCommand());
    }

    /**
     * Arithmetic shift by 20; command 10485781 gives 10, 1053819484 gives 1005, and a negative
     * command stays negative.
     */
    public int getAppClass() {
        return (mMsgHeader.getCommand() >> 20);
    }

    //don't deserialize
    public void setBuffer(byte[] buffer, int capacity) {
        // Takes the caller's array without copying, so later writes by either side show in both.
        freeBuffer();
        mDataBuffer = buffer;
        mCapcity = capacity;
    }

    /**
     * Returns the held array, which can be longer than the message when createBuffer kept an
     * earlier, larger one.
     */
    public byte[] getSerializedData() {
        if (mDataBuffer == null) {
            serialize();        //(the real length) bytes, store from pos: 0
        }
        return (mDataBuffer);
    }

    /**
     * By default the body size comes from the header length, so a base Message keeps whatever body
     * length its header states.
     */
    public int getBodySize() {
        return (mMsgHeader.getMessageLen() - 28);
    }

    //suppose that the data are passed verified by call side
    public void copySerializedData(byte[] buffer, int offset, int length) {
        // Nothing is copied when buffer is null; with length 0 and no buffer held, mDataBuffer
        // stays null.
        createBuffer(length);
        if (mDataBuffer != null && buffer != null) {
            System.arraycopy(buffer, offset, mDataBuffer, 0, length);
            mMsgHeader.setBuffer(mDataBuffer);
        }
    }

    public void serializePackageHeader() {
        if (mDataBuffer != null) {
            mMsgHeader.serialize(mDataBuffer);
        }
    }

    /**
     * With a buffer held this is the array length, which may exceed the header's message length;
     * otherwise it is header plus body size.
     */
    public int getLength() {
        if (mDataBuffer != null) {
            return (mDataBuffer.length);
        }
        else {
            return (getBodySize() + 28);
        }
    }

    public Message clone() {
        Message cln = new Message();
        clone(cln);
        return cln;
    }

    /**
     * Copies mCapcity bytes, the whole held array, so the clone also gets any unused tail.
     */
    protected void clone(Message cln) {
        mMsgHeader.clone(cln.mMsgHeader);
        cln.copySerializedData(mDataBuffer, 0, mCapcity);
    }

    //Note: reset the length field, pay attention to if it conflicts with getBodySize()
    public void serialize() {
        // A 60-byte body sets the header length to 88, and the buffer is grown to at least that
        // before anything is written.
        int bodySize = getBodySize();
        mMsgHeader.setMessageLen(bodySize + 28);

        //create buffer
        createBuffer(mMsgHeader.getMessageLen());

        mMsgHeader.serialize(mDataBuffer);

        // An empty body skips serializeBody, so subclasses are never asked to write zero bytes.
        if (bodySize > 0) {    //fill in the body part
            serializeBody(mDataBuffer, 28, bodySize);
        }
    }

    //deserialize the buffer already held by the message
    public boolean deserialize() {
        // Uses the header's current length, so the header must already describe the held bytes, as
        // after deserializeHeader().
        if (mDataBuffer == null) {
            return false;
        }
        else {
            return deserialize(mDataBuffer, mMsgHeader.getMessageLen());
        }
    }

    public boolean deserializeHeader(byte[] buffer) {
        if (buffer != null) {
            return (mMsgHeader.deserialize(buffer, 0));
        }
        else {
            return false;
        }
    }

    public boolean deserializeHeader() {
        if (mDataBuffer != null) {
            return (mMsgHeader.deserialize(mDataBuffer, 0));
        }
        else {
            return false;
        }
    }

    public boolean deserialize(byte[] buffer, int bufferLength) {
        boolean success = false;

        // Input shorter than the 28-byte header is rejected before any copy.
        if (buffer == null || bufferLength < 28) {
            return false;
        }

        try {
            // A copy of the input is kept in mDataBuffer, but the header and body are parsed from
            // the caller's buffer.
            createBuffer(bufferLength);
            System.arraycopy(buffer, 0, mDataBuffer, 0, bufferLength);

            if (deserializeHeader(buffer)) {
                if (mMsgHeader.getCompressId() > 0) {
                    //compressed body starts at offset 48
                    int bodySize = mMsgHeader.getMessageLen() - 48;
                    // For a message length of 148 and a 148-byte buffer, bodySize is 100 and
                    // passes because 100 is not more than 148 - 48. A length below 48, or a
                    // bufferLength beyond the array, fails.
                    if (bodySize < 0 || bufferLength > buffer.length || bodySize > bufferLength - 48) {
                        return false;
                    }
                    byte[] arr = new byte[bodySize];
                    System.arraycopy(buffer, 48, arr, 0, arr.length);
                    // The inflated bytes start at 0 in a new array, so the body offset is 0 rather
                    // than the uncompressed case's 28.
                    arr = ZipUtil.unZLib(arr);
                    success = deserializeBody(arr, 0, arr.length);
                }
                else {
                    success = deserializeBody(buffer, 28, bufferLength - 28);
                }
            }
        } catch (Exception e) {
            // Any error, including a failed inflate or an out-of-range copy, is printed, and the
            // method returns false.
            e.printStackTrace();
        }

        return success;
    }

    //Users shall override this method
    public boolean serializeBody(byte[] bytes, int offset, int size) {
        return true;
    }

    //users shall override this method
    public boolean deserializeBody(byte[] bytes, int offset, int size) {
        // The base returns false, so deserialize fails for any class that does not override this.
        return false;
    }
}
