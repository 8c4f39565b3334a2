package com.belravan.android.sdk.bleconnectivity;

/**
 * Feeds the transport the pen's licence echo, as the pen sends it: chunks of [index][bytes], the last
 * one with the high bit set. Tests that need an open pen begin behind the licence check this way.
 */
public class LicenceEcho {
	public static void echo(BleTransport transport, byte[] token) {
		int chunks = Math.max(1, (token.length + 18) / 19);
		for (int i = 0; i < chunks; i++) {
			int from = i * 19;
			byte[] chunk = new byte[Math.min(19, token.length - from) + 1];
			chunk[0] = (byte) (i == chunks - 1 ? 0x80 | i : i);
			System.arraycopy(token, from, chunk, 1, chunk.length - 1);
			BleTransport.dispatchFragment(transport, chunk);
		}
	}
}
