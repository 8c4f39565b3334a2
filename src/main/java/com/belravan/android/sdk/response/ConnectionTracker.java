package com.belravan.android.sdk.response;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class ConnectionTracker {
	private static final String TAG = ConnectionTracker.class.getSimpleName();

	private static byte nextId = 1; // sequence number used to identify requests - skip zero
	private static byte lastId = 0;

	private static ConnectionTracker instance = null;

	private HashMap pending = new HashMap();
	private ByteArrayOutputStream buffer = null;
	private PacketHeader header = new PacketHeader();
	private int counter = 0;
	private byte lastSeq = 0;
	private boolean incomplete = false;

	private ConnectionTracker() {
	}

	public static ConnectionTracker getInstance() {
		if ( ConnectionTracker.instance == null ) {
			ConnectionTracker.instance = new ConnectionTracker();
		}
		return ConnectionTracker.instance;
	}

	public byte send( String module, String command ) {
		ResponseHandler request = new ResponseHandler( module, command );
		return register( request );
	}

	public byte send( String module, String command, ResponseCallback callback ) {
		ResponseHandler request = new ResponseHandler( module, command );
		request.setListener( callback );
		return register( request );
	}

	public byte send( String module, String command, String[] params ) {
		ResponseHandler request = new ResponseHandler( module, command );
		request.setInputData( params );
		return register( request );
	}

	public byte register( ResponseHandler request ) {
		byte id = allocateId();
		request.setCommandCode( id );
		// The key is autoboxed to a Byte, so every lookup must also pass a byte; an int key would
		// never match.
		pending.put( id, request );
		lastId = id;
		return id;
	}

	/**
	 * Hands out ids 1 to 126, skipping any still pending, and wraps back to 1 when it reaches 127.
	 * Zero is never given out, because zero means "no id" in getCurrentRequest and handlePacket.
	 */
	private byte allocateId() {
		byte id = ConnectionTracker.nextId;
		for ( int i = 0; i < 127; i++ ) {
			if ( ConnectionTracker.nextId < 127 ) {
				if ( !pending.containsKey( ConnectionTracker.nextId ) ) {
					id = ConnectionTracker.nextId;
					ConnectionTracker.nextId++;
					return id;
				} else {
					ConnectionTracker.nextId++;
				}
			} else {
				ConnectionTracker.nextId = 1;
			}
		}
		// Every id was in use, so the id the search started from is reused, and its old request is
		// dropped.
		pending.remove( id ); // clear this request in case an old response is still lingering
		return id;
	}

	public synchronized boolean handlePacket( byte[] packet ) {
		// the first byte of each packet is a control byte: 0 starts a multi-packet
		// response, positive values number the following packets and a set high bit
		// marks the last packet; the remaining bytes are data
		boolean complete = false;
		ResponseHandler request;
		if ( packet[0] == 0 ) { // first packet of a multi-packet response
			// The header is parsed only from the first packet of a response; later packets carry
			// data only.
			if ( buffer == null ) {
				buffer = new ByteArrayOutputStream();
				header.parse( packet );
			}
			if ( buffer != null ) {
				counter += packet.length - 1;
				buffer.write( packet, 1, packet.length - 1 );
				lastSeq = 0;
			}
		} else if ( packet[0] > 0 ) { // numbered middle packet
			// A gap in the numbering marks the response incomplete. A number not above the last
			// one is taken as a repeat and ignored.
			if ( lastSeq + 1 != packet[0] ) {
				if ( lastSeq >= packet[0] ) { // possible duplicate
					return complete;
				}
				incomplete = true;
			}
			lastSeq = packet[0];
			if ( buffer != null ) {
				counter += packet.length - 1;
				buffer.write( packet, 1, packet.length - 1 );
			}
		} else { // last (or only) packet of a response
			if ( buffer == null ) {
				buffer = new ByteArrayOutputStream();
				header.parse( packet );
			}
			byte sequence = header.getSequence();
			// The data is kept only when the header has no sequence, nothing is pending, or the
			// sequence is pending; otherwise the bytes are thrown away.
			if ( sequence <= 0 || pending.isEmpty() || pending.get( sequence ) != null ) {
				// The low seven bits number the last packet. For example, 0x83 is packet 3 and
				// expects packet 2 before it, while 0x80 is a response that fits in one packet.
				byte check = ( byte ) ( packet[0] & 0x7F );
				if ( check != 0 && lastSeq + 1 != check ) {
					// a packet was missed
					incomplete = true;
				}
				lastSeq = packet[0];
				if ( buffer != null ) {
					counter += packet.length - 1;
					buffer.write( packet, 1, packet.length - 1 );
					complete = header.hasPayload();

					if ( sequence > 0 && ( ( request = ( ResponseHandler ) pending.get( sequence ) ) != null ) ) {
						request.appendResponse( buffer );
						request.setSkipFinish( incomplete );
					} else if ( lastId > 0 && ( ( request = ( ResponseHandler ) pending.get( lastId ) ) != null ) ) {
						request.appendResponse( buffer );
						request.setSkipFinish( incomplete );
					}
				} else {
					Log.e( TAG, "addResponse - UNABLE TO CREATE ByteStream prev=" + lastSeq + ", current=" + packet[0] + ", counter=" + counter );
				}
			}
			// the response is done, handed on or dropped: the next packet starts a new one
			counter = 0;
			lastSeq = 0;
			buffer = null;
			incomplete = false;
		}
		return complete;
	}

	public ResponseHandler getCurrentRequest() {
		// This uses the same fallback to the last registered id as handlePacket.
		byte sequence = header.getSequence();
		if ( sequence <= 0 ) {
			sequence = lastId;
		}
		if ( !pending.containsKey( sequence ) ) {
			return null;
		}
		return ( ResponseHandler ) pending.get( sequence );
	}

	public boolean cancel( byte id ) {
		boolean flag = false;
		ResponseHandler request = ( ResponseHandler ) pending.get( id );
		if ( request != null ) {
			request.closeResponse();
			flag = true;
		}
		pending.remove( id );
		// This clears the parsed sequence, so a later response is not matched to the cancelled id.
		header.reset();
		return flag;
	}
}
