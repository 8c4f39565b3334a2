package com.belravan.android.sdk.afd.model;

import java.io.Serializable;

/**
 * Define for a range of page span.
 */
public class PageRange implements Serializable {
	
	/**
	 * The copy number for this page span range. 
	 */
	private int copyIndex;
	
	/**
	 * Start page address in this page span range.
	 */
	private long start;
	
	/**
	 * End page address in this page span range.
	 */
	private long end;
	
	/**
	 * Count of page number in this page span range.
	 */
	private int count;
	
	public int getCopyIndex() {
		return copyIndex;
	}
	public void setCopyIndex(int copyIndex) {
		this.copyIndex = copyIndex;
	}
	public long getStartAddress() {
		return start;
	}
	public void setStart(long start) {
		this.start = start;
	}
	public long getEndAddress() {
		return end;
	}
	public void setEnd(long end) {
		this.end = end;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("CopyRec [copyIndex=");
		builder.append(copyIndex);
		builder.append(", start=");
		builder.append(start);
		builder.append(", end=");
		builder.append(end);
		builder.append(", count=");
		builder.append(count);
		builder.append("]");
		return builder.toString();
	}
}
