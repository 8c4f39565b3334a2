package com.belravan.android.sdk.bleconnectivity;

import com.belravan.android.sdk.data.ink.StrokeData;

/**
 * Receives what EventStoreNative parses from the pen's event stream.
 */
public interface EventStoreListener {

	/**
	 * A stroke with its points, times and page address.
	 */
	void onStroke(StrokeData stroke);

	/**
	 * An event of a StorageEventType code, with its args as the stream holds them.
	 */
	void onEvent(int eventType, byte[] args, long timestamp, long pageAddress, int x, int y);
}
