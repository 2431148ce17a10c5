/*
 * Builds a login authentication request. The constructor or setters fill the login name, password
 * digest, modes and machine details, and serializeBody writes them after the header in one fixed
 * order. getBodySize must agree with that order and those fields, because Message.serialize sizes
 * the buffer from it before it calls serializeBody. clone lets the base class copy the header and
 * any serialized bytes, then copies every field through the setters.
 */
package com.jalravo.message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class LoginAuthentRequest extends SkyMessage {
    /**
     * Written as the first body byte; it stays -1 unless setObjectExist changes it.
     */
    private byte mObjectExist = -1;//默认给-1
    private String mLoginName;
    private String mPasswordMD5;
    private int mLoginMode;
    private int mISPType;
    private String mTerminalType;
    private String mVersion;
    private String mDiskID;
    private String mDiskSN;
    private String mCpuID;
    private String mComputerName;
    private String mOSUserName;
    private String mOtherInfo;


    public LoginAuthentRequest() {
    }

    /**
     * The disk, CPU, computer name, OS user and other-info fields stay null here and must be set
     * separately.
     */
    public LoginAuthentRequest(String loginName, String passwordMD5, int loginMode, int ispType, String terminalType, String version) {
        mLoginName = loginName;
        mPasswordMD5 = passwordMD5;
        mLoginMode = loginMode;
        mISPType = ispType;
        mTerminalType = terminalType;
        mVersion = version;
    }

    /**
     * Runs the base setup first, then sets the deal type and command, so these values win over any
     * the base call sets.
     */
    public void doMakeRequest() {
        super.doMakeRequest();
        getHeader().setSignDealType(3);
        setCommand(1053819484);
    }

    /**
     * When the source has never been serialized, super.clone copies zero bytes and the clone also
     * starts with no buffer. A new field must be copied here too, or clones lose it.
     */
    public Message clone() {
        LoginAuthentRequest cln = new LoginAuthentRequest();
        super.clone(cln);
        cln.setObjectExist(mObjectExist);
        cln.setLoginName(mLoginName);
        cln.setPasswordMD5(mPasswordMD5);
        cln.setLoginMode(mLoginMode);
        cln.setISPType(mISPType);
        cln.setTerminalType(mTerminalType);
        cln.setVersion(mVersion);
        cln.setDiskID(mDiskID);
        cln.setDiskSN(mDiskSN);
        cln.setCpuID(mCpuID);
        cln.setComputerName(mComputerName);
        cln.setOsUserName(mOSUserName);
        cln.setOtherInfo(mOtherInfo);
        return cln;
    }

    /**
     * Wraps the caller's array at offset and size, so the bytes land straight in the message
     * buffer after the 28-byte header. An IOException makes the result false, and the finally
     * block closes the stream on both paths.
     */
    public boolean serializeBody(byte[] bytes, int offset, int size) {
        PacketStream ps = new PacketStream(bytes, offset, size, true);
        try {
            // This write order is the body layout; adding, removing or reordering a field needs
            // the same change in getBodySize.
            ps.writeByte(mObjectExist);
            ps.writeString(mLoginName);
            ps.writeString(mPasswordMD5);
            // The short cast keeps only the low 16 bits, so a mode of 65537 is sent as 1 and 40000
            // as -25536.
            ps.writeInt((short) mLoginMode);
            ps.writeInt((short) mISPType);
            ps.writeString(mTerminalType);
            ps.writeString(mVersion);
            ps.writeString(mDiskID);
            ps.writeString(mDiskSN);
            ps.writeString(mCpuID);
            ps.writeString(mComputerName);
            ps.writeString(mOSUserName);
            ps.writeString(mOtherInfo);
            ps.writeFinish();
        } catch (IOException e) {
            return false;
        } finally {
            ps.close();
        }
        return true;
    }

    /**
     * Counts the UTF-8 byte length of each string, not its char count, so a login name of two
     * Chinese characters adds 6 bytes; a null string adds nothing.
     */
    public int getBodySize() {
        //fixed part of 29 bytes, plus the UTF-8 length of each string
        int dataSize = 29;
        // UTF-8 is a charset every Java platform must support, so the empty catch below is not
        // reached in practice.
        try {
            if (mLoginName != null) {
                dataSize += mLoginName.getBytes("UTF-8").length;
            }

            if (mPasswordMD5 != null) {
                dataSize += mPasswordMD5.getBytes("UTF-8").length;
            }

            if (mTerminalType != null) {
                dataSize += mTerminalType.getBytes("UTF-8").length;
            }

            if (mVersion != null) {
                dataSize += mVersion.getBytes("UTF-8").length;
            }

            if (mDiskID != null) {
                dataSize += mDiskID.getBytes("UTF-8").length;
            }

            if (mDiskSN != null) {
                dataSize += mDiskSN.getBytes("UTF-8").length;
            }

            if (mCpuID != null) {
                dataSize += mCpuID.getBytes("UTF-8").length;
            }

            if (mComputerName != null) {
                dataSize += mComputerName.getBytes("UTF-8").length;
            }

            if (mOSUserName != null) {
                dataSize += mOSUserName.getBytes("UTF-8").length;
            }

            if (mOtherInfo != null) {
                dataSize += mOtherInfo.getBytes("UTF-8").length;
            }
        } catch (UnsupportedEncodingException e) {
        }

        return dataSize;
    }

    public String getLoginName() {
        return mLoginName;
    }

    public void setLoginName(String loginName) {
        mLoginName = loginName;
    }

    public String getPasswordMD5() {
        return mPasswordMD5;
    }

    public void setPasswordMD5(String passwordMD5) {
        mPasswordMD5 = passwordMD5;
    }

    public int getLoginMode() {
        return mLoginMode;
    }

    public void setLoginMode(int loginMode) {
        mLoginMode = loginMode;
    }

    public int getISPType() {
        return mISPType;
    }

    public void setISPType(int ISPType) {
        mISPType = ISPType;
    }

    public String getTerminalType() {
        return mTerminalType;
    }

    public void setTerminalType(String terminalType) {
        mTerminalType = terminalType;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public String getDiskID() {
        return mDiskID;
    }

    public void setDiskID(String diskID) {
        mDiskID = diskID;
    }

    public String getDiskSN() {
        return mDiskSN;
    }

    public void setDiskSN(String diskSN) {
        mDiskSN = diskSN;
    }

    public String getCpuID() {
        return mCpuID;
    }

    public void setCpuID(String cpuID) {
        mCpuID = cpuID;
    }

    public String getComputerName() {
        return mComputerName;
    }

    public void setComputerName(String computerName) {
        mComputerName = computerName;
    }

    public String getOsUserName() {
        return mOSUserName;
    }

    public void setOsUserName(String osUserName) {
        mOSUserName = osUserName;
    }

    public String getOtherInfo() {
        return mOtherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        mOtherInfo = otherInfo;
    }

    public byte getObjectExist() {
        return mObjectExist;
    }

    public void setObjectExist(byte objectExist) {
        mObjectExist = objectExist;
    }
}
