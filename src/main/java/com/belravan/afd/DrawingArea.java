package com.belravan.afd;

/**
 * The DrawingArea operator specifies a rectangular area on the page by its X/Y origin, width and height.
 *
 */

public final class DrawingArea extends GraphicsElement {

	DrawingArea(long elementId) {
		super(elementId);
	}

	@Override
	protected void parse(AttributeReader ar) {
		// Attributes other than x, y, width and height are ignored.
		readCommonAttributes(ar);
	}
}
