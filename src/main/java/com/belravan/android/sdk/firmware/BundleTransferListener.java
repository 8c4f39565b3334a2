/*
 * Runs the firmware bundle upload as a chain of transfer callbacks. A failed speed change is
 * retried, and a successful one requests the pen's file list. onFileList then schedules the first
 * send, and each onFileSent either sends the next file or, after the last one, starts
 * installation. Files come one at a time from FirmwareFileSource, and progress lives in
 * FirmwareUpdater's static transferredBytes, fileIndex and fileCount.
 * FirmwareUpdater.performUpdate builds this listener and starts the chain with setSpeed.
 */
package com.belravan.android.sdk.firmware;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belravan.android.sdk.bleconnectivity.BleTransport;
import com.belravan.android.sdk.bleconnectivity.Checksums;
import com.belravan.android.sdk.bleconnectivity.FileTransferCallback;
import com.belravan.android.sdk.bleconnectivity.RemoteFileInfo;
import com.belravan.android.sdk.bleconnectivity.TransferChannel;

import java.util.ArrayList;

/**
 * Receives the file transfer callbacks while the firmware bundle is sent to the pen
 */
class BundleTransferListener implements FileTransferCallback {
    final FirmwareUpdater updater;
    final FirmwareFileSource fileSource;
    final TransferChannel transferChannel;
    final BleTransport device;
    /**
     * The pen's file list from onFileList; sendNextFile reads it, so it must be set before the
     * first send.
     */
    ArrayList remoteFiles;
    int attempts;

    BundleTransferListener(FirmwareUpdater fwu, TransferChannel tc, BleTransport ctx, FirmwareFileSource files) {
        updater = fwu;
        transferChannel = tc;
        device = ctx;
        fileSource = files;
        attempts = 0;
    }

    @Override
    public void onSpeedChange(boolean result, int errorCode) {
        if (result) {
            // speed is set to high, get files list
            transferChannel.requestFileList(device, true, true, this);
        } else {
            // retry set speed
            if (attempts++ < 10) {
                // Allows up to ten retries: attempts 0 to 9 pass the check, and the eleventh
                // failure is only logged, which ends the chain.
                transferChannel.setSpeed(device, true, this);
            } else {
                Log.e(FirmwareUpdater.TAG, "FILE TX: error changing speed, retCode = " + errorCode);
            }
        }
    }

    @Override
    public void onFileList(boolean result, int errorCode, ArrayList fileList) {
        if (!result) {
            Log.e(FirmwareUpdater.TAG, "FILE TX: error getting file list, retCode = " + errorCode);
        } else {
            remoteFiles = fileList;

            if (fileSource.files != null) {
                // fileIndex is one-based, so progress reads as file 1 of fileCount.
                FirmwareUpdater.fileCount = fileSource.files.length;
                FirmwareUpdater.fileIndex = 1;

                // allow the UI time to display firmware info
                Handler handle = new Handler(Looper.getMainLooper());
                TransferDelayTask launchDuties = new TransferDelayTask(this);
                // Starts the first send 500 ms later on the main thread, through
                // TransferDelayTask.
                handle.postDelayed(launchDuties, 500);
            } else {
                Log.e(FirmwareUpdater.TAG, "FILE TX: directoryList.files is null!");
            }
        }
    }

    /**
     * Takes the next entry and sends it, or skips it when the pen already holds a copy with the
     * same name, size and checksum; a null entry or any exception is logged and starts no further
     * send.
     */
    void sendNextFile() {
        try {
            FileEntry entry = fileSource.nextFile();
            if (entry == null) {
                String message = "FILE TX: put next file error, not found file info";
                Log.e(FirmwareUpdater.TAG, message);
            } else {
                boolean alreadyUploaded = false;
                int skipBytes = 0;

                // only the first remote file with the same name is checked
                for (Object remote_ : remoteFiles) {
                    RemoteFileInfo remoteFile = (RemoteFileInfo) remote_;
                    if (entry.name.equals(remoteFile.getName())) {
                        int remoteFileChecksum = remoteFile.getChecksum();
                        // The local checksum covers only the remote file's size, so a partial copy
                        // on the pen can match a prefix of the local file.
                        int checksum = Checksums.compute(entry.stream, remoteFile.getSize());

                        if (remoteFileChecksum == checksum) {
                            // A matching prefix is passed to sendFile as skipBytes; the file
                            // counts as complete only when that size equals the bytes still
                            // available.
                            skipBytes = remoteFile.getSize();
                            if (skipBytes == entry.stream.available()) {
                                alreadyUploaded = true;
                            }
                        }
                        break;
                    }
                }

                if (alreadyUploaded) {
                    entry.stream.close();
                    // A skipped file goes through onFileSent, so the byte total and file index
                    // advance just as for a real send.
                    onFileSent(true, 0, skipBytes);
                    return;
                }
                transferChannel.sendFile(device, entry.name, entry.stream, skipBytes, this);
            }
        } catch (Exception ex) {
            Log.e(FirmwareUpdater.TAG, "FILE TX: put next file error, ex=" + ex.getLocalizedMessage());
            ex.printStackTrace();
            device.notifyMessage(ex.getLocalizedMessage());
        }
    }

    @Override
    public void onFileSent(boolean result, int errorCode, int sentBytes)
    {
        try {
            FirmwareUpdater.transferredBytes += sentBytes;
            FirmwareUpdater.fileIndex++;

            // A failure takes precedence over remaining files: it is logged and reported instead
            // of the upload continuing.
            if (fileSource.hasMoreFiles() || !result) {
                if (result) {
                    sendNextFile();
                } else {
                    String message = "FILE TX: put file error, retCode=" + errorCode;
                    Log.e(FirmwareUpdater.TAG, message);
                    transferChannel.sendFileName(device, "*", this);
                    device.notifyMessage(message);
                }
            } else {
                // finish device uploading
                device.notifyReady();
                device.notifyConnected();

                // Reached only after the last file succeeds; onInstallResult then ends the run.
                transferChannel.installFiles(device, this);
            }
        } catch (Exception ex) {
            Log.e(FirmwareUpdater.TAG, "FILE TX: put file error, ex=" + ex.getLocalizedMessage());
            ex.printStackTrace();
            device.notifyMessage(ex.getLocalizedMessage());
        }
    }

    @Override
    public boolean onProgress(int bytesDone, int bytesTotal) {
        // Progress is reported only on every third callback; e.g. 512 of 2048 bytes gives 0.25.
        if (++updater.counter % 3 == 0) {
            float percent = (float)bytesDone / (float)bytesTotal;
            device.notifyProgress(FirmwareUpdater.fileIndex, FirmwareUpdater.fileCount, percent);
            updater.counter = 0;
        }

        return !updater.inProgress;
    }

    @Override
    public void onInstallProgress(boolean result, int done, int failed) { }

    @Override
    public void onInstallResult(boolean result, int errorCode) {
        updater.releaseDevice(device);
        // Success needs both a true result and a zero error code; the device is released first in
        // either case.
        if (result && errorCode == 0) {
            device.onFailure();
            Log.i(FirmwareUpdater.TAG, "INSTALL completed: result " + result);
        } else {
            device.notifyMessage(String.format("Failed to install files: %d", errorCode));
        }
    }
}
