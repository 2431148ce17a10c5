// Stand-in for the ShareSDK share/sign-in service: one share/sign-in platform (WeChat, QQ, ...).
// share() reports onComplete(platform, ACTION_SHARE, <what was shared>) and showUser() signs in a
// local user and reports onComplete(platform, ACTION_USER_INFOR, <user info>), both posted to
// the main looper. Nothing leaves the machine.
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;

    private final Context context;
    private PlatformActionListener listener;

    public Platform(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** SSO versus web authorization makes no difference locally. */
    public void SSOSetting(boolean disable) {}

    public PlatformDb getDb() {
        return new PlatformDb(context, getName());
    }

    /** True once a user id is stored for this platform. */
    public boolean isValid() {
        String id = getDb().getUserId();
        return id != null && id.length() > 0;
    }

    /** Reports completion with a copy of the shared fields (plus "platform"). */
    public void share(ShareParams params) {
        HashMap<String, Object> res = new HashMap<String, Object>(params.fields);
        res.put("platform", getName());
        complete(ACTION_SHARE, res);
    }

    /**
     * Requests the user's info; account null means the signed-in user. A platform without a
     * stored user id gets a new local one ("<name>_<16 hex>"), stored before the callback so
     * getDb().getUserId() returns it there. res holds "userId", "nickname" and "platform".
     */
    public void showUser(String account) {
        PlatformDb db = getDb();
        String userId = account != null ? account : db.getUserId();
        if (userId == null || userId.length() == 0) {
            userId = getName().toLowerCase() + "_"
                    + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        }
        if (account == null) {
            db.putUserId(userId);
        }
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("userId", userId);
        res.put("nickname", getName() + " user");
        res.put("platform", getName());
        complete(ACTION_USER_INFOR, res);
    }

    private void complete(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onComplete(Platform.this, action, res);
            }
        });
    }

    /** What to share; each setter records one field under its name. */
    public static class ShareParams {
        final HashMap<String, Object> fields = new HashMap<String, Object>();

        public void setShareType(int shareType) { fields.put("shareType", shareType); }

        public void setTitle(String title) { fields.put("title", title); }

        public void setText(String text) { fields.put("text", text); }

        public void setUrl(String url) { fields.put("url", url); }

        public void setTitleUrl(String titleUrl) { fields.put("titleUrl", titleUrl); }

        public void setImagePath(String imagePath) { fields.put("imagePath", imagePath); }

        public void setImageData(Bitmap imageData) { fields.put("imageData", imageData); }
    }
}
