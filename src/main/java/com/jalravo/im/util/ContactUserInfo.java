/*
 * Holds one contact's names, pinyin, phone, email, icon and invite status; the icon Bitmap is
 * transient.
 */
package com.jalravo.im.util;

import android.graphics.Bitmap;

public class ContactUserInfo {
    public String firstPinyin;
    public String pinyinName;
    public String userName;
    public String userPhone;
    public transient Bitmap userIcon;
    public int invitedStatus;
    public String email="";
}
