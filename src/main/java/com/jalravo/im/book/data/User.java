package com.jalravo.im.book.data;

/**
 * A user's public profile from 1005/609 (Gson fills the fields by name): nick name and face
 * picture URL.
 */
public class User
{
    private String nickName;
    private String faceURL;

    public String getNickName()
    {
        return nickName;
    }

    public String getFaceURL()
    {
        return faceURL;
    }
}
