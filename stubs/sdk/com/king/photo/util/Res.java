// Stand-in for the com.king.photo album module: resource ids looked up by name in the app's
// package. init(Context) must run first (MainActivity does it).
package com.king.photo.util;

import android.content.Context;

public final class Res {
    private static Context context;

    private Res() {}

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** The dimen resource id for name, or 0 when there is none. */
    public static int getDimenID(String name) {
        if (context == null) {
            throw new IllegalStateException("Res.init(Context) has not been called");
        }
        return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
    }
}
