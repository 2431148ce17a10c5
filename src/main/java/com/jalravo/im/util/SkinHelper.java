package com.jalravo.im.util;

import com.jalravo.im.response.ReponseAnonyUserObject;

/**
 * Process-wide IM state: the logged-in IM user id (0 until known), the package that holds the
 * drawables looked up by name, and the anonymous users pushed so far.
 */
public class SkinHelper {
	public static int myselfUserId = 0;
	public static String packetName = "com.welvevex.bookshare";
	public static ReponseAnonyUserObject anonyUserInfoEntity = null;
}
