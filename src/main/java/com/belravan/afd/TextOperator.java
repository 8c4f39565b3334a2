/*
 * Graphics element carrying text with its font, font encoding and angle, read in parse after the
 * common attributes; only angle and text have getters.
 */
package com.belravan.afd;

public final class TextOperator extends GraphicsElement {

	String text;
	String font;
	String fontEncoding;
	float angle;

	TextOperator(long ident) {
		super( ident );
	}

	public float getAngle() {
		return angle;
	}

	public String getText() {
		return text;
	}
	@Override
	protected void parse(AttributeReader attrReader) {
		readCommonAttributes( attrReader );
		angle = attrReader.getFloatAttribute( "angle" );
		text = attrReader.getAttribute( "text" );
		font = attrReader.getAttribute( "font" );
		fontEncoding = attrReader.getAttribute( "fontencoding" );
	}
}
