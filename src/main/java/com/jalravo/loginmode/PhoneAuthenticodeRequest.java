package com.jalravo.loginmode;

/** Asks for a verification code for a phone number. */
public class PhoneAuthenticodeRequest {
    public Params params = new Params();

    public static class Params {
        public String phoneNumber;
        public int smsFlag;
    }
}
