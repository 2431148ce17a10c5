// Stand-in for the ShareSDK share/sign-in service: a platform's stored authorization. The user id
// lives in the SharedPreferences file "sharesdk_standin" under the key "<platform name>.userId"
// (tests may seed or read it there). Nothing leaves the machine.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {
    static final String PREFS = "sharesdk_standin";

    private final SharedPreferences prefs;
    private final String key;

    PlatformDb(Context context, String platformName) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.key = platformName + ".userId";
    }

    /** The signed-in platform user id, or null before any user-info request succeeded. */
    public String getUserId() {
        return prefs.getString(key, null);
    }

    void putUserId(String userId) {
        prefs.edit().putString(key, userId).commit();
    }
}
