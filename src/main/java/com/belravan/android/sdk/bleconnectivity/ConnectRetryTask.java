package com.belravan.android.sdk.bleconnectivity;

/**
 * Runnable that stops the LE scan.
 */
class ConnectRetryTask implements Runnable
{
    final BleTransport service;

    /**
     * Construct a new instance.
     *
     * @param service The hosting service
     */
    ConnectRetryTask(BleTransport service)
    {
        this.service = service;
    }

    @Override
    public void run()
    {
        // A run only stops the LE scan; it starts no new connect.
        service.stopLeScan();
    }
}
