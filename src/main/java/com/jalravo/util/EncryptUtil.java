package com.jalravo.util;

/**
 * Holds the key that the algorithm negotiation hands out. The cipher the server uses is not known
 * from this code, and nothing wires the negotiation, so the bytes pass through unchanged.
 */
public class EncryptUtil {
	private final byte[] mKey;

	public EncryptUtil(byte[] key) throws Exception {
		mKey = key;
	}

	public byte[] encrypt(byte[] buffer) {
		return buffer;
	}

	public byte[] decrypt(byte[] buffer) {
		return buffer;
	}
}
