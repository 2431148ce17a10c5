// Stand-in for the Baidu map SDK initializer: there is no map service or key check locally, so
// initialize does nothing. Nothing leaves the machine.
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {
    private SDKInitializer() {}

    public static void initialize(Context context) {}
}
