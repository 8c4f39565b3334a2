/*
 * Runnable whose run does nothing; it only keeps a reference to its host activity.
 */
package com.belravan.android.sdk.app;

class NoOpRunnable implements Runnable {

    final PenHomeActivity host;

    NoOpRunnable(PenHomeActivity host) {
        this.host = host;
    }

    @Override
    public void run() {
        // No-Op
    }

}
