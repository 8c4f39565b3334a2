package com.belravan.android.sdk.data.primitives;

/**
 * Start and end time of a piece of ink.
 */
public class TimeRangeData {

	private long start;
	private long end;

	public TimeRangeData(long start, long end) {
		this.start = start;
		this.end = end;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}
}
