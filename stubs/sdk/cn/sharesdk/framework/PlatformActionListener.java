// Stand-in for the ShareSDK share/sign-in service: the callback a platform reports an action's
// outcome to (on the main thread). Nothing leaves the machine.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
