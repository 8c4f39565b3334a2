package com.belravan.android.sdk.data.ink;

import com.belravan.android.sdk.data.primitives.PointData;
import com.belravan.android.sdk.data.primitives.TimeRangeData;

import java.util.HashSet;
import java.util.Set;

/**
 * A page of ink: its address, its book and its strokes.
 */
public class PageData {

	private long pageAddress;
	private long bookId;
	private Set<StrokeData> strokes = new HashSet<StrokeData>();

	public PageData(long pageAddress) {
		this.pageAddress = pageAddress;
	}

	/**
	 * The page address.
	 */
	public long getPageId() {
		return pageAddress;
	}

	/**
	 * The book of the page: the pen's events don't carry it, so it stays 0.
	 */
	public long getBookId() {
		return bookId;
	}

	public Set<StrokeData> getStrokes() {
		return strokes;
	}

	/**
	 * Time range of the points of the page's strokes, or null while it holds none.
	 */
	public TimeRangeData getTimeRange() {
		long start = Long.MAX_VALUE;
		long end = Long.MIN_VALUE;
		for (StrokeData stroke : strokes) {
			for (PointData point : stroke.getPoints()) {
				start = Math.min(start, point.getTimestamp());
				end = Math.max(end, point.getTimestamp());
			}
		}
		return start > end ? null : new TimeRangeData(start, end);
	}
}
