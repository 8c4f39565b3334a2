/*
 * Supplies shared stroke logic on top of a few abstract accessors: subclasses provide the
 * coordinate list, page address and live flag, and this class derives start position, start time,
 * a time range and content bounds from that list. Ordering compares the derived time ranges, so
 * each comparison calls getTimeRange on both strokes. toString prints the derived values followed
 * by every coordinate.
 */
package com.belravan.android.sdkservice.lsdatastore.data;

import android.graphics.Point;
import android.graphics.Rect;

import com.belravan.android.sdkservice.lsdatastore.customtypes.Coordinate;
import com.belravan.android.sdkservice.lsdatastore.customtypes.TimeRange;

import java.util.Iterator;
import java.util.List;

public abstract class Stroke implements Comparable {
	/**
	 * Returned by getStartX, getStartY and getStartTime when there is no first coordinate;
	 * getStartTime widens it to a long.
	 */
	private static final int INVALID = Integer.MIN_VALUE; 
	
	public abstract long getPageAddress();
	public abstract boolean isLive();
	public abstract void addCoordinate(Coordinate newCoordinate);
	public abstract List getCoordinates();
	public abstract byte[] getEncodedStroke();
	public abstract Stroke copy(Stroke s);
	
	public Stroke() {
	}

	public Stroke( byte[] input_data ) {
		throw new RuntimeException( "Stroke() must be implemented in subclass" ); 
	}
	
	public boolean isEmpty() {
		List coords = getCoordinates(); 
		
		if ((coords == null) || coords.isEmpty()) {
			return true; 
		}
		
		return false; 
	}

	public long getStartTime() {
		long startTime = INVALID; 
		
		if (getFirstCoordinate() != null) {
			startTime = getFirstCoordinate().getTime(); 
		}
		
		return startTime; 
	}
	
	public int size() {
		return getCoordinates().size(); 
	}
	
	public int getStartX() {
		int startX = INVALID; 
		
		if (!getCoordinates().isEmpty()) {
			startX = getFirstCoordinate().getPoint().x; 
		}

		return startX; 
	}
	
	public int getStartY() {
		int startY = INVALID; 
		
		if (!getCoordinates().isEmpty()) {
			startY = getFirstCoordinate().getPoint().y; 
		}

		return startY; 
	}
	
	public Coordinate getFirstCoordinate() {
		Coordinate first = null; 
		List coords = getCoordinates(); 
		
		if (!coords.isEmpty()) {
			first = (Coordinate) coords.get(0); 
		}
		
		return first; 
	}

	public Coordinate getLastCoordinate() {
		Coordinate last = null;
		List coords = getCoordinates();

		if (!coords.isEmpty()) {
			last = (Coordinate) coords.get(coords.size() - 1);
		}

		return last;
	}

	public TimeRange getTimeRange() {
		TimeRange	   range = null; 
		List		   coords = getCoordinates(); 

		if ((coords == null) || coords.isEmpty()) {
			return range; 
		}
		
		// look for the last coordinate with a valid time
		Coordinate	   curCoord = null; 
		Coordinate	   lastCoordWithTime = null; 
		int				index = 0; 
		int				lastCoordWithTimeIndex = 0; 
		
		for (Iterator i = coords.iterator(); i.hasNext(); ) {
			curCoord = (Coordinate) i.next(); 

			// coordinates without a time keep the last timed one
			if (curCoord.getTime() > 0) {
				lastCoordWithTime = curCoord; 
				lastCoordWithTimeIndex = index; 
			}
			
			index++; 
		}
		
		long 	timeDelta;
		long 	endTime; 

		// estimate the end time
		if (lastCoordWithTime != null)
		{
			// Example: times 100, 0, 120, 0, 0, 0, 0 give last timed index 2 and four points after
			// it, so delta is 52, plus 4/3 = 1, end 173, and the range is (100, 73). If no time is
			// positive, null is returned.
			int pointsRemaining = coords.size() - 1 - lastCoordWithTimeIndex; 
			
			timeDelta = 13 * pointsRemaining; 
		
			// add a millisecond to the time for every three points
			endTime = (lastCoordWithTime.getTime() + 
										timeDelta + 
									  	(pointsRemaining / 3)); 

			// Start is taken from the first coordinate even when its own time is 0; if it exceeds
			// the estimated end, no range is made and null is returned.
			long startTime = ((Coordinate) coords.get(0)).getTime();  

			if (startTime <= endTime)
			{
				range = new TimeRange(startTime , endTime - startTime);
			}
		}

		return range;
	}

	public Rect getContentBounds() {
		int minX = Integer.MAX_VALUE; 
		int minY = Integer.MAX_VALUE; 
		int maxX = -1; 
		int maxY = -1; 
		Rect bounds; 
		List coords = getCoordinates(); 
		
		if ((coords == null) || coords.isEmpty()) {
			return new Rect(); 
		}
		
		for (Iterator i = coords.iterator(); i.hasNext(); ) {
			Coordinate coord = (Coordinate) i.next(); 
			Point p = coord.getPoint(); 
			
			// Points with a zero x or y are left out; if every point is left out, maxX stays -1
			// and an empty Rect is returned. Example: (5,9), (0,4), (12,3) give left 5, top 3,
			// right 12, bottom 9.
			if ((p.x == 0) || (p.y == 0)) {
				continue; 
			}
			
			maxX = Math.max(maxX , p.x);
			minX = Math.min(minX , p.x);
			maxY = Math.max(maxY , p.y); 
			minY = Math.min(minY, p.y); 
		}

		if (maxX < 0) {
			return new Rect(); 
		}

		bounds = new Rect(); 
		bounds.set(minX, minY, maxX, maxY); 

		return bounds; 
	}
	
	public int compareTo(Stroke o) {
		TimeRange thisTR = getTimeRange(); 
		TimeRange thatTR = o.getTimeRange(); 
		
		// strokes without a time range sort first
		if ((thisTR == null) || (thatTR == null)) {
			// Boolean.compare orders false before true, so a stroke without a range sorts before
			// one with a range, and two strokes without ranges compare equal.
			return Boolean.compare(thisTR != null, thatTR != null); 
		}
		
		return thisTR.compareTo(thatTR);  
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(); 
		
		sb.append("Stroke{");
			sb.append("pageAddress=").append(getPageAddress()); 
			sb.append(", startX=").append(getStartX()); 
			sb.append(", startY=").append(getStartY()); 
			sb.append(", isLive=").append(isLive()); 
			sb.append(", timeRange=").append(getTimeRange()); 
			sb.append(", coordinates="); 
			
			for (Iterator i = getCoordinates().iterator(); i.hasNext(); ) {
				Coordinate coordinate = (Coordinate) i.next(); 
				
				sb.append(coordinate.x).append(", "); 
				sb.append(coordinate.y).append(", "); 
				sb.append(coordinate.getPressure()).append(", "); 
				sb.append(coordinate.getTime()).append(", "); 
			}
		
		String  stroke = sb.toString(); 
		// Cutting at the last comma drops the trailing ", " after the last coordinate; with no
		// coordinates that comma is the one before coordinates=, so the output ends after the time
		// range.
		int		i = stroke.lastIndexOf(","); 
		
		stroke = stroke.substring(0, i); 
		
		return stroke; 
 	}

	public int compareTo(Object stroke)
	{
		return compareTo((Stroke)stroke);
	}

}
