/*
 * Integer codes that tell one-to-one chat (1) from group chat (2).
 */
package com.jalravo.im.util;

public class ChatMsgType {
    
    //单聊
    public static final int SIGNALCHAT_TYPE = 1;
    //群聊
    public static final int GROUPCHAT_TYPE = 2;
}
