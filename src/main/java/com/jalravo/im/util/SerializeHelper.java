package com.jalravo.im.util;

import com.jalravo.message.PacketStream;

import java.io.IOException;

/**
 * Writers shared by the IM request bodies: the 16-byte IM header, counted int and byte lists and
 * null-safe strings. The response side skips the same 16 bytes.
 */
public class SerializeHelper {

	private static final int IM_HEADER_SIZE = 16;

	/**
	 * Start mark 0xFA, the version as a short, then zeros up to 16 bytes (ImLoginRequest writes
	 * the same header by hand for version 6).
	 */
	public static void serializeIMHeader(PacketStream stream, short version) throws IOException {
		stream.writeByte((byte) 0xFA);
		stream.writeShort(version);
		stream.write(new byte[IM_HEADER_SIZE - 3]);
	}

	/**
	 * A short count, then each int. A null list is written as count 0.
	 */
	public static void serializeIntBuffer(int[] values, PacketStream stream) throws IOException {
		if (values == null) {
			stream.writeShort((short) 0);
			return;
		}
		stream.writeShort((short) values.length);
		for (int value : values) {
			stream.writeInt(value);
		}
	}

	/**
	 * An int count, then the bytes, as UserInfoSerializeUtil.unSerializePropIdList reads them. A
	 * null list is written as count 0.
	 */
	public static void serializeByteBuffer(byte[] values, PacketStream stream) throws IOException {
		if (values == null) {
			stream.writeInt(0);
			return;
		}
		stream.writeInt(values.length);
		stream.write(values);
	}

	/**
	 * A short length and the UTF-8 bytes; null is written as an empty string.
	 */
	public static void serializeString(String value, PacketStream stream) throws IOException {
		stream.writeString(value == null ? "" : value);
	}
}
