/*
 * Builds the handshake request as a four-entry map with keys pcl, cmd, cmi and cma. It packs the
 * map through MsgPackMap and MsgPacker and posts the bytes as one typed frame on channel.
 */
package com.belravan.android.sdk.bleconnectivity;

import com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackInteger;
import com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackMap;
import com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackString;

class HandshakeSender {
    final BleConnection connection;
    BleTransport sender;
    /**
     * Nothing in this class assigns channel, so frames go out on channel 0 unless package code
     * sets it first.
     */
    byte channel;

    HandshakeSender(BleConnection con, BleTransport sender) {
        this.connection = con;
        this.sender = sender;
    }

    void sendHandshake(boolean aes) {
        MsgPackMap handshake = new MsgPackMap(true);
        handshake.addToMap(new MsgPackString("pcl"), new MsgPackString("dpp"));
        handshake.addToMap(new MsgPackString("cmd"), new MsgPackString("puc"));
        // The aes flag picks 6 and 8 for cmi/cma, otherwise 16 and 32. Each of these packs as a
        // single byte, for example 16 as 0x10.
        if (aes) {
            handshake.addToMap("cmi", new MsgPackInteger(6));
            handshake.addToMap("cma", new MsgPackInteger(8));
        } else {
            handshake.addToMap("cmi", new MsgPackInteger(16));
            handshake.addToMap("cma", new MsgPackInteger(32));
        }
        byte[] packed = handshake.pack();
        sender.postTypedFrame(channel, packed);
    }
}
