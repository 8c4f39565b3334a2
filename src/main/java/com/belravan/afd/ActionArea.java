package com.belravan.afd;

/**
 * The ActionArea is the graphics element for an "actionarea" entry of a page.
 *
 */

public final class ActionArea extends GraphicsElement {

	ActionArea(long elementId) {
		super(elementId);
	}

	/**
	 * Nothing is read here, so x, y, width and height stay 0.
	 */
	@Override
	protected void parse(AttributeReader ar) {
		//actionareas do not have any custom attributes
		
		
	}
}
