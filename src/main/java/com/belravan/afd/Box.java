package com.belravan.afd;

/**
 * The box operator has X/Y origin, width, height and whether the box is filled.
 *
 */

public final class Box extends GraphicsElement {
	private boolean filled;
	Box(long elementId) {
		super(elementId);
	}
	
	public boolean getFilled() {
		return filled;
	}

	@Override
	protected void parse(AttributeReader ar) {
		readCommonAttributes(ar);
		// Any nonzero value means filled; a missing attribute reads as 0, unfilled.
		filled = ar.getIntAttribute("filled") != 0;
	}
	

}
