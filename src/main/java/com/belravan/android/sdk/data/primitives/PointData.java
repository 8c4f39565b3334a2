package com.belravan.android.sdk.data.primitives;

/**
 * One point of a stroke: its position on the page and its time.
 */
public class PointData {

	public int x;
	public int y;
	private long timestamp;

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Same as {@link #getTimestamp()}.
	 */
	public long getTime() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
