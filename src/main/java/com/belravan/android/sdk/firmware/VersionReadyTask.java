package com.belravan.android.sdk.firmware;

/**
 * If the callback is invoked by the UI, this ensures we run on the UI thread
 */
class VersionReadyTask implements Runnable {
    final FirmwareUpdater updater;

    VersionReadyTask(FirmwareUpdater fwu) {
        updater = fwu;
    }

    public void run() {
        // Reads latestVersion when run, which is -1 if the manifest version could not be parsed.
        updater.listener.onVersionAvailable(updater.latestVersion);
    }


}
