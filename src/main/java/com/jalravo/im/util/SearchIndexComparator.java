/*
 * Sorts search results by how early keyString occurs inside their text fields, ignoring matches at
 * the very start. compare scores each object with getKeyMinIndex, and a smaller score sorts first.
 * keyString must be set before sorting, because String.indexOf(null) throws NullPointerException.
 */
package com.jalravo.im.util;

import com.jalravo.im.msgdata.CompanyFellowChat;
import com.jalravo.im.msgdata.GroupInfoData;
import com.jalravo.im.msgdata.UserInfoData;

import java.util.Comparator;

public class SearchIndexComparator implements Comparator<Object> {

	/**
	 * Overwritten on every compare call; these fields hold only the scores from the most recent
	 * comparison.
	 */
	private int firstIndex = Integer.MAX_VALUE;
	private int secondIndex = Integer.MAX_VALUE;
	public String keyString;

	public int compare(Object object1, Object object2) {
		firstIndex = getKeyMinIndex(object1);
		secondIndex = getKeyMinIndex(object2);
		
		// Each score lies between 1 and 100, so this subtraction cannot overflow.
		return firstIndex - secondIndex;
	}

	/**
	 * 获取当前联系人的关键字最小下标
	 */
	public int getKeyMinIndex(Object object) {
		// Acts as the score cap. A result of 100 means no match at an index from 1 to 99, for
		// example because the key is missing, appears only at index 0, or the object is an
		// unlisted type.
		int keyIndex = 100;
		int tempIndex = -1;
		if (object instanceof UserInfoData) {
			UserInfoData ui = (UserInfoData) object;

			// 用户名
			if (ui.bl_name != null) {
				tempIndex = ui.bl_name.indexOf(keyString);
				// Only positions above 0 count. With keyString "li", the name "zhangli" scores 5,
				// but "lisi" matches at 0 and stays at 100.
				if (tempIndex > 0 && tempIndex < keyIndex) { // 非首字母出现
					keyIndex = tempIndex;
				}
			}
			// 拼音名简写
			if (ui.by_firstPinYinOfName != null) {
				tempIndex = ui.by_firstPinYinOfName.indexOf(keyString);
				if (tempIndex > 0 && tempIndex < keyIndex) { // 非首字母出现
					keyIndex = tempIndex;
				}
			}
			
			// 邮箱
			if (ui.bi_iMUserMailAlias != null) {
				tempIndex = ui.bi_iMUserMailAlias.indexOf(keyString);
				if (tempIndex > 0 && tempIndex < keyIndex) { // 非首字母出现
					keyIndex = tempIndex;
				}
			}
			
			// 公司
			if (ui.an_company != null) {
				tempIndex = ui.an_company.indexOf(keyString);
				if (tempIndex > 0 && tempIndex < keyIndex) { // 非首字母出现
					keyIndex = tempIndex;
				}
			}
		} else if (object instanceof GroupInfoData) {
			GroupInfoData gi = (GroupInfoData) object;
			// 群名
			if (gi.d_groupName != null) {
				tempIndex = gi.d_groupName.indexOf(keyString);
				if (tempIndex > 0 && tempIndex < keyIndex) { // 非首字母出现
					keyIndex = tempIndex;
				}
			}
			// 拼音名简写
			if (gi.q_firstPinYinOfGroupName != null) {
				tempIndex = gi.q_firstPinYinOfGroupName.indexOf(keyString);
				if (tempIndex > 0 && tempIndex < keyIndex) { // 非首字母出现
					keyIndex = tempIndex;
				}
			}
			// 群号
			if (gi.c_groupId != 0) {
				tempIndex = String.valueOf(gi.c_groupId).indexOf(keyString);
				if (tempIndex > 0 && tempIndex < keyIndex) { // 非首字母出现
					keyIndex = tempIndex;
				}
			}
		} else if (object instanceof ContactUserInfo) {
			ContactUserInfo ui = (ContactUserInfo) object;

			// 用户名
			if (ui.userName != null) {
				tempIndex = ui.userName.indexOf(keyString);
				if (tempIndex > 0 && tempIndex < keyIndex) { // 非首字母出现
					keyIndex = tempIndex;
				}
			}
			// 拼音名简写
			if (ui.firstPinyin != null) {
				tempIndex = ui.firstPinyin.indexOf(keyString);
				if (tempIndex > 0 && tempIndex < keyIndex) { // 非首字母出现
					keyIndex = tempIndex;
				}
			}
		} else if (object instanceof CompanyFellowChat) {
			CompanyFellowChat ui = (CompanyFellowChat) object;

			// 用户名
			if (ui.getName() != null) {
				tempIndex = ui.getName().indexOf(keyString);
				if (tempIndex > 0 && tempIndex < keyIndex) { // 非首字母出现
					keyIndex = tempIndex;
				}
			}
			// 拼音名简写
			if (ui.getNamePinyin() != null) {
				tempIndex = ui.getNamePinyin().indexOf(keyString);
				if (tempIndex > 0 && tempIndex < keyIndex) { // 非首字母出现
					keyIndex = tempIndex;
				}
			}
		}
		// Returns the lowest qualifying index found across all fields checked for the object's
		// type.
		return keyIndex;
	}
}
