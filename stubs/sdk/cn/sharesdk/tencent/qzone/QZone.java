// Stand-in for the ShareSDK share/sign-in service: the QZone platform. Behaviour is the
// shared one in cn.sharesdk.framework.Platform; nothing leaves the machine.
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";

    public QZone(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
