// Stand-in for the ShareSDK share/sign-in service: the QQ platform. Behaviour is the
// shared one in cn.sharesdk.framework.Platform; nothing leaves the machine.
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
