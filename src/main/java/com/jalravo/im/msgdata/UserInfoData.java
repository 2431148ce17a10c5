package com.jalravo.im.msgdata;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * One IM user's profile. The fields are public and named by their order, as UserInfoSerializeUtil
 * fills them by property id.
 */
public class UserInfoData
{
	public int aa_aImUserId;
	public int aa_aaLoginId;
	public short aa_bPropId;
	public String aa_iMPassword;
	public String ab_signature;
	public short ac_headPotraitId;
	public byte[] ad_headPortrait;
	public int ae_sex;
	public int af_age;
	public String ag_country;
	public String ah_province;
	public String ai_education;
	public String aj_scholl;
	public String ak_profession;
	public String al_interest;
	public String am_companyId;
	public String an_company;
	public String ao_department;
	public String ap_position;
	public String aq_telephone;
	public String ar_msn;
	public String as_workRegion;
	public String at_workProvince;
	public byte au_userLevel;
	public String av_userType;
	public String aw_mobile;
	public byte ax_userRank;
	public String ay_lastLogInTime;
	public String az_lastLogOutTime;
	public String ba_registDate;
	public String bb_lastUpdateTime;
	public int bc_iMUserInfoRevisionId;
	public int bd_iMFriendGroupRevisionId;
	public int be_iMContactGroupRevisionId;
	public int bf_iMUserBlackRevisionId;
	public int bg_iMGroupRevisionId;
	public String bh_iMUserId;
	public String bi_iMUserMailAlias;
	public byte bj_inUse;
	public String bk_cRMUserId;
	public String bl_name;
	public byte bm_userStatus;
	public String bn_companyType;
	public String bo_userIDCard;
	public String bp_iMAccount;
	public String bq_personId;
	public String br_iMUserMail;
	public String bs_iMUserPrtclVer;
	public String bt_iMUserHeadPotrit;
	public String bx_pinyinOfName;
	public String by_firstPinYinOfName;
	public byte ca_imUserPhoneStatus;
	
	public int getUserId()
	{
		return aa_aImUserId;
	}
	
	public String getName()
	{
		return bl_name;
	}
	
	public String getMailAlias()
	{
		return bi_iMUserMailAlias;
	}
	
	/**
	 * The portrait mark (property 46), compared with the mark stored beside a cached photo.
	 */
	public String getPotraitData()
	{
		return bt_iMUserHeadPotrit;
	}
	
	public String getCompanyInfo()
	{
		return an_company;
	}
	
	/**
	 * The card text after its version field: split, user id, then name, mail alias, portrait mark
	 * and company, each Base64 of UTF-8 or empty when null, each after a split. The same layout
	 * as the card built in ReqUserOperation.reqSendIMUserInfo.
	 */
	public String serialize(String split) throws UnsupportedEncodingException
	{
		return split + aa_aImUserId
				+ split + encode(bl_name)
				+ split + encode(bi_iMUserMailAlias)
				+ split + encode(bt_iMUserHeadPotrit)
				+ split + encode(an_company);
	}
	
	private static String encode(String value) throws UnsupportedEncodingException
	{
		return value == null ? ""
				: new String(Base64.encode(value.getBytes("UTF-8"), Base64.DEFAULT));
	}
}
