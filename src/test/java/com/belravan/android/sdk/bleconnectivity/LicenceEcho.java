package com.belravan.android.sdk.bleconnectivity;

import com.belravan.standin.StandInPen;

/**
 * Feeds the transport the pen's licence echo, as the pen sends it: chunks of [index][bytes], the last
 * one with the high bit set. Tests that need an open pen begin behind the licence check this way.
 */
public class LicenceEcho {
	public static void echo(BleTransport transport, byte[] token) {
		for (byte[] chunk : StandInPen.chunks(token)) {
			// Chunks are dispatched in order; the echo completes only with the last one.
			BleTransport.dispatchFragment(transport, chunk);
		}
	}
}
