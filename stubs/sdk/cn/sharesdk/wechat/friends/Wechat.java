// Stand-in for the ShareSDK share/sign-in service: the WeChat chat platform. Behaviour is the
// shared one in cn.sharesdk.framework.Platform; nothing leaves the machine.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
