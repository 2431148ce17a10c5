/*
 * Int tags 0x01 to 0x08 marking group attributes, from creator and creation time to status and
 * name.
 */
package com.jalravo.im.msgdata;

public class GroupAttributeMark
{
    public static final int CREATUSER_MARK = 0x01;//创建用户标识
    
    public static final int CREATETIME_MARK = 0x02;//创建时间标识
    
    public static final int GROUPTYPE_MARK = 0x03;//组类型标识
    
    public static final int GROUPDESCRIPTION_MARK = 0x04;//组描述信息
    
    public static final int GROUPHEADPOTRAITID_MARK = 0x05;//组头像标识
    
    public static final int GROUPBULLETIN_MARK = 0x06;//组公告信息
    
    public static final int GROUPSTATUS_MARK = 0x07;//组状态
    
    public static final int GROUPNAME_MARK = 0x08;//组名称
    
}
