package com.belravan.android.sdk.response;

public class PacketHeader {
	private static final String TAG = PacketHeader.class.getSimpleName();

	private boolean flagged = false; // the high bit of the 2nd byte
	private boolean hasPayload = false; // the second-highest bit of the 2nd byte
	private int length = 0; // length of following data in packet
	private byte sequence = 0; // sequence number from the 4th byte

	/**
	 * A packet shorter than four bytes leaves the previous values in place.
	 */
	public void parse( byte[] packet ) {
		if ( packet.length > 3 ) {
			flagged = packet[1] < 0;
			hasPayload = ( byte ) ( packet[1] & 0x40 ) > 0;
			// The length is 12 bits: the low nibble of byte 1, then byte 2, so 0x0A and 0x05 give
			// 0xA05, which is 2565.
			length = ( ( packet[1] & 0x0F ) << 8 ) + ( packet[2] & 0xFF );
			sequence = ( byte ) ( packet[3] & 0x7F );
		}
	}

	public void reset() {
		flagged = false;
		hasPayload = false;
		length = 0;
		sequence = 0;
	}

	public boolean hasPayload() {
		return hasPayload;
	}

	public byte getSequence() {
		return sequence;
	}

}
