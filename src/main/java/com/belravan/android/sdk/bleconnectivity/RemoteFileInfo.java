package com.belravan.android.sdk.bleconnectivity;

/**
 * A file that the pen holds: its name, size and checksum (Checksums.compute of its bytes).
 */
public class RemoteFileInfo {
    private final String name;
    private final int checksum;
    private final int size;

    public RemoteFileInfo(String name, int checksum, int size) {
        this.name = name;
        this.checksum = checksum;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public int getChecksum() {
        return checksum;
    }

    public int getSize() {
        return size;
    }
}
