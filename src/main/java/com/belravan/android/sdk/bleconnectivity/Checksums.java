package com.belravan.android.sdk.bleconnectivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Checksum of the files that are sent to the pen: the CRC32 of their bytes.
 */
public class Checksums {

    /**
     * @param stream the file's bytes; its position is left where it was
     * @param length how many bytes, from the stream's position, to check
     * @return the CRC32 of those bytes
     */
    public static int compute(InputStream stream, int length) throws IOException {
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[2048];
        stream.mark(length);
        int left = length;
        int read;
        while (left > 0 && (read = stream.read(buffer, 0, Math.min(buffer.length, left))) > 0) {
            crc.update(buffer, 0, read);
            left -= read;
        }
        stream.reset();
        return (int) crc.getValue();
    }
}
