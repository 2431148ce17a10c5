package com.selmetix.login;

import com.jalravo.loginmode.LoginResponse;

/**
 * Reply of the code login (LoginRequest). It is the messaging client's LoginResponse, whose
 * session id and IM account the socket login and the IM start read; Result and UserInfo name its
 * parts here.
 */
public class LoginData extends LoginResponse {

    public static class Result extends LoginResponse.LoginResult {

        public static class UserInfo extends LoginResponse.UserInfo {
        }
    }
}
