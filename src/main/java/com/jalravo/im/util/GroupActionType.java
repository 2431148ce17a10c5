/*
 * Byte codes for group membership and moderation actions, 1 through 9, with 0 left unassigned. The
 * values match GroupOperationType one for one, so an edit to either set has to be repeated in the
 * other to keep them equal.
 */
package com.jalravo.im.util;

public class GroupActionType {
	/**加入*/
	public final static byte TYPE_JOIN = 1;
	/**请出本群*/
	public final static byte TYPE_BOWOUT = 2;
	/**解散本群*/
	public final static byte TYPE_DISMISS = 3;
	/**踢人*/
	public final static byte TYPE_KICK = 4;
	/**指定副群主*/
	public final static byte TYPE_DESIGNATE = 5;
	/**取消副群主*/
	public final static byte TYPE_CANCEL = 6;
	/**推荐新成员*/
	public final static byte TYPE_RECOMMEND = 7;
	/**禁言*/
	public final static byte TYPE_BANSPEAK = 8;
	/**解除禁言*/
	public final static byte TYPE_UNBANSPEAK = 9;
}
