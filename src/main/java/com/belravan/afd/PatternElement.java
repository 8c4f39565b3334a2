package com.belravan.afd;

/**
 * The pattern operator specifies a rectangular area on the page by its X/Y origin, width and height.
 *
 */

public final class PatternElement extends GraphicsElement {

	PatternElement(long elementId) {
		super(elementId);
	}

	@Override
	protected void parse(AttributeReader ar) {
		readCommonAttributes(ar);
	}
}
