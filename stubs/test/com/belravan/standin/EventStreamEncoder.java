package com.belravan.standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Part of the pen stand-in: writes its event stream in the format that EventStoreNative parses
 * (described there).
 */
public class EventStreamEncoder {

	/**
	 * A stroke frame; points are given as x, y, time offset from the stroke's time.
	 */
	public static byte[] stroke(long time, int... points) {
		ByteBuffer record = record(0x10, time, points.length * 2);
		for (int value : points) {
			record.putShort((short) value);
		}
		return frame(record);
	}

	/**
	 * An event frame of a StorageEventType code with its args.
	 */
	public static byte[] event(int type, long time, byte[] args) {
		return frame(record(type, time, args.length).put(args));
	}

	/**
	 * The 8 little-endian bytes of a page address or marker code.
	 */
	public static byte[] longBytes(long value) {
		return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array();
	}

	public static byte[] join(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}

	private static ByteBuffer record(int type, long time, int size) {
		return ByteBuffer.allocate(9 + size).order(ByteOrder.LITTLE_ENDIAN).put((byte) type).putLong(time);
	}

	private static byte[] frame(ByteBuffer record) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00);
		for (byte b : record.array()) {
			if (b == 0x00 || b == 0x01 || b == 0x7F) {
				out.write(0x7F);
			}
			out.write(b);
		}
		out.write(0x01);
		return out.toByteArray();
	}
}
