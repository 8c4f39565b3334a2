package com.belravan.android.sdk.afd.model;

import android.graphics.Rect;

/**
 * The background image of a page, the page size in Anoto units and the crop region of the page, if any.
 */
public class PageBackground {
	private final byte[] imageData;
	private final int pageWidth;
	private final int pageHeight;
	private final Rect regionRect;

	public PageBackground(byte[] imageData, int pageWidth, int pageHeight, Rect regionRect) {
		this.imageData = imageData;
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		this.regionRect = regionRect;
	}

	public byte[] getImageData() {
		return imageData;
	}

	public int getPageWidth() {
		return pageWidth;
	}

	public int getPageHeight() {
		return pageHeight;
	}

	public Rect getRegionRect() {
		return regionRect;
	}
}
