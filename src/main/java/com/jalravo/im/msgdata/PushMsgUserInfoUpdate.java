/*
 * Parses a JSON push about changed user profiles. It reads a command id, an action and a userInfos
 * array, and each array entry fills an inner UpdateUserInfo with uid, IM id, name, phone number
 * and photo update time. JSON errors are printed and keep whatever was filled so far. Only the
 * action has a getter here.
 */
package com.jalravo.im.msgdata;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PushMsgUserInfoUpdate
{
    private int  mCommandId;
    private int  mAction;
    private int []mIMIdSet;  // 更新的用户IMId
    private UpdateUserInfo [] mUpdateUserInfo;
    
    public int getAction() {
        return mAction;
    }
    
    /**
     * Not static, so each instance belongs to an enclosing PushMsgUserInfoUpdate, as in parseJson,
     * which creates them through the implicit outer reference.
     */
    public class UpdateUserInfo
    {
        public UpdateUserInfo()
        {
            
        }
        public UpdateUserInfo(long userId, String userName, String phoneNumber,
            String photoUpdateTime)
        {
            super();
            mUserId = userId;
            mUserName = userName;
            mPhoneNumber = phoneNumber;
            mPhotoUpdateTime = photoUpdateTime;
        }
        public long mUserId;  //由服务器分配成uid
        public int  mIMId;
        public String mUserName;
        public String mPhoneNumber;
        public String mPhotoUpdateTime;
    }
    
    public void parseJson(String jsonValue)
    {
        JSONTokener jsonParser = new JSONTokener(jsonValue);
        JSONObject result;
        try
        {
            // A top-level value that is not an object, such as an array, makes this cast throw
            // ClassCastException, which the JSONException handler does not catch.
            result = (JSONObject)jsonParser.nextValue();
            if(result != null)
            {
                mCommandId = result.getInt("appCommand");
                mAction    = result.getInt("action");
                JSONArray arrayUserInfo = result.getJSONArray("userInfos");
                if(arrayUserInfo != null)
                {
                    // The array is sized first and filled in order. If the second of three entries
                    // lacks "imid", entry 0 is complete, entry 1 has only its uid, and entry 2
                    // stays null.
                    mUpdateUserInfo = new UpdateUserInfo[arrayUserInfo.length()];
                    for(int iterator = 0; iterator < mUpdateUserInfo.length; iterator++)
                    {
                        mUpdateUserInfo[iterator] = new UpdateUserInfo();
                            JSONObject jsonObject  = arrayUserInfo.getJSONObject(iterator);
                            mUpdateUserInfo[iterator].mUserId = jsonObject.getLong("uid");
                            mUpdateUserInfo[iterator].mIMId = jsonObject.getInt("imid");
                            mUpdateUserInfo[iterator].mUserName = jsonObject.getString("name");
                            mUpdateUserInfo[iterator].mPhoneNumber = jsonObject.getString("phoneNumber");
                            mUpdateUserInfo[iterator].mPhotoUpdateTime = jsonObject.getString("photoUpdateTime");
                    }
                }
                
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
