/*
 * Holds the logged-in user's account id, IM id, IM name and password, plus the contact and group
 * lists from the last login query. Both ids are cached in fields and backed by
 * SharedPreferencesData. Their getters reload from preferences while the field is 0, and their
 * setters write back only positive values. requestFriendsInfo sends a status request and a login
 * query whose callback subscribes to each returned group and replaces the cached lists.
 */
package com.jalravo.im.base;

import android.util.Log;

import com.jalravo.im.msgdata.FriendData;
import com.jalravo.im.msgdata.GroupInfoData;
import com.jalravo.im.msgdata.UserInfoData;
import com.jalravo.im.request.IMRequestManager;
import com.jalravo.im.response.ResponseLoginQuery;
import com.jalravo.im.util.SharedPreferencesData;
import com.jalravo.listener.ISkyDataListenerEx;
import com.jalravo.message.RFCCallerInfo;
import com.jalravo.message.SkyCallbackData;

import java.util.HashMap;
import java.util.List;

public class UserManager{
	
	private static final UserManager instance = new UserManager();
		
	private int userId;
	private int imUserId;
	private String imPasswd;
	private String imName;
	// 对应的联系人
	private HashMap<Integer, UserInfoData> userInfoTable;
	// 对应的联系人列表
	private FriendData[] friendList;
	// 内存中可用的群列表
	private List<GroupInfoData> groupList;

	public FriendData[] getFriendList() {
		return friendList;
	}

	public List<GroupInfoData> getmGroupList() {
		return groupList;
	}

	public HashMap<Integer, UserInfoData> getmUserInfoTable() {
		return userInfoTable;
	}

	public static UserManager Instance(){
		return instance;
	}

	private UserManager() {
	}

	/**
	 * A field value of 0 means the id is not loaded, so each call reloads it from preferences
	 * until a non-zero value is found.
	 */
	public int getUserId() {
		if(userId == 0) {
			userId = SharedPreferencesData.getInt(SharedPreferencesData.USRID);
		}
		return userId;
	}

	/**
	 * Saving goes through saveUserId, which skips values of 0 or less. So setUserId(0) clears the
	 * field but leaves the stored id, and the next getUserId reads it back.
	 */
	public void setUserId(int userId) {
		this.userId = userId;
		saveUserId();
	}

	public int getImUserId() {
		if(imUserId == 0){
			imUserId = SharedPreferencesData.getInt(SharedPreferencesData.IMUSERID);
		}
		return imUserId;
	}

	public void setImUserId(int imUserId) {
		Log.d("SkyMessage",  "setImUserId " + imUserId);
		this.imUserId = imUserId;
		saveImId();
	}
	
	/**
	 * Zeroes both memory and preferences. This is the only place here that resets a stored id,
	 * since the setters never write 0.
	 */
	public void cleanIds(){
		imUserId = 0;
		userId = 0;
		SharedPreferencesData.setInt(SharedPreferencesData.IMUSERID, 0);
		SharedPreferencesData.setInt(SharedPreferencesData.USRID, 0);
	}

	public String getImPasswd() {
		return imPasswd;
	}

	public void setImPasswd(String imPasswd) {
		this.imPasswd = imPasswd;
	}

	public void saveUserId(){
		if(userId > 0)
		SharedPreferencesData.setInt(SharedPreferencesData.USRID, userId);
	}
	
	public void saveImId(){
		if(imUserId > 0)
		 SharedPreferencesData.setInt(SharedPreferencesData.IMUSERID, imUserId);
	}

	/**
	 * Reads the imUserId field directly, so the lazy load in getImUserId does not run here.
	 */
	public void requestFriendsInfo(){

		// property ids requested with the login query
		byte[] propList = new byte[] { 38, 39, 43, 46, 35, 51, 23, 14 };
		IMRequestManager.getInstance().reqUserStatus(imUserId, (byte)1,new RFCCallerInfo(), null);
		IMRequestManager.getInstance()
				.reqLoginQuery(imUserId, 0, propList, (byte) -1, (byte) 0,
						new RFCCallerInfo(), new LoginInfoCallback());
	}
	
	private class LoginInfoCallback implements ISkyDataListenerEx{

		@Override
		public void OnSkyCallback(SkyCallbackData data) {
			// Groups are subscribed before the caches are swapped. All three caches are then
			// replaced with the response's objects, so a missing group list sets groupList to
			// null.
			if(data != null && data.getData() != null && data.getData().size() > 0 ) {
				ResponseLoginQuery loginQuery = (ResponseLoginQuery) data.getData().get(0);

				if(loginQuery.getGroupList() != null){
					List<GroupInfoData> datas = loginQuery.getGroupList();
					for(GroupInfoData item: datas){
						//群聊
						MessageSubscribeManager.Instance().subcribeGroupChat(
								item.getGroupId());
					}
				}
				friendList = loginQuery.getFriendList();
				groupList = loginQuery.getGroupList();
				userInfoTable = loginQuery.getUserInfoMap();
			}
		}

		/**
		 * An error leaves all cached lists as they were.
		 */
		@Override
		public void OnSkyError(int errCode, int sqType) {
		}

	}

	public String getImName() {
		return imName;
	}

	public void setImName(String imName) {
		this.imName = imName;
	}
	
	
}
