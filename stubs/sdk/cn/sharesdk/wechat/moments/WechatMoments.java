// Stand-in for the ShareSDK share/sign-in service: the WeChat Moments (timeline) platform.
// Behaviour is the shared one in cn.sharesdk.framework.Platform; nothing leaves the machine.
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    public WechatMoments(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
