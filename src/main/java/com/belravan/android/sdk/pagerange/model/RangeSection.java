package com.belravan.android.sdk.pagerange.model;

import java.util.List;

/**
 * A row of a page range table: its key (an LSF id or a visible web code), its sub-key (the page),
 * its span of page addresses (the end exclusive), its type and its page ranges.
 * A section of type 1 holds its whole span.
 */
public class RangeSection {
	private String key;
	private String subKey;
	private long startAddress;
	private long endAddress;
	private int type;
	private List<PageRange> ranges;

	public String getKey() {
		return key;
	}

	public String getSubKey() {
		return subKey;
	}

	public long getStartAddress() {
		return startAddress;
	}

	public long getEndAddress() {
		return endAddress;
	}

	public int getType() {
		return type;
	}

	public List<PageRange> getRanges() {
		return ranges;
	}
}
