package com.jalravo.loginmode;

/** Logs in with a phone number and the verification code sent to it. */
public class LoginRequest {
    public Params params = new Params();

    public static class Params {
        public String phoneNumber;
        public String verifyCodeMD5;
    }
}
