// Stand-in for the ShareSDK one-key share panel: the hook that fills in the share content for
// the platform picked on the panel. Nothing leaves the machine.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
