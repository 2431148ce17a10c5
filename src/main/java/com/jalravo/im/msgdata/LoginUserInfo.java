/*
 * Plain holder for a login name, password and account-kind flag.
 */
package com.jalravo.im.msgdata;

public class LoginUserInfo
{
    public boolean mIsWindCount;// 是否是易联账号
    public String mUserName;
    public String mUserPassword;
}
