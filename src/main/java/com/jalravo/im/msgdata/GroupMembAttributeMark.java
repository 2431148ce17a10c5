/*
 * Int tags for group member attributes such as signature, company, department, name and status.
 * The values are not in numeric order, and 0x02 also appears in GroupAttributeMark, so a tag alone
 * does not tell which set it comes from.
 */
package com.jalravo.im.msgdata;

public class GroupMembAttributeMark
{
    public static final int SIGNATURE_MARK = 0x02; //签名标识
    
    public static final int COMPANY_MARK = 0x0E; //企业标识
    
    public static final int DEPARTMENT_MARK = 0x0F; //部门标识
    
    public static final int POSITION_MARK = 0x10; //职务标识
    
    public static final int USERRANK_MARK = 0x18; //用户等级标识
    
    public static final int CRMUSERID_MARK = 0x25; //CRM用户Id标识
    
    public static final int NAME_MARK = 0x26; //用户名称标识
    
    public static final int IMUSERMAILALIAS_MARK = 0x23; //邮件别名标识
    
    public static final int IMUSERID_MARK = 0x22; //用户IMId标识
    
    public static final int USERSTATUS_MARK = 0x27; //用户状态标识
    
    public static final int USERPHONESTATUS_MARK = 0x33; //用户手机状态标识
    
}
