package com.jalravo.client;

import com.jalravo.util.EncryptUtil;

import java.io.IOException;

import zlib.ZipUtil;

public class ProcessMessage {

    private static ProcessMessage instance = null;
    private byte mKey [] = null;

    public static ProcessMessage getInstance(){
        if(instance == null){
            instance = new ProcessMessage();
        }
        return instance;
    }

    /**
     * 压缩方式标记
     */
    private byte mZipCode = 0;
    private EncryptUtil mEncrypt = null;
    private byte mEncryptCode = 0;


    public ProcessMessage() {

    }

    /**
     * 带有参数的构造函数:设置通讯用的密钥和压缩方式
     * @param key 通信密钥
     * @param zipCode 压缩方式标记
     */
    public ProcessMessage(byte [] key,byte zipCode) throws Exception {
        mKey = key;
        mEncrypt = new EncryptUtil(key);
        mZipCode = zipCode;
    }

    /**
     * 设置加密所需的密钥
     * @param key  密钥
     */
    public void setEncryptKey(byte []key){
        if (mKey != key){
            try {
                mEncrypt = new EncryptUtil(key);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /**
     * 设置流压缩标记
     * @param zipCode 标记
     */
    public void setZipCode(byte zipCode){
        this.mZipCode = zipCode;
    }

    /**
     * 设置流加密标记
     * @param code 加密所采用的算法标记
     */
    public void setEncryptCode(byte code){
        this.mEncryptCode = code;
    }

    /**
     * 获取流压缩算法标记
     * @return byte 流压缩算法标记
     */
    public byte getZipCode(){
        return this.mZipCode;
    }

    /**
     * 获取流加密算法标记
     * @return byte 加密算法标记
     */

    public byte getEncryptCode(){
        return this.mEncryptCode;
    }

    /**
     * 使用ZipUtil 类库中接口 对数据进行解压缩
     * @param buffer 将要进行解压的源数据buffer
     * @return 经过解压后的数据buffer
     * @exception IOException
     */
    public byte[] implZipOperation(byte []buffer)throws IOException {
        return ZipUtil.unZLib(buffer);
    }

    /**
     *  使用EncryptUtil 对数据进行加密,未设置密钥时原样返回
     * @param buffer 将要进行加密的源数据buffer
     * @return 经过加密后的数据buffer
     * @exception Exception
     */
    public  byte[] implEncryptOperation(byte []buffer) throws Exception {
    	return mEncrypt != null ? mEncrypt.encrypt(buffer) : buffer;
    }

    /**
     * 使用EncryptUtil 对数据进行解密,未设置密钥时原样返回
     * @param buffer 将要进行解密的源数据buffer
     * @return 经过解密后的数据buffer
     * @exception Exception
     */
     public byte[] implDecryptOperation(byte []buffer) throws Exception {
    	return mEncrypt != null ? mEncrypt.decrypt(buffer) : buffer;
    }
}
