/*
 * Checks that MessagePack values at format boundaries come back unchanged when a MsgPackMap is
 * packed to bytes and a fresh MsgPackMap unpacks them into a Hashtable keyed by the string keys.
 * It also checks that MsgUnpacker reads hand-built signed ints, floats, and 32-bit array and map
 * headers.
 */
package com.belravan.android.sdk.bleconnectivity.messagepack;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Values that MsgPacker and MsgUnpacker once lost on a round trip through MsgPackMap. */
@RunWith(RobolectricTestRunner.class)
public class MsgPackRoundTripTest {

    @Test
    public void roundTripsEdgeValues() {
        // 70000 is above 65535, the largest length a 16-bit string header can hold, so only a
        // 32-bit length fits.
        char[] big = new char[70000];
        Arrays.fill(big, 'a');
        MsgPackMap map = new MsgPackMap(true);
        map.addToMap("neg", new MsgPackInteger(-33));           // below negative fixint
        map.addToMap("str", new MsgPackString(""));             // 0xa0, not a fixarray
        map.addToMap("big", new MsgPackString(new String(big))); // raw32 0xdb, not a fixstr
        map.addToMap("map", new MsgPackMap(true));              // empty map 0x80
        // i runs from 4 to 15, which adds 12 keys to the 4 above; 16 is one past the 15 entries a
        // fixmap header can count.
        for (int i = 4; i < 16; i++) {                          // 16 entries: map16 header
            map.addToMap("k" + i, new MsgPackInteger(i));
        }
        Hashtable values = new MsgPackMap(true).unpack(map.pack());
        assertEquals(16, values.size());
        assertEquals(-33, values.get("neg"));
        assertEquals("", values.get("str"));
        // The long string comes back as a ByteArrayInputStream rather than a String, so its length
        // is read through available().
        assertEquals(70000, ((ByteArrayInputStream) values.get("big")).available());
        assertEquals(new Hashtable(), values.get("map"));
        assertEquals(15, values.get("k15"));
    }

    @Test
    public void intsKeepTheirSignAndFloatsAnd32BitContainersAreRead() {
        MsgPackMap map = new MsgPackMap(true);
        // Read back as signed, 200 would become 200 − 256 = −56, and 40000 would become 40000 −
        // 65536 = −25536.
        map.addToMap("u8", new MsgPackInteger(200));     // uint8, not int8
        map.addToMap("u16", new MsgPackInteger(40000));  // uint16, not int16
        Hashtable values = new MsgPackMap(true).unpack(map.pack());
        assertEquals(200, values.get("u8"));
        assertEquals(40000, values.get("u16"));
        // In MessagePack, 0xd0 is int8 and 0xd1 is int16, so 0xff and 0xfffe must read as
        // negative.
        assertEquals(-1, new MsgUnpacker(new byte[]{(byte) 0xd0, (byte) 0xff}).getValue());
        assertEquals(-2, new MsgUnpacker(new byte[]{(byte) 0xd1, (byte) 0xff, (byte) 0xfe}).getValue());
        assertEquals(1.5f, new MsgUnpacker(new byte[]{(byte) 0xca, 0x3f, (byte) 0xc0, 0, 0}).getValue());
        assertEquals(2.5, new MsgUnpacker(new byte[]{(byte) 0xcb, 0x40, 0x04, 0, 0, 0, 0, 0, 0}).getValue());

        // {f: 1.5f, a: [7] (array32), m: {k: 1} (map32), n: 5}
        byte[] bytes = {(byte) 0x84, (byte) 0xa1, 'f', (byte) 0xca, 0x3f, (byte) 0xc0, 0, 0,
                (byte) 0xa1, 'a', (byte) 0xdd, 0, 0, 0, 1, 7,
                (byte) 0xa1, 'm', (byte) 0xdf, 0, 0, 0, 1, (byte) 0xa1, 'k', 1,
                (byte) 0xa1, 'n', 5};
        // The n entry sits after both 32-bit containers, so reading 5 there shows the reader
        // stepped over their headers and bodies to the right byte.
        values = new MsgPackMap(true).unpack(bytes);
        // A MessagePack array unpacks as a List.
        assertEquals(Arrays.asList(7), values.get("a"));
        assertEquals(1, ((Hashtable) values.get("m")).get("k"));
        assertEquals(5, values.get("n"));
    }
}
