/*
 * Graphics element that parses nothing beyond what readCommonAttributes reads.
 */
package com.belravan.afd;

public final class ThirdOperator extends GraphicsElement {

	ThirdOperator(long ident) {
		super( ident );
	}

	@Override
	protected void parse(AttributeReader attrReader) {
		readCommonAttributes( attrReader );
	}

}
