/*
 * Turns numbers into fixed-length byte arrays and back, with a flag or method choosing byte order;
 * floats and doubles travel as their raw bit patterns.
 */
package com.jalravo.util;

/**
 * Converts between numbers and their byte forms. The wire order is big-endian; the "I" readers
 * take the little-endian form that PacketStream's writeIint writes.
 */
public class NumberConvert {

	public static byte[] toBytes(long value, int len, boolean bigEndian) {
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++) {
			// Byte i takes bits from the most significant end downward, e.g. 0x0102 with len 2
			// gives 0x01 and then 0x02.
			byte b = (byte) (value >> (8 * (len - 1 - i)));
			// Big-endian keeps that order, giving {1,2}; little-endian mirrors it, giving {2,1}.
			bytes[bigEndian ? i : len - 1 - i] = b;
		}
		return bytes;
	}

	private static long toLong(byte[] bytes, int len, boolean bigEndian) {
		long value = 0;
		for (int i = 0; i < len; i++) {
			// The mask stops sign extension, so {0xFF,0xFE} reads as 65534; only the first len
			// bytes are read, and a shorter array throws.
			value = (value << 8) | (bytes[bigEndian ? i : len - 1 - i] & 0xff);
		}
		return value;
	}

	public static short byte2ToJavaShort(byte[] bytes) {
		// The cast keeps the low 16 bits, so {0xFF,0xFE} gives -2 here but 65534 from
		// byte2ToJavaInt.
		return (short) toLong(bytes, 2, true);
	}

	public static int byte2ToJavaInt(byte[] bytes) {
		return (int) toLong(bytes, 2, true);
	}

	public static int byte4ToJavaInt(byte[] bytes) {
		return (int) toLong(bytes, 4, true);
	}

	public static int byte4ToJavaIInt(byte[] bytes) {
		return (int) toLong(bytes, 4, false);
	}

	public static float byte4ToJavaFloat(byte[] bytes) {
		return Float.intBitsToFloat(byte4ToJavaInt(bytes));
	}

	public static long byte8ToJavaLong(byte[] bytes) {
		return toLong(bytes, 8, true);
	}

	public static double byte8ToJavaDouble(byte[] bytes) {
		return Double.longBitsToDouble(byte8ToJavaLong(bytes));
	}

	/** The same big-endian order as byte8ToJavaDouble. */
	public static double byte8ToJavaDoubleB(byte[] bytes) {
		return byte8ToJavaDouble(bytes);
	}

	public static byte[] floatToBytes(float value, boolean bigEndian) {
		return toBytes(Float.floatToIntBits(value), 4, bigEndian);
	}

	public static byte[] doubleToBytes(double value, boolean bigEndian) {
		return toBytes(Double.doubleToLongBits(value), 8, bigEndian);
	}
}
