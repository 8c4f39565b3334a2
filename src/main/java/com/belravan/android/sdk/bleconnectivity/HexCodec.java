package com.belravan.android.sdk.bleconnectivity;

import com.belravan.android.sdkservice.Utils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Hex text to bytes and back, and readers for the byte streams of pen replies.
 */
public final class HexCodec {

    private HexCodec() {
    }

    /**
     * @param hex hex text, two digits a byte
     * @return the bytes it stands for
     */
    public static byte[] decode(String hex) {
        return Utils.hexStringToByteArray(hex);
    }

    /**
     * @param data bytes to write
     * @param upperCase true for upper-case digits
     * @return the bytes as hex text, two digits a byte, without separators
     */
    public static String toHexString(byte[] data, boolean upperCase) {
        StringBuilder hex = new StringBuilder(2 * data.length);
        for (byte b : data) {
            hex.append(String.format(upperCase ? "%02X" : "%02x", b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * @return the bytes left in the stream
     */
    public static byte[] readAll(ByteArrayInputStream in) {
        byte[] bytes = new byte[in.available()];
        in.read(bytes, 0, bytes.length);
        return bytes;
    }

    /**
     * @return the next 8 bytes of the stream as a big-endian long
     */
    public static long readLong(InputStream in) throws IOException {
        return new DataInputStream(in).readLong();
    }
}
