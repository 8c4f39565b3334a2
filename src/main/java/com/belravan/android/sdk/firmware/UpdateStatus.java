package com.belravan.android.sdk.firmware;

/**
 * Application Status of firmware based on the current pen version
 */
public enum UpdateStatus {
    /**
     * checkStatus returns only none, available or required; pending_checks is never returned.
     */
    pending_checks, none, available, required
}
