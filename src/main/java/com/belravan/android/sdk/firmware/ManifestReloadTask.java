package com.belravan.android.sdk.firmware;

/**
 * If the callback is invoked by the UI, this ensures we run on the UI thread
 */
class ManifestReloadTask implements Runnable {
    final FirmwareUpdater updater;

    ManifestReloadTask(FirmwareUpdater fwu) {
        updater = fwu;
    }

    public void run() {
        // Reads the static manifest when run, not when posted. The listener must not be null then.
        updater.listener.onManifestLoaded(updater.manifest);
    }
}
