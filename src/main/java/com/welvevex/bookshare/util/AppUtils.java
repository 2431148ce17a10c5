/*
 * Returns the versionName of the app's own installed package, or null when the package manager
 * cannot find that package.
 */
package com.welvevex.bookshare.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** The app's own package information. */
public class AppUtils {

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
