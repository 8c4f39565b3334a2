package com.belravan.android.sdk.bleconnectivity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

/**
 * Manages the BLE service connection.
 */
class BleServiceConnection implements ServiceConnection
{
    final BleTransport service;

    /**
     * Construct a new instance.
     *
     * @param service The hosting service
     */
    BleServiceConnection(BleTransport service)
    {
        this.service = service;
    }

    // Code to manage Service lifecycle.
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder)
    {
        // The binder must be a BleRawService.LocalBinder, or this cast throws.
        service.rawService = ((BleRawService.LocalBinder) iBinder).getService();
        // A failed initialize is only logged, and the connect below still runs.
        if (!service.rawService.initialize())
        {
            Log.e(BleTransport.TAG, "Unable to initialize Bluetooth");
        }
        // Connects to the session's pen address, if one is set.
        if (service.session != null && !service.session.getAddress().isEmpty())
        {
            // Each connect raises referenceCount and registers the GATT receiver. The GATT
            // disconnect broadcast unregisters it and lowers the count, so the two must stay
            // paired.
            ++service.referenceCount;
            LocalBroadcastManager.getInstance(service.context).registerReceiver(service.gattReceiver, BleTransport.gattFilter());
            service.rawService.connect(service.session.getAddress());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName)
    {
        // rawService is cleared before notifying, so queued tasks see null and only log instead of
        // writing.
        service.rawService = null;
        service.notifyPenDisconnected();
    }
}
