// Stand-in for the ShareSDK share/sign-in service (entry point). Hands out the local platform
// stand-ins by name; nothing leaves the machine.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public final class ShareSDK {
    private ShareSDK() {}

    /** Nothing to set up locally: no app keys, no network. */
    public static void initSDK(Context context) {}

    /** A fresh platform for one of the five known names, or null for any other name. */
    public static Platform getPlatform(Context context, String name) {
        if (Wechat.NAME.equals(name)) return new Wechat(context);
        if (WechatMoments.NAME.equals(name)) return new WechatMoments(context);
        if (QQ.NAME.equals(name)) return new QQ(context);
        if (QZone.NAME.equals(name)) return new QZone(context);
        if (SinaWeibo.NAME.equals(name)) return new SinaWeibo(context);
        return null;
    }

    /** Usage statistics event: not recorded by the stand-in. */
    public static void logDemoEvent(int event, Platform platform) {}
}
