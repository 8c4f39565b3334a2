/*
 * Base for events that carry the page they belong to, set after construction through setArchive.
 */
package com.belravan.android.sdk.event;

import com.belravan.android.sdk.data.ink.PageData;

/**
 * Composes Event object with Page object.
 */
public abstract class ArchiveLinkedEvent extends Event{

	private PageData archive;

	public PageData getArchive()
	{
		return this.archive;
	}
	public void setArchive(PageData archive)
	{
		this.archive = archive;
	}
}
