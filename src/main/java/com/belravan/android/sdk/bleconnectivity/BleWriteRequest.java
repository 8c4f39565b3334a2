/*
 * Represents one GATT write: either a characteristic write whose payload goes out as indexed
 * chunks, or a descriptor write that counts as complete at once. For a characteristic write the
 * caller takes chunks from nextChunk until isComplete returns true. chunkIndex and remaining carry
 * the position between calls, so each instance serves one pass over its payload.
 */
package com.belravan.android.sdk.bleconnectivity;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public class BleWriteRequest {
    private BluetoothGattCharacteristic characteristic = null;
    private BluetoothGattDescriptor descriptor = null;
    private int chunkIndex = 0;
    private final byte lastChunkMarker = (byte)0x80;
    private final int chunkSize = 19;
    private byte[] payload;
    private int remaining;
    private RequestType requestType = RequestType.REQUEST_CHARACTERISTIC_WRITE;

    public BleWriteRequest(BluetoothGattCharacteristic characteristic, byte[] payload) {
        this.characteristic = characteristic;
        this.payload = payload;
        this.remaining = payload.length;
    }

    /**
     * remaining stays 0 on this path, so no chunking applies and isComplete is true from the
     * start.
     */
    public BleWriteRequest(BluetoothGattDescriptor descriptor, byte[] payload) {
        this.requestType = RequestType.REQUEST_DESCRIPTOR;
        this.descriptor = descriptor;
        this.payload = payload;
    }

    public boolean isComplete() {
        boolean ret = false;
        switch (requestType) {
            case REQUEST_CHARACTERISTIC_WRITE:
                if (remaining == 0) {
                    ret = true;
                }
                break;
            case REQUEST_DESCRIPTOR:
                ret = true;
                break;
        }
        return(ret);
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public BluetoothGattDescriptor getDescriptor() {
        return descriptor;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * Each chunk is one header byte holding the chunk index, followed by up to 19 payload bytes
     * read from offset chunkIndex*19. A 45-byte payload yields chunks of 20, 20 and 8 bytes, with
     * headers 0x00, 0x01 and 0x82.
     */
    public byte[] nextChunk() {
        int size = chunkSize;
        if (remaining <= chunkSize) {
            size = remaining;
        }
        byte[] chunk = new byte[size + 1];  // extra byte for the chunk index byte
        if (size > 0) {
            System.arraycopy(payload, chunkIndex * chunkSize, chunk, 1, size);
            remaining -= size;
            chunk[0] = (byte)chunkIndex;
            chunkIndex++;
        }
        // mark the final chunk
        if (remaining == 0) {
            // Subtracting 0x80 from an index of 0..127 wraps to that index with the high bit set,
            // so 2-128 becomes 0x82. With an empty payload the lone header byte becomes 0x80.
            chunk[0] -= 0x80;
        }
        return(chunk);
    }
}
