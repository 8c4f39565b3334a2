package com.belravan.afd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Provides utility functions of how to represent and operate on page addresses.  This class does not provide an ability to resolve page addresses
 */
public class PageAddress {

	private long address;
	/**
	 * Field widths in bits, top to bottom: 12, 12, 16, 12, 12, filling all 64 bits.
	 */
	private static final long [] FIELD_MASKS = { 0x0FFF, 0x0FFF, 0xFFFF, 0x0FFF, 0x0FFF };
	/**
	 * Field 0 sits at bits 52-63, field 1 at 40-51, field 2 at 24-39, field 3 at 12-23 and field 4
	 * at 0-11.
	 */
	private static final int [] FIELD_SHIFTS = { 52, 40, 24, 12, 0 };

	static List segments = new ArrayList();

	static {
		// findSegment matches an entry's id against field 1 of an address, and the first entry
		// with that id wins. List order matters only when ids repeat.
		segments.add( new Segment(2189, 422, 108) );	// 0x0000000000088D
		segments.add( new Segment( 2191, 776, 108)); // 0x0000000000088F
		segments.add( new Segment( 2193, 1465, 108)); // 0x00000000000891
		segments.add( new Segment( 2197, 2044, 108)); // 0x00000000000895
		segments.add( new Segment( 2201, 4031, 139)); // 0x00000000000899
		segments.add( new Segment( 2208, 1064, 108)); // 0x000000000008A0
		segments.add( new Segment( 2207, 8192, 128)); // 0x0000000000089F
	}

	/**
	 * Creates a new PageAddress with the given value
	 * @param address the value of the page address
	 */
	public PageAddress(long address) {
		this.address = address;
	}
	/**
	 * Creates a new PageAddress with the given <tt>String</tt> representation
	 * @param address
	 */
	public PageAddress(String address) {
		this.address = parseAddress( address );
	}

	/**
	 * Returns a human readable representation of a page address
	 * @return
	 */
	public String toString() {
		return formatAddress( address );
	}

	/**
	 * Returns a human readable representation of a page address
	 * @param address
	 * @return
	 */
	public static String formatAddress(long address) {
		String addr;

		// -1 (all bits set) is the one reserved value. Every other value prints as five dotted
		// decimal fields, e.g. 1.2.3.4.5.
		if (address==-1)
			addr = "<Invalid page address>";
		else
			addr = ( (address >> FIELD_SHIFTS[0]) & FIELD_MASKS[0] )
				+ "." + ((address >> FIELD_SHIFTS[1]) & FIELD_MASKS[1])
				+ "." + ((address >> FIELD_SHIFTS[2]) & FIELD_MASKS[2])
				+ "." + ((address >> FIELD_SHIFTS[3]) & FIELD_MASKS[3])
				+ "." + ((address >> FIELD_SHIFTS[4]) & FIELD_MASKS[4])
			;
		return addr;
	}

	private static int extractField(long address, int fieldNo) {
		// The mask also strips the sign bits that >> copies in from a negative address. The result
		// is therefore 0..65535 and never negative.
		return (int)((address >> FIELD_SHIFTS[fieldNo]) & FIELD_MASKS[fieldNo]);
	}

	/**
	 * Returns the primitive long value of the page address.
	 * @return
	 */
	public long getAddress() {
		return address;
	}

	/**
	 * Returns the lowest field (last) of the address as a signed 32 bit value
	 * @param address
	 * @return
	 */
	protected static int extractLowField(long address) {
		return extractField(address, 4);
	}
	/**
	 * Returns the third field of the address as a signed 32 bit value.
	 * @param address
	 * @return
	 */
	protected static int extractThirdField(long address) {
		return extractField(address, 3);
	}
	/**
	 * Returns the second field of the address as a signed 32 bit value.
	 * @param address
	 * @return
	 */
	protected static int extractSecondField(long address) {
		return extractField(address, 2);
	}
	/**
	 * Returns the top field of the address as a signed 32 bit value.
	 * @param address
	 * @return
	 */
	protected static int extractFirstField(long address) {
		// Reads field index 1, the second from the top, not field 0.
		return extractField(address, 1);
	}

	int getFirstField() {
		return extractField(address, 1);
	}

	/**
	 * Returns null when no entry has the address's field-1 id.
	 */
	static Segment findSegment(long pageAddress) {
		Segment result = null;
		int id = extractFirstField(pageAddress);
		for ( Iterator it = segments.iterator(); it.hasNext(); ) {
			Segment segment = (Segment) it.next();
			if ( segment.id == id ) {
				result = segment;
				break;
			}
		}
		return result;
	}

	/**
	 * A call with an id that is already listed is ignored. The existing entry is kept unchanged.
	 */
	static void addSegment(int id, int pageWidth, int pageHeight, int pagesPerBook) {
		boolean found = false;
		for ( Iterator it = segments.iterator(); it.hasNext(); ) {
			Segment segment = (Segment) it.next();
			if ( segment.id == id ) {
				found = true;
				break;
			}
		}
		if ( !found ) {
			segments.add( new Segment( id, pageWidth, pageHeight, pagesPerBook ) );
		}
	}

	public static long getSegmentSize(long pageAddress) {
		Segment segment = findSegment(pageAddress);
		if ( segment == null ) {
			throw new UnsupportedOperationException( "segment not found" );
		}
		// Multiplied as long so a large product cannot overflow int.
		return (long) segment.size * segment.count;
	}

	public static int getSegmentCount(long pageAddress) {
		Segment segment = findSegment( pageAddress );
		if ( segment == null ) {
			throw new UnsupportedOperationException( "segment not found" );
		}
		return segment.count;
	}

	/**
	 * Returns a numeric page address from it's <tt>String</tt> representation.
	 * @param addr
	 * @return
	 * @throws IllegalArgumentException if the number of parts of the string is not 4 or 5 or the string cannot be parsed as an integer.
	 */
	public static long parseAddress(String addr) {
		String [] parts = addr.split( "\\." );
		int offset;
		if ( parts.length == 4 ) {
			offset = 1;
		} else if ( parts.length == 5 ) {
			offset = 0;
		} else {
			throw new IllegalArgumentException( "Need 4 or 5 parts: " + parts.length );
		}
		long result = 0;
		// Each field is ORed into its own bit range, so the loop direction does not change the
		// result.
		for ( int i = parts.length -1; i >= 0; i-- ) {
			try {
				result |= (AfdDocument.parseIntValue( parts[i] ) & FIELD_MASKS[i+offset]) << FIELD_SHIFTS[ i + offset ];
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException( e );
			}
		}
		return result;
	}
}
