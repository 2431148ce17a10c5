/*
 * Holds a login reply whose result carries a session id, user details, IM credentials, server
 * nodes, server time and a push mode. The nested classes are static, so each can be built without
 * an outer instance.
 */
package com.jalravo.loginmode;

public class LoginResponse extends Response {

    public String type;
    public LoginResult results;

    public static class LoginResult {
        public String sessionID;
        public UserInfo userInfo;
        public String IMUserAccount;
        public String IMPassword;
        public ServerNode[] serverNodes;
        public long serverTime;
        public int pushMessageMode;
    }

    public static class UserInfo {
        public int userID;
        public int userType;
        public String userName;
        public String userPhone;
        public String eid;
        public String eDomainId;
        public int pDomainId;
    }

    public static class ServerNode {
        public String name;
        public String host;
        public int port;
    }
}
