/*
 * Orders users, groups and contacts by their stored pinyin text, ignoring case. Any other type
 * counts as having no pinyin.
 */
package com.jalravo.im.util;

import com.jalravo.im.msgdata.GroupInfoData;
import com.jalravo.im.msgdata.UserInfoData;

import java.util.Comparator;

public class PinyinComparator implements Comparator<Object> {

	public int compare(Object o1, Object o2) {
		String str1 = "";
		String str2 = "";
		if (o1 instanceof UserInfoData) {
			str1 = ((UserInfoData) o1).bx_pinyinOfName;
		} else if (o1 instanceof GroupInfoData) {
			str1 = ((GroupInfoData) o1).p_pingyinOfGroupName;
		} else if (o1 instanceof ContactUserInfo) {
			str1 = ((ContactUserInfo) o1).pinyinName;
		}

		if (o2 instanceof UserInfoData) {
			str2 = ((UserInfoData) o2).bx_pinyinOfName;
		} else if (o2 instanceof GroupInfoData) {
			str2 = ((GroupInfoData) o2).p_pingyinOfGroupName;
		} else if (o2 instanceof ContactUserInfo) {
			str2 = ((ContactUserInfo) o2).pinyinName;
		}

		// Null or empty pinyin sorts before any real pinyin, and two such values compare as equal.
		if ((str1 != null && !str1.equals("")) && (str2 == null || str2.equals("")))
			return 1;
		if ((str1 == null || str1.equals("")) && (str2 != null && !str2.equals("")))
			return -1;
		if ((str1 == null || str1.equals("")) && (str2 == null || str2.equals("")))
			return 0;

		// 不区分大小写比较
		str1 = str1.toLowerCase();
		str2 = str2.toLowerCase();

		return str1.compareTo(str2);
	}

}
