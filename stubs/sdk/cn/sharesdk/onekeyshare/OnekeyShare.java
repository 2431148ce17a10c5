// Stand-in for the ShareSDK one-key share panel. There is no panel: show() picks the first
// platform not hidden, in the order Wechat, WechatMoments, SinaWeibo, QQ, QZone, lets the
// customize callback fill the content, and shares it through Platform.share (completion goes to
// the listener the callback set). All of this runs posted to the main looper, as a tap on the
// panel would. Nothing leaves the machine.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {
    private static final String[] ORDER = {
            Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME, QQ.NAME, QZone.NAME };

    private final Set<String> hidden = new HashSet<String>();
    private ShareContentCustomizeCallback customizeCallback;

    /** SSO versus web authorization makes no difference locally. */
    public void disableSSOWhenAuthorize() {}

    /** There is no edit page to skip. */
    public void setSilent(boolean silent) {}

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void addHiddenPlatform(String platformName) {
        hidden.add(platformName);
    }

    public void show(final Context context) {
        String chosen = null;
        for (String name : ORDER) {
            if (!hidden.contains(name)) {
                chosen = name;
                break;
            }
        }
        if (chosen == null) return;
        final String name = chosen;
        final ShareContentCustomizeCallback callback = customizeCallback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Platform platform = ShareSDK.getPlatform(context, name);
                Platform.ShareParams params = new Platform.ShareParams();
                if (callback != null) {
                    callback.onShare(platform, params);
                }
                platform.share(params);
            }
        });
    }
}
