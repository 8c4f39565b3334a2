package com.belravan.android.sdk.data.ink;

import com.belravan.android.sdk.data.primitives.PointData;

import java.util.ArrayList;
import java.util.List;

/**
 * A stroke from the pen: its points, start time, page address and whether it came live.
 */
public class StrokeData {

	private long time;
	private long pageAddress;
	private boolean live;
	/**
	 * Never null. getPoints hands out this list itself, so changes to it change the stroke.
	 */
	private List<PointData> points = new ArrayList<PointData>();

	public void setTime(long time) {
		this.time = time;
	}

	public long getPageAddress() {
		return pageAddress;
	}

	public void setPageAddress(long pageAddress) {
		this.pageAddress = pageAddress;
	}

	/**
	 * @param live true for a stroke from the live stream, false for a stored one
	 */
	public void setLive(boolean live) {
		this.live = live;
	}

	public void addPoint(PointData point) {
		points.add(point);
	}

	public List<PointData> getPoints() {
		return points;
	}

	public int getPointCount() {
		return points.size();
	}

	public PointData getFirstPoint() {
		// Null when the stroke has no points.
		return points.isEmpty() ? null : points.get(0);
	}

	/**
	 * @return true for a stroke from the live stream
	 */
	public boolean isLive() {
		return live;
	}
}
