package com.jalravo.im.msgdata;

/**
 * A row of the "userphoto" table (database.DBManager). DBManager maps the fields by name order,
 * so a_imUserId is the key column; the class needs its no-argument constructor.
 */
public class UserPhotoInfo
{
	private int a_imUserId;
	private byte[] b_userPhoto;
	private String c_photoNumber;
	
	public UserPhotoInfo()
	{
	}
	
	public UserPhotoInfo(int userId, byte[] photo, String photoMark)
	{
		a_imUserId = userId;
		b_userPhoto = photo;
		c_photoNumber = photoMark;
	}
	
	public byte[] getUserPhoto()
	{
		return b_userPhoto;
	}
	
	/**
	 * The portrait mark the photo was downloaded for.
	 */
	public String getPhotoNumber()
	{
		return c_photoNumber;
	}
}
