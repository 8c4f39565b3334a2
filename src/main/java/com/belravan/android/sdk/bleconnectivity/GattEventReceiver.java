/*
 * Reacts to local broadcasts from the raw BLE service and updates the transport's shared state. A
 * connect broadcast marks the link connected and enabled. A disconnect tears the link down, clears
 * the session, unregisters this receiver and closes the raw service once the reference count falls
 * to zero. Service discovery walks every GATT service, and data broadcasts are routed by which
 * byte-array extra they carry. All work goes through BleTransport fields that BleServiceConnection
 * and the write tasks also use.
 */
package com.belravan.android.sdk.bleconnectivity;

import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.belravan.android.sdk.session.DeviceListener;
import com.belravan.android.sdk.session.device.DeviceEvent;

import java.util.List;

/**
 * Receives GATT connection, service discovery and data broadcasts.
 */
class GattEventReceiver extends BroadcastReceiver
{
    final BleTransport service;

    GattEventReceiver(BleTransport service)
    {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        if ("com.belravan.ble.ACTION_GATT_CONNECTED".equals(action))
        {
            Log.i(BleTransport.TAG, "BroadcastReceiver: onReceive - action=" + action);
            // rawService is null after the service connection drops, but the listener is still
            // told about the connection.
            if (service.rawService != null)
            {
                service.rawService.setState(BluetoothProfile.STATE_CONNECTED);
                service.enabled = true;
            }
            
            DeviceListener handler = service.callback.getConnectionListener();
            if (handler != null)
            {
                // No DeviceEvent is built here, so listeners receive null.
                handler.onConnectedDevice(service.callback, (DeviceEvent) null);
            }
            
        }
        else if ("com.belravan.ble.ACTION_GATT_DISCONNECTED".equals(action))
        {
            Log.i(BleTransport.TAG, "onReceive() - action=" + action);

            if (service.rawService != null)
            {
                service.rawService.disconnect();
                service.rawService.setState(BluetoothProfile.STATE_DISCONNECTED);
                // With the session cleared, a later onServiceConnected does not reconnect, because
                // it connects only when a session address is set.
                service.session = null;
                service.enabled = false;
            }
            
            service.notifyPenDisconnected();

            DeviceListener handler = service.callback.getConnectionListener();
            if (handler != null)
            {
                handler.onDisconnectedDevice(service.callback, null);
            }
            
            // Undoes the registration and the reference increment that
            // BleServiceConnection.onServiceConnected made when it started the connection.
            LocalBroadcastManager.getInstance(service.context).unregisterReceiver(service.gattReceiver);
            --service.referenceCount;
            
            // Example: one registered connection gives a count of 1, this disconnect drops it to
            // 0, and the raw service is closed.
            if (service.referenceCount <= 0)
            {
                if (service.rawService != null)
                {
                    service.rawService.close();
                }
            }
        }
        else if ("com.belravan.ble.ACTION_GATT_SERVICES_DISCOVERED".equals(action))
        {
            Log.i(BleTransport.TAG, "BroadcastReceiver: onReceive - action=" + action);
            
            if (service.rawService != null)
            {
                // Holds the raw service's lock while fetching and walking the service list.
                synchronized (service.rawService)
                {
                    List<BluetoothGattService> gatt_services = service.rawService.getSupportedGattServices2();
                    if (gatt_services != null)
                    {
                        boolean firmwareQueried = false;
                        for (BluetoothGattService gatt_service : gatt_services)
                        {
                            // Only the first service for which dispatchFirmwareQuery returns true
                            // triggers the query; every service, that one included, still goes to
                            // dispatchFirmwareService.
                            if (!firmwareQueried)
                            {
                                firmwareQueried = BleTransport.dispatchFirmwareQuery(service, gatt_service);
                            }
                            
                            BleTransport.dispatchFirmwareService(service, gatt_service, false);
                        }
                    }
                }
            }
            else
            {
                Log.i(BleTransport.TAG, "BroadcastReceiver() - BleRawService is MISSING or Already disconnected from BleService.");
            }
        }
        else if ("com.belravan.ble.ACTION_DATA_AVAILABLE".equals(action))
        {
            // Extras are checked in a fixed order: pen version, response, license, coordinate,
            // page address, raw. Only the first one present is handled, so a broadcast with two of
            // them is routed by the earlier.
            byte[] data = intent.getByteArrayExtra("com.belravan.ble.PEN_VERSION_DATA");
            if (data != null)
            {
                service.setPenName(data);
            }
            else
            {
                data = intent.getByteArrayExtra("com.belravan.ble.RESPONSE_DATA");
                if (data != null)
                {
                    BleTransport.dispatchCommandResponse(service, data);
                }
                else
                {
                    data = intent.getByteArrayExtra("com.belravan.ble.LICENSE_DATA");
                    if (data != null)
                    {
                        BleTransport.dispatchFragment(service, data);
                    }
                    else
                    {
                        data = intent.getByteArrayExtra("com.belravan.ble.COORD_DATA");
                        if (data != null)
                        {
                            service.addPoint(data);
                        }
                        else
                        {
                            data = intent.getByteArrayExtra("com.belravan.ble.PAGEADDR_DATA");
                            if (data != null)
                            {
                                service.reportTimestamp(data);
                            }
                            else
                            {
                            	// The raw extra is the fallback and goes to handleResponse as
                            	// read, so it is null when none of the listed extras is present.
                            	data = intent.getByteArrayExtra("com.belravan.ble.RAW_DATA");
                            	service.handleResponse(data);
                            }
                        }
                    }
                }
            }
        }
    }
}
