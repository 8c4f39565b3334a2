package com.belravan.android.sdk.pagerange.model;

/**
 * A range of page addresses within a RangeSection; both ends are inclusive.
 */
public class PageRange extends com.belravan.android.sdk.afd.model.PageRange {

	public long getStart() {
		return getStartAddress();
	}

	public long getEnd() {
		return getEndAddress();
	}
}
