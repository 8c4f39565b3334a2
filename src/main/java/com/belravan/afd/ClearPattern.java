package com.belravan.afd;

/**
 * The ClearPattern operator specifies a rectangular area on the page by its X/Y origin, width and height.
 *
 */

public final class ClearPattern extends GraphicsElement {

	ClearPattern(long elementId) {
		super(elementId);
	}

	@Override
	protected void parse(AttributeReader ar) {
		// Only x, y, width and height are read for this operator.
		readCommonAttributes(ar);
	}

}
