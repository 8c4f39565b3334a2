package com.belravan.android.sdk.bleconnectivity;

import java.util.ArrayList;

/**
 * Receives the progress and results of the file transfers that a TransferChannel runs.
 */
public interface FileTransferCallback {

    void onSpeedChange(boolean result, int errorCode);

    /**
     * @param fileList the pen's files, as RemoteFileInfo
     */
    void onFileList(boolean result, int errorCode, ArrayList fileList);

    void onFileSent(boolean result, int errorCode, int sentBytes);

    /**
     * @return true to go on sending, false to stop the transfer
     */
    boolean onProgress(int bytesDone, int bytesTotal);

    void onInstallProgress(boolean result, int done, int failed);

    void onInstallResult(boolean result, int errorCode);
}
