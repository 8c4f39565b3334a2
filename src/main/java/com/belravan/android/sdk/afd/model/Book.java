/*
 * Holds one AFD's book as a serializable bean: its identity, copy count, low and high page
 * addresses and the page range of each copy. Addresses are stored as longs, and the String setters
 * parse a page id into the same field.
 */
package com.belravan.android.sdk.afd.model;

import com.belravan.android.sdk.pagerange.PageIdUtils;

import java.io.Serializable;
import java.util.List;

public class Book implements Serializable {
	private String				guid;
	private String				version;
	private String				title;
	private int					copies;
	private long 				lowPageAddress;
	private long				highPageAddress;
	private int					pagesPerCopy;
	/**
	 * Holds PageRange items, one per copy in AfdHandler.readBook, in copy order; null until
	 * setRanges is called.
	 */
	private List				ranges;
	private List 				templates;
	
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getCopies() {
		return copies;
	}
	public void setCopies(int copies) {
		this.copies = copies;
	}	
	public long getLowPageAddress(){
		return lowPageAddress;
	}
	/**
	 * The text goes through PageIdUtils.parsePageId; the long overload below stores the address as
	 * given.
	 */
	public void setLowPageAddress(String lowPageAddress){
		this.lowPageAddress = PageIdUtils.parsePageId(lowPageAddress);
	}
	public void setLowPageAddress(long lowPageAddress){
		this.lowPageAddress = lowPageAddress;
	}
	public long getHighPageAddress(){
		return highPageAddress;
	}
	public void setHighPageAddress(String highPageAddress){
		this.highPageAddress = PageIdUtils.parsePageId(highPageAddress);
	}
	public void setHighPageAddress(long highPageAddress){
		this.highPageAddress = highPageAddress;
	}
	/**
	 * Returns the stored list itself, so changes made through it change this book.
	 */
	public List getRegions() {
		return ranges;
	}
	public void setRanges(List ranges) {
		this.ranges = ranges;
	}
	public int getPagesPerCopy() {
		return pagesPerCopy;
	}
	public void setPagesPerCopy(int pagesPerCopy) {
		this.pagesPerCopy = pagesPerCopy;
	}
	/**
	 * Returns the number of pattern pages in all copies.
	 */
	public int getPageCount() {
		// With 3 copies of 40 pages each, this returns 120; it is 0 until both setCopies and
		// setPagesPerCopy have been called.
		return copies * pagesPerCopy;
	}
	
	/**
	 * Shows ranges and templates only as counts, and only when the list is set and not empty.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AfdRec [guid=");
		builder.append(guid);
		builder.append(", version=");
		builder.append(version);
		builder.append(", title=");
		builder.append(title);
		builder.append(", copies=");
		builder.append(copies);
		builder.append(", lowPageAddress=");
		builder.append(lowPageAddress);
		builder.append(", highPageAddress=");
		builder.append(highPageAddress);
		builder.append(", numberOfPagesInEachCopy=");
		builder.append(pagesPerCopy);
		if (null != ranges && ranges.size() > 0) {
			builder.append(", ranges=");
			builder.append(ranges.size());
		}
		if (null != templates && templates.size() > 0) {
			builder.append(", templates=");
			builder.append(templates.size());
		}
		builder.append("]");
		return builder.toString();
	}
}
