package com.belravan.android.sdk.app;

/**
 * The header row of a section in the pen details list.
 */
public class HeaderItem {

	private final String title;

	public HeaderItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
