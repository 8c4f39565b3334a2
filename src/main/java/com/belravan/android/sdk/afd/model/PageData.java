package com.belravan.android.sdk.afd.model;

import java.util.HashMap;

/**
 * The paper background of a page as a map: "pageAddress", "anotoWidth", "anotoHeight",
 * "crop", "filename" and "data", the keys that PaperBackground reads.
 */
public class PageData {
	private final HashMap map;

	public PageData(HashMap map) {
		this.map = map;
	}

	public HashMap getMap() {
		return map;
	}
}
