package com.belravan.android.sdk.firmware;

/**
 * Reports the initial progress and starts sending the first file
 */
class TransferDelayTask implements Runnable {
    final BundleTransferListener owner;

    TransferDelayTask(BundleTransferListener btl) {
        owner = btl;
    }

    public void run() {
        // Reports 0% for the current file, then sends the first file on the main thread.
        owner.device.notifyProgress(FirmwareUpdater.fileIndex, FirmwareUpdater.fileCount, 0.0f);
        owner.sendNextFile();
    }
}
