/*
 * Holds the same nine byte codes as GroupActionType, 1 to 9, and repeats each value in its doc
 * comment. When a value changes, its doc number has to change with it or the two will disagree.
 */
package com.jalravo.im.util;

public class GroupOperationType {
	/**加入 1*/
	public final static byte TYPE_JOIN = 1;
	/**请出本群  2*/
	public final static byte TYPE_BOWOUT = 2;
	/**解散本群  3*/
	public final static byte TYPE_DISMISS = 3;
	/**踢人  4*/
	public final static byte TYPE_KICK = 4; 
	/**指定副群主   5*/
	public final static byte TYPE_DESIGNATE = 5;
	/**取消副群主  6*/
	public final static byte TYPE_CANCEL = 6;
	/**推荐新成员  7*/
	public final static byte TYPE_RECOMMEND = 7;
	/**禁言   8*/
	public final static byte TYPE_BANSPEAK = 8;
	/**解除禁言   9*/
	public final static byte TYPE_UNBANSPEAK = 9;
}
