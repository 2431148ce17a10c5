// Stand-in for the Mob tools UI handler used with the ShareSDK share/sign-in service: delivers a
// message to a Handler.Callback on the main thread (queued on the main looper). Nothing leaves
// the machine.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class UIHandler {
    private UIHandler() {}

    public static boolean sendMessage(Message msg, Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
    }

    public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(what);
    }
}
