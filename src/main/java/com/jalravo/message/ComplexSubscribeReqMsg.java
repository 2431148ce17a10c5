/*
 * Sends a request whose body is whatever bytes a caller has written into the stream from
 * getComplexSubscribeStream. The stream's length sets the body size, and serializeBody copies its
 * bytes after the header.
 */
package com.jalravo.message;

public class ComplexSubscribeReqMsg extends SkyMessage {
    public PacketStream getComplexSubscribeStream() {
        return complexSubscribeStream;
    }

    private PacketStream complexSubscribeStream;

    public ComplexSubscribeReqMsg() {
        complexSubscribeStream = new PacketStream();
    }

    public int getBodySize() {
        return complexSubscribeStream.getLength();
    }

    /**
     * Copies the stream's whole byte array, not size bytes. An empty stream gives false, and a
     * copy error is printed and gives false.
     */
    public boolean serializeBody(byte[] bytes, int offset, int size) {
        if (size <= 0) {
            return false;
        }
        try {
            byte[] tempBytes = complexSubscribeStream.getByte();
            System.arraycopy(tempBytes, 0, bytes, offset, tempBytes.length);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void doMakeRequest() {
        super.doMakeRequest();
        // Set after the base call, so this command replaces any the base sets.
        setCommand(10485781);
    }

}
