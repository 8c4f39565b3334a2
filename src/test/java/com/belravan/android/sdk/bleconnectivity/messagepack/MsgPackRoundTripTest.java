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
        char[] big = new char[70000];
        Arrays.fill(big, 'a');
        MsgPackMap map = new MsgPackMap(true);
        map.addToMap("neg", new MsgPackInteger(-33));           // below negative fixint
        map.addToMap("str", new MsgPackString(""));             // 0xa0, not a fixarray
        map.addToMap("big", new MsgPackString(new String(big))); // raw32 0xdb, not a fixstr
        map.addToMap("map", new MsgPackMap(true));              // empty map 0x80
        for (int i = 4; i < 16; i++) {                          // 16 entries: map16 header
            map.addToMap("k" + i, new MsgPackInteger(i));
        }
        Hashtable values = new MsgPackMap(true).unpack(map.pack());
        assertEquals(16, values.size());
        assertEquals(-33, values.get("neg"));
        assertEquals("", values.get("str"));
        assertEquals(70000, ((ByteArrayInputStream) values.get("big")).available());
        assertEquals(new Hashtable(), values.get("map"));
        assertEquals(15, values.get("k15"));
    }
}
