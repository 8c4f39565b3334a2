/*
 * Decodes one MessagePack-style value from a byte array at a given offset, eagerly, inside the
 * constructor. calcContent reads the tag byte and checks that enough bytes remain. It then records
 * the decoded value, its Java class, an element or payload count, and the total number of bytes
 * the value occupies. Arrays and maps are decoded by creating a child MsgUnpacker for each element
 * at the running byte position, so containers hold child unpackers rather than plain values, and
 * each child's byte length moves that position forward. Any IllegalArgumentException, including
 * one raised by a nested child, is stored instead of thrown; getType and getValue rethrow it.
 */
package com.belravan.android.sdk.bleconnectivity.messagepack;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;

// NgTODO: handle errors better!
public class MsgUnpacker
	extends MsgPackConstants {
	/**
	 * Whole input buffer, shared unchanged with every child unpacker created for nested elements.
	 */
	private byte[] _inputArray;
	/**
	 * Index of this value's tag byte; children receive this plus the bytes already consumed by the
	 * header and earlier siblings.
	 */
	private int _offset;
	private boolean hasError;

	/**
	 * Set only when decoding failed; this is the exception rethrown by getType and getValue.
	 */
	private IllegalArgumentException myException;

	/**
	 * Java class of the decoded value; stays null for nil and for an unsupported tag.
	 */
	private Class myType;
	private Object myValue;
	/**
	 * Total encoded size of this value: header, payload and, for containers, every nested child.
	 * The parent adds it to its own count to find the next element.
	 */
	private int myByteLength;

	/**
	 * Element count for arrays and maps, payload byte count for strings and raw data, width for
	 * multi-byte numbers, or 1 for single-byte values.
	 */
	private int myLength;

	/**
	 * Same as the offset constructor with offset 0; decoding runs immediately, so a malformed
	 * buffer never throws out of construction.
	 */
	public MsgUnpacker(byte[] input) {
		_inputArray = input;
		_offset = 0;
		try {
			myValue = calcContent();
			hasError = false;
		} catch (IllegalArgumentException err) {
			hasError = true;
			myException = err;
		}
	}

	/**
	 * Decodes the value whose tag sits at offset. Success or failure is known as soon as this
	 * returns.
	 */
	public MsgUnpacker(byte[] input, int offset) {
		_inputArray = input;
		_offset = offset;
		try {
			myValue = calcContent();
			hasError = false;
		} catch (IllegalArgumentException err) {
			hasError = true;
			myException = err;
		}
	}

	/**
	 * Lets callers test for failure without triggering the exception that getType and getValue
	 * would throw.
	 */
	public boolean didIError() {
		return hasError;
	}

	public IllegalArgumentException getError() {
		return myException;
	}

	/**
	 * Rethrows the stored decoding error rather than returning a type for a failed parse.
	 */
	public Class getType() {
		if (hasError) {
			throw (myException);
		}

		return myType;
	}


	/**
	 * For arrays the result is an ArrayList of MsgUnpacker and for maps a Hashtable of MsgUnpacker
	 * to MsgUnpacker, so callers call getValue again on each child.
	 */
	public Object getValue() {
		if (hasError) {
			throw (myException);
		}
		return myValue;
	}

	/**
	 * Branches are tested in order, so an exact tag match is claimed before the range tests near
	 * the end. Each range test only sees bytes that failed every earlier test. All failures are
	 * IllegalArgumentException, so the constructor can catch them.
	 */
	private Object calcContent() {
		int index = _offset;
		Object out = null;

		// An offset at or past the end, including an empty array, fails before any tag is read.
		if (_inputArray.length <= index) {
			throw new IllegalArgumentException("Byte Array Too Small to Finish Message Unpack Operation ln=" + Thread.currentThread().getStackTrace()[2].getLineNumber());
		}

		// Bytes are signed in Java, so any value 0..127 lands here and is its own value; for
		// example, a tag byte of 5 decodes to Integer 5.
		if (_inputArray[index] >= 0) {
			myType = Integer.class;
			myByteLength = 1;
			myLength = 1;
			int val = (int) _inputArray[index];
			out = new Integer(val);
			// fixuint
		} else if (_inputArray[index] >= MSG_PACK_NEG_INT_5) {
			myType = Integer.class;
			myByteLength = 1;
			myLength = 1;
			out = new Integer((int) _inputArray[index]);
			// fixint
		} else if (_inputArray[index] == MSG_PACK_MAP_16 || _inputArray[index] == MSG_PACK_MAP_32) {
			// A negative 32-bit count makes the Hashtable constructor throw
			// IllegalArgumentException, which is then recorded as this unpacker's error.
			myType = Hashtable.class;
			// 2-byte (4-byte for the 32-bit type) unsigned int following the 1-byte type
			myByteLength = (_inputArray[index] == MSG_PACK_MAP_16) ? 3 : 5;
			if (_inputArray.length < (index + myByteLength)) {
				throw new IllegalArgumentException("Byte Array Too Small to Finish Message Unpack Operation ln=" + Thread.currentThread().getStackTrace()[2].getLineNumber());
			}
			// Count of key/value pairs, not of bytes.
			myLength = readLength(index + 1, myByteLength - 1);
			int len = myLength;
			// build list of children (MsgUnpackers)
			Hashtable list = new Hashtable(myLength);
			out = list;
			while (len > 0) {
				// add the child to the list
				MsgUnpacker key = new MsgUnpacker(_inputArray, _offset + myByteLength);
				if (key.didIError()) {
					throw (key.getError());
				} else {
					myByteLength += key.myByteLength;
					MsgUnpacker value = new MsgUnpacker(_inputArray, _offset + myByteLength);
					if (value.didIError()) {
						throw (value.getError());
					} else {
						myByteLength += value.myByteLength;
						// MsgUnpacker does not override equals or hashCode, so keys are matched by
						// identity; callers have to iterate the entries rather than look up by a
						// decoded value.
						list.put(key, value);
					}
				}
				--len;
			}
		} else if (_inputArray[index] == MSG_PACK_ARRAY_16 || _inputArray[index] == MSG_PACK_ARRAY_32) {
			myType = ArrayList.class;
			// 2-byte (4-byte for the 32-bit type) unsigned int following the 1-byte type
			myByteLength = (_inputArray[index] == MSG_PACK_ARRAY_16) ? 3 : 5;
			if (_inputArray.length < (index + myByteLength)) {
				throw new IllegalArgumentException("Byte Array Too Small to Finish Message Unpack Operation ln=" + Thread.currentThread().getStackTrace()[2].getLineNumber());
			}
			myLength = readLength(index + 1, myByteLength - 1);
			int len = myLength;
			// build list of children (MsgUnpackers)
			ArrayList list = new ArrayList(myLength);
			out = list;
			while (len > 0) {
				// add the child to the list
				MsgUnpacker unpack = new MsgUnpacker(_inputArray, _offset + myByteLength);
				if (unpack.didIError()) {
					throw (unpack.getError());
				} else {
					myByteLength += unpack.myByteLength;
					list.add(unpack);
				}
				--len;
			}
		} else if (_inputArray[index] == MSG_PACK_RAW_16) {
			myType = ByteArrayInputStream.class;
			// 2-byte unsigned int following the 1-byte type
			if (_inputArray.length <= (index + 2)) {
				throw new IllegalArgumentException("Byte Array Too Small to Finish Message Unpack Operation ln=" + Thread.currentThread().getStackTrace()[2].getLineNumber());
			}
			// Big-endian unsigned 16-bit length; bytes 0x01 0x00 give 256 payload bytes and a
			// total size of 259.
			myLength = ((_inputArray[index + 1] & 0xFF) << 8) + (_inputArray[index + 2] & 0xFF);
			myByteLength = myLength + 3;
			if (_inputArray.length < (index + myByteLength)) {
				throw new IllegalArgumentException("Byte Array Too Small to Finish Message Unpack Operation ln=" + Thread.currentThread().getStackTrace()[2].getLineNumber());
			}
			int myStringIndex = index + 3;
			// The stream reads straight from the input array, limited to the payload bytes.
			out = new ByteArrayInputStream(_inputArray, myStringIndex, myLength);
		} else if (_inputArray[index] == MSG_PACK_STR_8) {
			myType = String.class;
			// This is a string with a single uint8 length following
			if (_inputArray.length <= (index + 1)) {
				throw new IllegalArgumentException("Byte Array Too Small to Finish Message Unpack Operation ln=" + Thread.currentThread().getStackTrace()[2].getLineNumber());
			}
			// Masked so lengths 128..255 stay positive; a length byte of 0xFF means 255 bytes and
			// a total size of 257.
			myLength = _inputArray[index + 1] & 0xFF;
			myByteLength = myLength + 2;
			if (_inputArray.length < (index + myByteLength)) {
				throw new IllegalArgumentException("Byte Array Too Small to Finish Message Unpack Operation ln=" + Thread.currentThread().getStackTrace()[2].getLineNumber());
			}
			int myStringIndex = index + 2;
			// Decoded with the platform default charset.
			out = new String(_inputArray, myStringIndex, myLength);
		} else if (_inputArray[index] == MSG_PACK_NIL) {
			// Nil yields a null value and a null type; callers must null-check getType.
			myType = null;
			myByteLength = 1;
			myLength = 1;
			out = null;
		} else if (_inputArray[index] == MSG_PACK_FALSE) {
			myType = Boolean.class;
			myByteLength = 1;
			myLength = 1;
			out = new Boolean(false);
		} else if (_inputArray[index] == MSG_PACK_TRUE) {
			myType = Boolean.class;
			myByteLength = 1;
			myLength = 1;
			out = new Boolean(true);
		} else if (_inputArray[index] == MSG_PACK_LS_STR16) {
			// Decoded the same way as the 16-bit raw tag: a 2-byte big-endian length followed by
			// the payload, returned as a stream.
			myType = ByteArrayInputStream.class;
			if (_inputArray.length <= (index + 2)) {
				throw new IllegalArgumentException("Byte Array Too Small to Finish Message Unpack Operation ln=" + Thread.currentThread().getStackTrace()[2].getLineNumber());
			}
			myLength = ((_inputArray[index + 1] & 0xFF) << 8) + (_inputArray[index + 2] & 0xFF);
			myByteLength = myLength + 3;
			if (_inputArray.length < (index + myByteLength)) {
				throw new IllegalArgumentException("Byte Array Too Small to Finish Message Unpack Operation ln=" + Thread.currentThread().getStackTrace()[2].getLineNumber());
			}
			int myStringIndex = index + 3;
			out = new ByteArrayInputStream(_inputArray, myStringIndex, myLength);

		} else if (_inputArray[index] == MSG_PACK_LS_STR32 || _inputArray[index] == MSG_PACK_RAW_32) {
			myType = ByteArrayInputStream.class;
			if (_inputArray.length <= (index + 4)) {
				throw new IllegalArgumentException("Byte Array Too Small to Finish Message Unpack Operation ln=" + Thread.currentThread().getStackTrace()[2].getLineNumber());
			}
			// Big-endian 32-bit length; a first byte of 0x80 or above makes the int negative.
			myLength = ((_inputArray[index + 1] & 0xFF) << 24) + ((_inputArray[index + 2] & 0xFF) << 16) + ((_inputArray[index + 3] & 0xFF) << 8) + (_inputArray[index + 4] & 0xFF);
			myByteLength = myLength + 5;
			if (_inputArray.length < (index + myByteLength)) {
				throw new IllegalArgumentException("Byte Array Too Small to Finish Message Unpack Operation ln=" + Thread.currentThread().getStackTrace()[2].getLineNumber());
			}
			int myStringIndex = index + 5;

			out = new ByteArrayInputStream(_inputArray, myStringIndex, myLength);

		} else if (_inputArray[index] == MSG_PACK_INT_8) {
			myType = Integer.class;
			// it is an int8 signed int
			myLength = 1;
			myByteLength = 2;
			if (_inputArray.length < (index + myByteLength)) {
				throw new IllegalArgumentException("Byte Array Too Small to Finish Message Unpack Operation ln=" + Thread.currentThread().getStackTrace()[2].getLineNumber());
			}
			// The raw byte is signed, so 0xFF becomes -1.
			long val = _inputArray[index + 1];
			out = new Integer((int) val);

		} else if (_inputArray[index] == MSG_PACK_INT_16) {
			myType = Integer.class;
			// it is an int16 signed int
			myLength = 2;
			myByteLength = 3;
			if (_inputArray.length < (index + myByteLength)) {
				throw new IllegalArgumentException("Byte Array Too Small to Finish Message Unpack Operation ln=" + Thread.currentThread().getStackTrace()[2].getLineNumber());
			}
			// The high byte is left unmasked so its sign extends; bytes 0xFF 0xFE give (-1 << 8) +
			// 254 = -2.
			long val = (_inputArray[index + 1] << 8) + (_inputArray[index + 2] & 0xFF);
			out = new Integer((int) val);
		} else if (_inputArray[index] == MSG_PACK_INT_32) {
			myType = Integer.class;
			// it is a 4-byte int
			myLength = 4;
			myByteLength = 5;
			if (_inputArray.length < (index + myByteLength)) {
				throw new IllegalArgumentException("Byte Array Too Small to Finish Message Unpack Operation ln=" + Thread.currentThread().getStackTrace()[2].getLineNumber());
			}
			int byte1 = (_inputArray[index + 1] & 0xFF);
			int byte2 = (_inputArray[index + 2] & 0xFF);
			int byte3 = (_inputArray[index + 3] & 0xFF);
			int byte4 = (_inputArray[index + 4] & 0xFF);

			// Shifts are done in int, so a first byte of 0x80 or above sets the sign bit; 0xFF
			// 0xFF 0xFF 0xFF yields -1.
			long val = ((byte1 << 24) + (byte2 << 16) + (byte3 << 8) + (byte4));
			out = new Integer((int) val);
		} else if (_inputArray[index] == MSG_PACK_INT_64) {
			myType = Long.class;
			// it is an 8-byte int
			myLength = 8;
			myByteLength = 9;
			if (_inputArray.length < (index + myByteLength)) {
				throw new IllegalArgumentException("Byte Array Too Small to Finish Message Unpack Operation ln=" + Thread.currentThread().getStackTrace()[2].getLineNumber());
			}
			long byte1 = (_inputArray[index + 1] & 0xFF);
			long byte2 = (_inputArray[index + 2] & 0xFF);
			long byte3 = (_inputArray[index + 3] & 0xFF);
			long byte4 = (_inputArray[index + 4] & 0xFF);
			long byte5 = (_inputArray[index + 5] & 0xFF);
			long byte6 = (_inputArray[index + 6] & 0xFF);
			long byte7 = (_inputArray[index + 7] & 0xFF);
			long byte8 = (_inputArray[index + 8] & 0xFF);
			// Long shifts assemble all 64 bits big-endian; the first byte carries the sign.
			long val = ((byte1 << 56) + (byte2 << 48) + (byte3 << 40) + (byte4 << 32) + (byte5 << 24) + (byte6 << 16) + (byte7 << 8) + (byte8));
			out = new Long(val);
		} else if (_inputArray[index] == MSG_PACK_UINT_8) {
			myType = Integer.class;
			// it is a uint8 unsigned int
			myLength = 1;
			myByteLength = 2;
			if (_inputArray.length < (index + myByteLength)) {
				throw new IllegalArgumentException("Byte Array Too Small to Finish Message Unpack Operation ln=" + Thread.currentThread().getStackTrace()[2].getLineNumber());
			}
			// Masked, so 0xFF gives 255 rather than -1.
			long val = (_inputArray[index + 1] & 0xFF);
			out = new Integer((int) val);
		} else if (_inputArray[index] == MSG_PACK_UINT_16) {
			myType = Integer.class;
			// it is a uint16 unsigned int
			myLength = 2;
			myByteLength = 3;
			if (_inputArray.length < (index + myByteLength)) {
				throw new IllegalArgumentException("Byte Array Too Small to Finish Message Unpack Operation ln=" + Thread.currentThread().getStackTrace()[2].getLineNumber());
			}
			// Both bytes masked, giving 0..65535, which always fits an Integer.
			long val = ((_inputArray[index + 1] & 0xFF) << 8) + (_inputArray[index + 2] & 0xFF);
			out = new Integer((int) val);
		} else if (_inputArray[index] == MSG_PACK_UINT_32) {
			// Stored as Long so values above Integer.MAX_VALUE stay positive; 0xFF 0xFF 0xFF 0xFF
			// gives 4294967295.
			myType = Long.class;
			// it is a uint32 unsigned int
			myLength = 4;
			myByteLength = 5;
			if (_inputArray.length < (index + myByteLength)) {
				throw new IllegalArgumentException("Byte Array Too Small to Finish Message Unpack Operation ln=" + Thread.currentThread().getStackTrace()[2].getLineNumber());
			}
			long byte1 = (_inputArray[index + 1] & 0xFF);
			long byte2 = (_inputArray[index + 2] & 0xFF);
			long byte3 = (_inputArray[index + 3] & 0xFF);
			long byte4 = (_inputArray[index + 4] & 0xFF);

			long val = ((byte1 << 24) + (byte2 << 16) + (byte3 << 8) + (byte4));
			out = new Long(val);
		} else if (_inputArray[index] == MSG_PACK_UINT_64) {
			myType = Long.class;
			// it is a uint64 unsigned int
			myLength = 8;
			myByteLength = 9;
			if (_inputArray.length < (index + myByteLength)) {
				throw new IllegalArgumentException("Byte Array Too Small to Finish Message Unpack Operation ln=" + Thread.currentThread().getStackTrace()[2].getLineNumber());
			}
			long byte1 = (_inputArray[index + 1] & 0xFF);
			long byte2 = (_inputArray[index + 2] & 0xFF);
			long byte3 = (_inputArray[index + 3] & 0xFF);
			long byte4 = (_inputArray[index + 4] & 0xFF);
			long byte5 = (_inputArray[index + 5] & 0xFF);
			long byte6 = (_inputArray[index + 6] & 0xFF);
			long byte7 = (_inputArray[index + 7] & 0xFF);
			long byte8 = (_inputArray[index + 8] & 0xFF);
			// Assembled as a signed long; a first byte of 0x80 or above produces a negative Long.
			long val = ((byte1 << 56) + (byte2 << 48) + (byte3 << 40) + (byte4 << 32) + (byte5 << 24) + (byte6 << 16) + (byte7 << 8) + (byte8));
			out = new Long(val);
		} else if (_inputArray[index] == MSG_PACK_FLOAT_32 || _inputArray[index] == MSG_PACK_FLOAT_64) {
			// big-endian IEEE 754 float (4 bytes) or double (8 bytes)
			myLength = (_inputArray[index] == MSG_PACK_FLOAT_32) ? 4 : 8;
			myByteLength = myLength + 1;
			if (_inputArray.length < (index + myByteLength)) {
				throw new IllegalArgumentException("Byte Array Too Small to Finish Message Unpack Operation ln=" + Thread.currentThread().getStackTrace()[2].getLineNumber());
			}
			// The wrapped buffer starts at the payload and uses the default big-endian order that
			// the format requires.
			ByteBuffer value = ByteBuffer.wrap(_inputArray, index + 1, myLength);
			if (myLength == 4) {
				myType = Float.class;
				out = new Float(value.getFloat());
			} else {
				myType = Double.class;
				out = new Double(value.getDouble());
			}
		} else if (_inputArray[index] >= MSG_PACK_LS_STR1 && _inputArray[index] <= MSG_PACK_LS_STR6) {
			myType = String.class;
			// short string whose length (1..6) comes from the type byte
			myLength = 1 - (MSG_PACK_LS_STR1 - _inputArray[index]);
			myByteLength = myLength + 1;
			if (_inputArray.length < (index + myByteLength)) {
				throw new IllegalArgumentException("Byte Array Too Small to Finish Message Unpack Operation ln=" + Thread.currentThread().getStackTrace()[2].getLineNumber());
			}
			out = new String(_inputArray, index + 1, myLength);
		} else if (_inputArray[index] >= MSG_PACK_FIX_STR) {
			myType = String.class;
			// Payload length is the tag minus MSG_PACK_FIX_STR; a tag equal to that constant is an
			// empty string.
			myLength = 0 - (MSG_PACK_FIX_STR - _inputArray[index]);
			// Logs every such string at error level, even on success.
			Log.e("MSG UNPACK", "Index=" + index + ", input=" + String.format("%02x", (int) (0xff & _inputArray[index])) + ", Len=" + myLength + ", total=" + _inputArray.length + ", MSG_PACK_FIX_STR=" + MSG_PACK_FIX_STR);
			myByteLength = myLength + 1;
			if (_inputArray.length < (index + myByteLength)) {
				throw new IllegalArgumentException("Byte Array Too Small to Finish Message Unpack Operation ln=" + Thread.currentThread().getStackTrace()[2].getLineNumber());
			}
			// Any byte with its high bit set switches the result to a byte stream and changes
			// myType. Empty or pure 7-bit payloads become a String.
			if (testForNonAscii(index + 1, myLength)) {
				Log.i("MSG UNPACK -", " data start=" + (index + 1) + ", data len=" + myLength + ", total=" + _inputArray.length);
				myType = ByteArrayInputStream.class;
				out = new ByteArrayInputStream(_inputArray, index + 1, myLength);
			} else {
				out = new String(_inputArray, index + 1, myLength);
			}

		} else if (_inputArray[index] >= MSG_PACK_FIX_ARRAY) {
			myType = ArrayList.class;
			// Element count is the tag minus MSG_PACK_FIX_ARRAY. The header is this single byte,
			// so the first child starts right after it.
			myLength = 0 - (MSG_PACK_FIX_ARRAY - _inputArray[index]);
			myByteLength = 1;
			int len = myLength;
			ArrayList list = new ArrayList(myLength);
			out = list;
			while (len > 0) {
				MsgUnpacker unpack = new MsgUnpacker(_inputArray, _offset + myByteLength);
				if (unpack.didIError()) {
					throw (unpack.getError());
				} else {
					myByteLength += unpack.myByteLength;
					list.add(unpack);
				}
				--len;
			}
		} else if (_inputArray[index] >= MSG_PACK_FIX_MAP) {
			myType = Hashtable.class;
			// Pair count is the tag minus MSG_PACK_FIX_MAP; pairs are decoded key then value, as
			// in the 16/32-bit maps.
			myLength = 0 - (MSG_PACK_FIX_MAP - _inputArray[index]);
			myByteLength = 1;
			int len = myLength;
			Hashtable list = new Hashtable(myLength);
			out = list;
			while (len > 0) {
				MsgUnpacker key = new MsgUnpacker(_inputArray, _offset + myByteLength);
				if (key.didIError()) {
					throw (key.getError());
				} else {
					myByteLength += key.myByteLength;
					MsgUnpacker value = new MsgUnpacker(_inputArray, _offset + myByteLength);
					if (value.didIError()) {
						throw (value.getError());
					} else {
						myByteLength += value.myByteLength;
						list.put(key, value);
					}
				}
				--len;
			}
		} else {
			// An unrecognised tag is only logged: no exception is raised, so didIError stays
			// false, the value and type are null, and myByteLength keeps its default of zero.
			Log.e("MSG UNPACK", "Unsupported data type sent via Message Pack is " + ((int) _inputArray[index]) + " at index=" + index + " of " + _inputArray.length + " bytes");
		}

		return out;
	}

	// big-endian unsigned int of the given number of bytes
	private int readLength(int start, int bytes) {
		// Accumulates big-endian; for example, bytes 0x01 0x02 give (1 << 8) + 2 = 258.
		int length = 0;
		for (int k = start; k < (start + bytes); ++k) {
			length = (length << 8) + (_inputArray[k] & 0xFF);
		}
		return length;
	}

	/**
	 * Returns true if any byte in the range is negative, meaning its high bit is set, or if the
	 * range runs past the end of the array; returns false for a zero-length range.
	 */
	private boolean testForNonAscii(int start, int length) {
		boolean out = true;
		if ((start + length) <= _inputArray.length) {
			for (int k = start; k < (start + length); ++k) {
				if ((_inputArray[k] < 0) || (_inputArray[k] > 127)) {
					return (out);
				}
			}
			out = false;
		}
		return (out);
	}
}
