/*
 * Packs a command map and compares its bytes with the MessagePack encoding expected, then packs a
 * reply map, unpacks it with a fresh map and checks the Java type that comes back for each value.
 * Keys go in either as MsgPackString or as plain String through the other addToMap overload.
 */
package com.belravan.android.sdk.bleconnectivity.messagepack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Commands packed as PenCommandSender builds them, replies unpacked as CommandResponse reads them. */
@RunWith(RobolectricTestRunner.class)
public class MsgPackMapTest {

    @Test
    public void packsCommandAndUnpacksReply() {
        byte[] fp = {0x12, 0x34, 0x56, (byte) 0x9a, (byte) 0xbc, (byte) 0xde};
        // sendPdaInfo's map
        MsgPackMap map = new MsgPackMap(true);
        map.addToMap(new MsgPackString("pcl"), new MsgPackString("dpp"));
        map.addToMap(new MsgPackString("cmd"), new MsgPackString("pda"));
        map.addToMap(new MsgPackString("fp"), new MsgPackRaw(fp));
        map.addToMap(new MsgPackString("typ"), new MsgPackInteger(1));
        map.addToMap(new MsgPackString("nm"), new MsgPackString("Acme"));
        // 0x85 is a fixmap of five entries; each short string is 0xa0 plus its length followed by
        // its bytes, the raw fp is 0xa6 with its six bytes, and 1 is packed as a single byte; the
        // entries come out in the order they were added.
        assertArrayEquals(new byte[]{(byte) 0x85, (byte) 0xa3, 'p', 'c', 'l', (byte) 0xa3, 'd', 'p', 'p',
                (byte) 0xa3, 'c', 'm', 'd', (byte) 0xa3, 'p', 'd', 'a', (byte) 0xa2, 'f', 'p', (byte) 0xa6,
                0x12, 0x34, 0x56, (byte) 0x9a, (byte) 0xbc, (byte) 0xde, (byte) 0xa3, 't', 'y', 'p', 1,
                (byte) 0xa2, 'n', 'm', (byte) 0xa4, 'A', 'c', 'm', 'e'}, map.pack());

        // a drd reply, with a nested map
        MsgPackMap reply = new MsgPackMap(true);
        MsgPackMap info = new MsgPackMap(true);
        info.addToMap("bat", new MsgPackInteger(300));
        reply.addToMap("ret", new MsgPackInteger(0));
        reply.addToMap("fp", new MsgPackRaw(fp));
        reply.addToMap("nm", new MsgPackString("Pen 7"));
        reply.addToMap("ls", new MsgPackLong(1700000000123L));
        reply.addToMap("all", new MsgPackBoolean(true));
        reply.addToMap("inf", info);
        // Unpacking gives back a Hashtable keyed by the string keys.
        Hashtable values = new MsgPackMap(true).unpack(reply.pack());
        assertEquals(Integer.valueOf(0), (Integer) values.get("ret"));
        // Raw bytes come back as a ByteArrayInputStream, which is read in full through
        // available().
        ByteArrayInputStream fpIn = (ByteArrayInputStream) values.get("fp");
        byte[] read = new byte[fpIn.available()];
        fpIn.read(read, 0, read.length);
        assertArrayEquals(fp, read);
        assertEquals("Pen 7", (String) values.get("nm"));
        // A MsgPackLong comes back as a Long, while the integers come back as Integers.
        assertEquals(Long.valueOf(1700000000123L), (Long) values.get("ls"));
        assertEquals(Boolean.TRUE, values.get("all"));
        // The nested map comes back as a Hashtable of its own.
        assertEquals(Integer.valueOf(300), ((Hashtable) values.get("inf")).get("bat"));
    }
}
