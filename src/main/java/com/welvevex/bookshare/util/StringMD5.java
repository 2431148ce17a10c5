/*
 * Returns the 32-character lowercase hex MD5 digest of a string's UTF-8 bytes.
 */
package com.welvevex.bookshare.util;

import java.security.MessageDigest;

/** The lowercase hex MD5 of a string's UTF-8 bytes. */
public class StringMD5 {

	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x writes each signed byte as its unsigned value in two hex digits, so 0x0a
				// gives "0a" and -1 gives "ff".
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// A missing algorithm or encoding, or a null text, surfaces here as an unchecked
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
