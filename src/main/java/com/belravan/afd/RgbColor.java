/*
 * Graphics element holding a colour as three float channels; parse fills them from the r, g and b
 * attributes, and the setters let callers change them afterwards.
 */
package com.belravan.afd;

public final class RgbColor extends GraphicsElement {

	private float red;
	private float green;
	private float blue;

	RgbColor(long ident) {
		super( ident );
	}

	public float getRed() {
		return red;
	}
	public void setRed(float red) {
		this.red = red;
	}

	public float getGreen() {
		return green;
	}

	public void setGreen(float green) {
		this.green = green;
	}

	public float getBlue() {
		return blue;
	}

	public void setBlue(float blue) {
		this.blue = blue;
	}

	@Override
	protected void parse(AttributeReader attrReader) {
		setRed( attrReader.getFloatAttribute( "r" ) );
		setGreen( attrReader.getFloatAttribute( "g" ) );
		setBlue( attrReader.getFloatAttribute( "b" ) );
	}

}
