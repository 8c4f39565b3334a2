package com.belravan.android.sdk.bleconnectivity;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Queues one message for a characteristic of the pen. A command frame starts with a 3-byte header,
 * as a response frame does (response/PacketHeader): 0x40 (has payload) with the high 4 bits of the
 * length, the low 8 bits of the length, and the command id. BleWriteRequest then cuts the message
 * into chunks.
 */
class CharacteristicWriter {
    final BleRawService rawService;

    CharacteristicWriter(BleRawService rawService) {
        this.rawService = rawService;
    }

    /**
     * @param commandId id of the command, for a framed message
     * @param characteristic where the message goes
     * @param data the message
     * @param framed true to put the frame header before the message
     */
    void write(byte commandId, BluetoothGattCharacteristic characteristic, byte[] data, boolean framed) {
        // Unframed messages go out exactly as given, with no header.
        byte[] payload = data;
        if (framed) {
            payload = new byte[data.length + 3];
            // The length takes 12 bits: a 300-byte message gives 0x41 then 0x2C. Only the low 12
            // bits of a longer length are sent.
            payload[0] = (byte) (0x40 | ((data.length >> 8) & 0x0F));
            payload[1] = (byte) (data.length & 0xFF);
            // Only the low 7 bits of the command id are kept.
            payload[2] = (byte) (commandId & 0x7F);
            System.arraycopy(data, 0, payload, 3, data.length);
        }
        rawService.processGattRequest(new BleWriteRequest(characteristic, payload));
    }
}
