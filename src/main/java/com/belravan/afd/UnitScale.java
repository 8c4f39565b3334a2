/*
 * Graphics element naming a unit scale; parse rejects any scale not listed in UNITS.
 */
package com.belravan.afd;

import java.util.Arrays;

public final class UnitScale extends GraphicsElement {

	String scale;

	public static final String [] UNITS = { "mm", "cm", "in", "pt", "ad", "au" };
	public static final int [] UNIT_FACTORS = { 26, 266, 677, 9, 8, 1 };

	UnitScale(long ident) {
		super( ident );
	}

	public String getScale() {
		return scale;
	}

	/**
	 * Looks up the scale's position in UNITS and returns the UNIT_FACTORS entry at that position,
	 * e.g. cm gives 266; an unknown or null scale gives -1.
	 */
	public int getScaleFactor() {
		int factor = -1;
		int index = Arrays.asList( UNITS ).indexOf( scale );
		if ( index != -1 ) {
			factor = UNIT_FACTORS[ index ];
		}
		return factor;
	}

	@Override
	protected void parse(AttributeReader attrReader) {
		scale = attrReader.getAttribute( "scale" );
		if (!Arrays.asList(UNITS).contains(scale)) {
			throw new UnsupportedOperationException("Unsupported scale: " + scale);
		}
	}

}
