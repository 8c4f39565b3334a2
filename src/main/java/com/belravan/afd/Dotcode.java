package com.belravan.afd;

/**
 * The DotCode operator is placed at the location specified by the X/Y origin, width and height.
 *
 */

public final class Dotcode extends GraphicsElement {

	Dotcode(long elementId) {
		super(elementId);
	}

	@Override
	protected void parse(AttributeReader ar) {
		// Only the placement rectangle is read: x, y, width and height.
		readCommonAttributes(ar);
	}


}
