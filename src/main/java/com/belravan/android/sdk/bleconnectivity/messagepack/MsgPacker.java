/*
 * Writes MessagePack bytes into an in-memory stream. init opens a fresh stream and writes a map
 * header, so every output starts with a map. Each append then adds one value, and getBytes returns
 * everything written so far. Appends made before init, or after clear, write nothing and return
 * false.
 */
package com.belravan.android.sdk.bleconnectivity.messagepack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * MsgPacker is a class that can be used to package most data types
 * (byte, int, short, long, boolean, String, byte[], null) into
 * message pack objects and return the
 * concatenated result.
 * <p>
 * The expected usage pattern is to call the following:
 * init
 * append (1...N)  // N>=0
 * getBytes
 */
public class MsgPacker {

    /**
     * null before a successful init and after clear; every append checks this field.
     */
    private ByteArrayOutputStream out = null;

    /**
     * Most significant byte first, so 70000 gives 00 01 11 70.
     */
    private byte[] intTo4ByteArray(int data) {
        return new byte[]{
                (byte) (data >>> 24),
                (byte) (data >>> 16),
                (byte) (data >>> 8),
                (byte) data};
    }

    /**
     * Keeps only the low 16 bits, high byte first, so 1000 gives 03 e8.
     */
    private byte[] intTo2ByteArray(int data) {
        return new byte[]{
                (byte) (data >>> 8),
                (byte) data};
    }

    /**
     * Accepts 1 to 126 entries; outside that range it returns false and leaves out as it was.
     * init(4) writes 0x84 and init(20) writes de 00 14.
     */
    public boolean init(int numberOfMAP) {
        boolean bResult = false;
        if( numberOfMAP > 0 && numberOfMAP < 127 ) {
            out = new ByteArrayOutputStream();
            appendHeader(numberOfMAP, MsgPackConstants.MSG_PACK_FIX_MAP, MsgPackConstants.MSG_PACK_MAP_16);
            bResult = true;
        }
        return bResult;
    }

    /**
     * Closing a ByteArrayOutputStream has no effect; setting out to null is what makes later
     * appends fail.
     */
    public void clear( ) {
        if( out != null ) {
            try {
                out.close();
            } catch( IOException e ) {
            }
            out = null;
        }
    }

    /**
     * The header holds the byte length in the default charset, not the char count: "pcl" gives a3
     * and its three bytes, and a 40-byte string gives da 00 28.
     */
    public boolean append(String str) {
        boolean bResult = false;
        if( out != null ) {
            byte[] bytes = str.getBytes();
            int len = bytes.length;
            if(len < 32) {
                out.write((byte) (len | MsgPackConstants.MSG_PACK_FIX_RAW));
            }
            else if(len < 65536) {
                out.write(MsgPackConstants.MSG_PACK_RAW_16);
                out.write(intTo2ByteArray(len), 0, 2);
            }
            else {
                out.write(MsgPackConstants.MSG_PACK_RAW_32);
                out.write(intTo4ByteArray(len), 0, 4);
            }
            out.write(bytes, 0, len);
            bResult = true;
        }
        return bResult;
    }

    /**
     * Writes nil only for null; any non-null object writes nothing and returns false.
     */
    public boolean append(Object null_object) {
        boolean bResult = false;
        if( out != null ) {
            if (null_object == null) {
                out.write(MsgPackConstants.MSG_PACK_NIL);
                bResult = true;
            }
        }
        return bResult;
    }

    public boolean append(boolean value) {
        boolean bResult = false;
        if (out != null) {
            // write keeps only the low 8 bits, so the sign-extended constants still emit c3 or c2.
            int tmp = value ? MsgPackConstants.MSG_PACK_TRUE : MsgPackConstants.MSG_PACK_FALSE;
            out.write(tmp);
            bResult = true;
        }
        return bResult;
    }

    public boolean append(short value) {
        boolean bResult = false;
        if (out != null) {
            // Always int16, three bytes even for small values, so 5 gives d1 00 05.
            out.write(MsgPackConstants.MSG_PACK_INT_16);
            out.write(intTo2ByteArray(value), 0, 2);
            bResult = true;
        }
        return bResult;
    }

    /**
     * Picks the shortest form for the range: -5 gives fb, -100 gives d2 ff ff ff 9c, 100 gives 64,
     * 200 gives cc c8, 1000 gives cd 03 e8 and 70000 gives d2 00 01 11 70.
     */
    public boolean append(int value) {
        boolean bResult = false;
        if( out != null ) {
            if(value < 0){
                // negative fixint for -32..-1, int32 below
                if(value > -33) {
                    // OR with 0xe0 keeps the five low bits of the two's complement, so -32 maps to
                    // e0 and -1 to ff.
                    out.write((byte) (value | MsgPackConstants.MSG_PACK_NEG_INT_5));
                } else {
                    out.write(MsgPackConstants.MSG_PACK_INT_32);
                    out.write(intTo4ByteArray(value), 0, 4);
                }
            } else{
                if( value < 128 ) {
                    out.write((byte) value);
                } else {
                    if (value < 256) {
                        out.write(MsgPackConstants.MSG_PACK_UINT_8);
                        out.write((byte) value);
                    } else {
                        if (value < 65536) {
                            out.write(MsgPackConstants.MSG_PACK_UINT_16);
                            out.write(intTo2ByteArray(value), 0, 2);
                        } else {
                            // A non-negative int always fits signed 32 bits, so values of 65536
                            // and above use int32 rather than uint32.
                            out.write(MsgPackConstants.MSG_PACK_INT_32);
                            out.write(intTo4ByteArray(value), 0, 4);
                        }
                    }
                }
            }
            bResult = true;
        }
        return bResult;
    }

