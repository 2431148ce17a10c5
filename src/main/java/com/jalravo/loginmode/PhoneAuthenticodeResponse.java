/*
 * Holds a phone code reply. Results is an inner, non-static class, so creating one needs an
 * enclosing instance.
 */
package com.jalravo.loginmode;

public class PhoneAuthenticodeResponse extends Response {

    public Results results;

    public class Results {
        public String isRegistered;
        public int uid;
        //验证码
        public String verifyCode;
        //返回码
        public String code;

    }
}
