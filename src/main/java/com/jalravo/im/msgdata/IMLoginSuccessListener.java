/*
 * Login result callbacks: success, or failure with an int code.
 */
package com.jalravo.im.msgdata;

public interface IMLoginSuccessListener {
	public void iwindLoginSuccess();
	
	public void imLoginFaild(int code);
}
