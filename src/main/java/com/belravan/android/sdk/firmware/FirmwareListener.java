/*
 * Callbacks through which the firmware updater delivers the parsed update manifest and the latest
 * version read from it.
 */
package com.belravan.android.sdk.firmware;

import org.w3c.dom.Document;

/** Callback function definitions */
public interface FirmwareListener {
    public void onVersionAvailable(long version);
    public void onManifestLoaded(Document newManifest);
}
