// Stand-in for the ShareSDK share/sign-in service: the Sina Weibo platform. Behaviour is the
// shared one in cn.sharesdk.framework.Platform; nothing leaves the machine.
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
