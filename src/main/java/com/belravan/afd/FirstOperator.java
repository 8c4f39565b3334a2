/*
 * Graphics element that parses nothing beyond what readCommonAttributes reads.
 */
package com.belravan.afd;

public final class FirstOperator extends GraphicsElement {

	FirstOperator(long ident) {
		super( ident );
	}

	@Override
	protected void parse(AttributeReader attrReader) {
		readCommonAttributes( attrReader );
	}

}
