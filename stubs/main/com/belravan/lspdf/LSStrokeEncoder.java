/*
 * Stand-in for the maker's native stroke encoder (libLSPdf, com.belravan.lspdf), which can't be had.
 * Only encodeStroke, which the app calls to probe that the encoder links, written in plain Java.
 */
package com.belravan.lspdf;

import java.nio.ByteBuffer;

public class LSStrokeEncoder {

	/**
	 * Encodes a stroke's points: the start time and the point count, then for each point its time,
	 * x and y.
	 *
	 * @return the encoded stroke
	 */
	public static byte[] encodeStroke(long[] times, int[] xs, int[] ys, long startTime) {
		int count = Math.min(times.length, Math.min(xs.length, ys.length));
		ByteBuffer buffer = ByteBuffer.allocate(12 + count * 16);
		buffer.putLong(startTime);
		buffer.putInt(count);
		for (int i = 0; i < count; i++) {
			buffer.putLong(times[i]);
			buffer.putInt(xs[i]);
			buffer.putInt(ys[i]);
		}
		return buffer.array();
	}
}
