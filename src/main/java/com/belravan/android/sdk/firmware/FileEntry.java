/*
 * Pairs an upload name with the in-memory stream of its bytes.
 */
package com.belravan.android.sdk.firmware;

import java.io.InputStream;

class FileEntry {
 String name;
 InputStream stream;
}
