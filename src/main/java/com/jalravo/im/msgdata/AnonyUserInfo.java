/*
 * Plain mutable holder for one user's profile: id, name, company, signature, memo and an extra
 * info string. It is filled either through the five-argument constructor or field by field with
 * setters.
 */
package com.jalravo.im.msgdata;

public class AnonyUserInfo
{
	private int mUserId;
	private String mName;
	private String mCompany;
	private String mSignature;
	private String mUserMemo;
	private String mOtherInfo;

	public AnonyUserInfo()
	{
		
	}
	
	/**
	 * Sets every field except mOtherInfo, which stays null until setOtherInfo is called; the
	 * no-argument constructor leaves every string null and the id 0.
	 */
	public AnonyUserInfo(int userId, String name, String company,
			String signature, String userMemo)
	{
		super();
		this.mUserId = userId;
		this.mName = name;
		this.mCompany = company;
		this.mSignature = signature;
		this.mUserMemo = userMemo;
	}
	
	public int getUserId() {
		return mUserId;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getCompany() {
		return mCompany;
	}
	
	public String getSignature() {
		return mSignature;
	}
		
	public String getUserMemo() {
		return mUserMemo;
	}
	
	public String getOtherInfo() {
		return mOtherInfo;
	}

	public void setUserId(int userId) {
		this.mUserId = userId;
	}

	public void setName(String name) {
		this.mName = name;
	}
	
	public void setCompany(String company) {
		this.mCompany = company;
	}
	
	public void setSignature(String signature) {
		this.mSignature = signature;
	}
	
	public void setUserMemo(String userMemo) {
		this.mUserMemo = userMemo;
	}
	
	public void setOtherInfo(String otherInfo) {
		this.mOtherInfo = otherInfo;
	}
}
