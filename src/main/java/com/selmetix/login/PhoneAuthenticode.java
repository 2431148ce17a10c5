package com.selmetix.login;

import com.jalravo.loginmode.PhoneAuthenticodeResponse;

/**
 * Reply of a verification-code request (PhoneAuthenticodeRequest): the messaging client's
 * PhoneAuthenticodeResponse, with results.verifyCode.
 */
public class PhoneAuthenticode extends PhoneAuthenticodeResponse {
}
