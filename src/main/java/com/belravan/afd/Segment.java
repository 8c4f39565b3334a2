package com.belravan.afd;

/**
 * A pattern segment: its id (the first field of its page addresses), its size and its pages per book.
 */
final class Segment {
	int id;
	int size;
	int count;

	Segment(int id, int size, int count) {
		this.id = id;
		this.size = size;
		this.count = count;
	}

	/**
	 * Creates a segment from the segment settings of an AFD's main.info.
	 */
	Segment(int id, int pageWidth, int pageHeight, int pagesPerBook) {
		this(id, pageWidth, pagesPerBook);
	}
}
