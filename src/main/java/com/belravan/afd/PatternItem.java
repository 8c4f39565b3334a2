package com.belravan.afd;

/**
 * An item of main.pattern: the first page address of a run of pattern copies, and how many copies it holds.
 */
final class PatternItem {
	final long startPa;
	int copies;

	PatternItem(long startPa, int copies) {
		this.startPa = startPa;
		this.copies = copies;
	}

	/**
	 * Compares the first page address of this item with the given page address.
	 */
	int comparePage(long pa) {
		return Long.compare(startPa, pa);
	}

	/**
	 * Returns the number of pattern pages from the first page of this item to the given page address.
	 */
	long offsetOf(long pa) {
		return ((pa >> 12) - (startPa >> 12)) * pagesPerBook() + PageAddress.extractLowField(pa) - PageAddress.extractLowField(startPa);
	}

	/**
	 * Returns the page address the given number of pattern pages after the first page of this item.
	 */
	long addressAt(long offset) {
		long page = PageAddress.extractLowField(startPa) + offset;
		return ((startPa >> 12) + page / pagesPerBook()) << 12 | page % pagesPerBook();
	}

	/**
	 * Returns the pages per book of this item's segment; all of the page field if the segment is unknown.
	 */
	private int pagesPerBook() {
		Segment segment = PageAddress.findSegment(startPa);
		return segment != null ? segment.count : 0x1000;
	}
}
