package com.belravan.afd;

import java.util.Collection;

/**
 * Represents a Paper Template that is associated with a page of the document.  
 * PageTemplate defines the size of a Paper Template and whether it is "locked" 
 * or "unlocked".
 */
public final class PageTemplate {

	/**
	 * getIndex and toString look this template up in owner.pages, so owner must not be null.
	 */
	protected AfdDocument owner;
	private PagesView pagesView;
	private SectionsView sectionsView;
	int width;
	int height;
	String path;
	boolean patterned;
	String areasName;
	boolean hidden;
	String gfxName;
	
	/**
	 * Creates a new PageTemplate object for the given document.
	 * @param owner the document for which this PageTemplate is created.
	 */
	public PageTemplate(AfdDocument owner, String path, String areasName, String gfxName, int width, int height, boolean patterned, boolean hidden) {
		this.owner = owner;
		this.path = path;
		this.areasName = areasName;
		this.gfxName= gfxName;
		this.width = width;
		this.height = height;
		this.patterned = patterned;
		this.hidden = hidden;
	}
	/**
	 * Returns a collection of the Pages that use this PageTemplate
	 */
	public Collection getPages() {
		// Built on first call. Later calls return the same view instance.
		if (pagesView == null) {
			pagesView = new PagesView(this);
		}
		return pagesView;
	}
	
	public Collection getSections() {
		if (sectionsView == null) {
			sectionsView = new SectionsView(this);
		}
		return sectionsView;
	}
	/**
	 * Returns the width of the Paper Template.
	 */
	public int getWidth() {
		return width;
	}
	/**
	 * Returns the height of the Paper Template.
	 */
	public int getHeight() {
		return height;
	}
	/**
	 * Returns the zero based index of this PageTemplate in the owning document.
	 * If the Paper Template does not belong to the document, this will return -1
	 */
	public int getIndex() {
		// indexOf uses equals, which this class does not override, so only this exact instance
		// matches.
		return owner.pages.indexOf( this );
	}
	/**
	 * Returns whether the Paper Template is "locked". Always false.
	 */
	public boolean isLocked() {
		return false;
	}
	/**
	 * Returns whether this Paper Template has a pattern.
	 * @return true, if the template is patterned.
	 */
	public boolean isPatterned() {
		return patterned;
	}
	/**
	 * @return whether this Paper Template is hidden.
	 */
	public boolean isHidden() {
		return hidden;
	}
	/**
	 * @return the path of this Paper Template.
	 */
	public String getPath() {
		return path;
	}
	/**
	 * @return the path of this Paper Template's areas file.
	 */
	public String getAreasPath() {
		// Joined with "/". A null name is appended as the text "null".
		return path + "/" + areasName;
	}
	/**
	 * @return the path of this Paper Template's gfx file.
	 */
	public String getGfxPath() {
		return path + "/" +  gfxName;
	}

	/**
	 * Returns the graphics operators of this Paper Template's gfx file.
	 */
	public GraphicsCollection getGraphics() {
		// Unlike getPages, this returns a new collection on every call.
		return new GraphicsCollection(this);
	}

	/**
	 * Returns a string representation of this Paper Template.
	 */
	@Override
	public String toString() {
		// getIndex scans the owner's list, so toString costs a list search.
		StringBuilder ret = new StringBuilder().append( "PageTemplate[" )
			.append( "page=" ).append( getIndex() )
			.append( ",width=" ).append( getWidth() )
			.append( ",height=" ).append( getHeight() )
			.append( isLocked() ? ",Locked" : ",Not Locked" )
			.append( isPatterned() ? ",Patterned" : ",No Pattern" )
			.append( isHidden() ? ",Hidden" : ",Not Hidden" )
			.append( ",path=" ).append( getPath() )
			.append( "]" );
		return  ret.toString();
	}
}
