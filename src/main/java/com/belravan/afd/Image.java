package com.belravan.afd;

/**
 * The image operator has X/Y origin, width and height and references an image by page and file.
 *
 */

public final class Image extends GraphicsElement {

	private int page;
	private String file;
	Image(long elementId) {
		super(elementId);
	}
	
	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}


	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	/**
	 * file is null when src is absent, and a missing page reads as 0.
	 */
	@Override
	protected void parse(AttributeReader ar) {
		readCommonAttributes(ar);
		setFile(ar.getAttribute("src"));
		setPage(ar.getIntAttribute("page"));
	}
}
