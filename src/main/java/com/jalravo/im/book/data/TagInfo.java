/*
 * Holds the label list returned by TagInfoRequest, each Tag an id with a name.
 */
package com.jalravo.im.book.data;

public class TagInfo
{
    public Tag[] labellist;

    public static class Tag
    {
       public int labelid;
       public String labelname;
    }
}
