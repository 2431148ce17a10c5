/*
 * Turns parallel arrays of short codes and strings into a PacketStream byte buffer, and reads such
 * a buffer back into a map from code to string array. The layout is a short entry count, then for
 * each entry a short code, a short value count and the values. implAssemble always writes a value
 * count of 1, while implDeassemble accepts any count and reads a short length before each string.
 */
package com.jalravo.im.util;

import com.jalravo.message.PacketStream;
import com.jalravo.message.PacketStreamException;

import java.io.IOException;
import java.util.HashMap;

public class AssembleNotificationData {
    
    private String[] mInfoNotification ;
    private short[] mInfoCode;
    
    public AssembleNotificationData() {
        super();
    }
    public AssembleNotificationData(short[] mInfoCode, String[] mInfoNotification) {
        super();
        this.mInfoCode = mInfoCode;
        this.mInfoNotification=mInfoNotification;
    }

    public byte[] getAssembleParcel(){
        return implAssemble(mInfoCode,mInfoNotification);
    }
    
    
    public byte[]  implAssemble (short[] infoCode ,String[] infoNotification ){
        byte[] returnInfo = null;
        if (infoCode==null || infoNotification==null) {
            return returnInfo;
        }
        PacketStream put = new PacketStream();
        try {
            // The count is cast to short, so more than 32767 codes would be written as a wrong
            // count; infoNotification must have at least as many entries as infoCode, or the loop
            // throws ArrayIndexOutOfBoundsException.
            put.writeShort((short)infoCode.length);
            for (int i = 0; i < infoCode.length; i++) {
                put.writeShort(infoCode[i]);
                put.writeShort((short)1);
                put.writeString(infoNotification[i]);
            }
            // On IOException this line is skipped and the method returns null.
            returnInfo = put.getByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return returnInfo;
    }
    
    public HashMap<Integer,String[]> implDeassemble (byte[] infoData){
        HashMap<Integer,String[]> returnInfo = null;
        if (infoData==null) {
            return returnInfo;
        }
        PacketStream put = new PacketStream(infoData,0,infoData.length,false);
        returnInfo = new HashMap<Integer,String[]>();
        try {
            // A zero or negative count leaves the loop unrun and returns an empty map.
            int infoCount = put.readShort();
            for (int i = 0; i < infoCount; i++) {
                int infoCode = put.readShort();
                int vlueSize = put.readShort();
                String[] strValue = new String[vlueSize];
                for (int j = 0; j < vlueSize; j++) {
                    int strLenth = put.readShort();
                    String valueStr = put.readString(strLenth);
                    strValue[j] = valueStr;
                }
                // A repeated code replaces the earlier entry in the map; on a read error the map
                // keeps the entries read so far.
                returnInfo.put(infoCode,strValue);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PacketStreamException e) {
            e.printStackTrace();
        }
        return returnInfo;
    }
}
