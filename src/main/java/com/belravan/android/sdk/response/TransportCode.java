/*
 * Enumerates link transports, each carrying a numeric code and a readable label.
 */
package com.belravan.android.sdk.response;

public enum TransportCode {
	BLUETOOTH_LE( 0, "Bluetooth (Low Energy)" );

	private final int code;
	private final String label;

	TransportCode( int value, String name ) {
		this.code = value;
		this.label = name;
	}

	public int getCode() {
		return code;
	}
}
