/*
 * Carries a user id and an image length, both kept as strings.
 */
package com.jalravo.loginmode;

public class ImageRequest {
    public String uid;

    //图片长度
    public String imgLen;

}
