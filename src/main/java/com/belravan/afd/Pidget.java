package com.belravan.afd;

/**
 * The Pidget operator is placed at the location specified by the X/Y origin, width and height.
 *
 */

public final class Pidget extends GraphicsElement {

	Pidget(long elementId) {
		super(elementId);
	}

	@Override
	protected void parse(AttributeReader ar) {
		readCommonAttributes(ar);
	}
}
