/*
 * Graphics element that parses nothing beyond what readCommonAttributes reads.
 */
package com.belravan.afd;

public final class SecondOperator extends GraphicsElement {


	SecondOperator(long ident) {
		super( ident );
	}

	@Override
	protected void parse(AttributeReader attrReader) {
		readCommonAttributes( attrReader );
	}

}
