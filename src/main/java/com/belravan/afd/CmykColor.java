package com.belravan.afd;

/**
 * The SetCMYKColor operator defines a CMYK (Cyan, Magenta, Yellow, and Black) color.
 *	
 */

public final class CmykColor extends GraphicsElement {
	
	private float cyan;
	private float magenta;
	private float yellow;
	private float black;
	CmykColor(long elementId) {
		super(elementId);
	}
	
	/**
	 * Returns the cyan component of the CMYK color.
	 */
	public float getCyan() {
		return cyan;
	}
	public void setCyan(float cyan) {
		this.cyan = cyan;
	}

	
	/**
	 * Returns the magenta component of the CMYK color.
	 */
	public float getMagenta() {
		return magenta;
	}
	public void setMagenta(float magenta) {
		this.magenta = magenta;
	}

	
	/**
	 * Returns the yellow component of the CMYK color.
	 */
	public float getYellow() {
		return yellow;
	}
	public void setYellow(float yellow) {
		this.yellow = yellow;
	}
	
	/**
	 * Returns the black component of the CMYK color.
	 */
	public float getBlack() {
		return black;
	}
	public void setBlack(float black) {
		this.black = black;
	}

	/**
	 * Each component comes from a one-letter attribute (c, m, y, k). A missing one becomes 0, a 0x
	 * value is read as hex, and no range is enforced.
	 */
	@Override
	protected void parse(AttributeReader ar) {
		setCyan(ar.getFloatAttribute("c"));
		setMagenta(ar.getFloatAttribute("m"));
		setYellow(ar.getFloatAttribute("y"));
		setBlack(ar.getFloatAttribute("k"));		
	}

}
