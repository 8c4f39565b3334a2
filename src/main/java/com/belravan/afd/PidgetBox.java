package com.belravan.afd;

/**
 * The PidgetBox operator specifies a rectangular area on the page by its X/Y origin, width and height.
 *
 */

public final class PidgetBox extends GraphicsElement {

	PidgetBox(long elementId) {
		super(elementId);
	}

	@Override
	protected void parse(AttributeReader ar) {
		readCommonAttributes(ar);
	}
}