    public boolean append(long value) {
        boolean bResult = false;
        if( out != null ) {
            out.write(MsgPackConstants.MSG_PACK_INT_64);
            // ByteBuffer's default order is big-endian, so 1L gives d3, then seven 00 bytes, then
            // 01.
            ByteBuffer b = ByteBuffer.allocate(8);
            b.putLong(0, value);
            byte[] ba = b.array();
            out.write(ba, 0, ba.length);
            bResult = true;
        }
        return bResult;
    }

    public boolean append(long value, ByteOrder order) {
        boolean bResult = false;
        if( out != null ) {
            out.write(MsgPackConstants.MSG_PACK_INT_64);
            // The caller's order controls the eight bytes, so little-endian 1L gives d3 01
            // followed by seven 00 bytes.
            ByteBuffer b = ByteBuffer.allocate(8).order(order);
            b.putLong(0, value);
            byte[] ba = b.array();
            out.write(ba, 0, ba.length);
            bResult = true;
        }
        return bResult;
    }

    public boolean append(byte value) {
        boolean bResult = false;
        if( out != null ){
            // Written as uint8, so a negative byte such as -1 comes out as cc ff and decodes as
            // 255.
            out.write(MsgPackConstants.MSG_PACK_UINT_8);
            out.write(value);
            bResult = true;
        }
        return bResult;
    }

    public boolean append(byte[] value) {
        boolean bResult = false;
        if( out != null ) {
            // Uses the same str codes as append(String); a length under 32 fits in one header
            // byte, so 5 bytes give a5 plus the data.
            int len = value.length;
            if(len < 32) {
                out.write((byte) (len | MsgPackConstants.MSG_PACK_FIX_STR));
            }
            else if(len < 65536) {
                out.write(MsgPackConstants.MSG_PACK_STR_16);
                out.write(intTo2ByteArray(len), 0, 2);
            }
            else {
                out.write(MsgPackConstants.MSG_PACK_STR_32);
                out.write(intTo4ByteArray(len), 0, 4);
            }
            out.write(value, 0, value.length);
            bResult = true;
        }
        return bResult;
    }

    /**
     * Appends a MsgPack* object: its value, or the header and entries of a map or an array.
     */
    public boolean append(BaseMsgPackObj obj) {
        boolean bResult = false;
        Object value = obj.content;
        // A map or array writes a header and then each child through this same method, so nesting
        // recurses. A map's count is half its list because keys and values alternate. Other
        // objects dispatch on the type of content: byte[] from MsgPackString and MsgPackRaw takes
        // the str form, and null content becomes nil.
        if( out != null && (obj instanceof MsgPackMap || obj instanceof MsgPackArray) ) {
            ArrayList entries = (ArrayList) value;
            if (obj instanceof MsgPackMap) {
                appendHeader(entries.size() / 2, MsgPackConstants.MSG_PACK_FIX_MAP, MsgPackConstants.MSG_PACK_MAP_16);
            } else {
                appendHeader(entries.size(), MsgPackConstants.MSG_PACK_FIX_ARRAY, MsgPackConstants.MSG_PACK_ARRAY_16);
            }
            for (Object entry : entries) {
                append((BaseMsgPackObj) entry);
            }
            bResult = true;
        } else if (value instanceof Integer) {
            bResult = append(((Integer) value).intValue());
        } else if (value instanceof Long) {
            bResult = append(((Long) value).longValue());
        } else if (value instanceof Byte) {
            bResult = append(((Byte) value).byteValue());
        } else if (value instanceof Boolean) {
            bResult = append(((Boolean) value).booleanValue());
        } else if (value instanceof byte[]) {
            bResult = append((byte[]) value);
        } else {
            bResult = append((Object) value);
        }
        return bResult;
    }

    // fixmap/fixarray header for up to 15 entries, else the 16-bit count form
    private void appendHeader(int count, byte fixCode, byte code16) {
        // Three array elements give 0x93; twenty map entries give de 00 14.
        if (count < 16) {
            out.write((byte) (count | fixCode));
        } else {
            out.write(code16);
            out.write(intTo2ByteArray(count), 0, 2);
        }
    }

    /**
     * Returns a copy of everything written since init, or null while out is null. The stream is
     * not reset, so later appends extend the next result.
     */
    public byte[] getBytes() {
        byte[] result = null;
        if(out != null) {
            result = out.toByteArray();
        }
        return result;
    }
}
