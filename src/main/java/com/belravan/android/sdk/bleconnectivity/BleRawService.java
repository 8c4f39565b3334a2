package com.belravan.android.sdk.bleconnectivity;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.belravan.android.sdk.response.ResponseHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Service for managing physical connection to the pen over BLE.
 */
public class BleRawService extends Service {
    /**
     * Log tag
     */
    final static String TAG = BleRawService.class.getSimpleName();

    /**
     * Pen GATT connection state (0 initially, 2 when connected)
     */
    int connectionState = 0;
    /**
     * Handle to BLE Manager
     */
    private BluetoothManager bluetoothManager;

    /**
     * Handle to BLE Adapter.
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Device address of a pen we are connecting to.
     */
    String deviceAddress;

    /**
     * Handle to BLE Gatt.
     */
    volatile BluetoothGatt gatt;

    /**
     * Response handler of the current connection, cleared on close.
     */
    volatile ResponseHandler pendingResponse = null;

    /**
     * GATT requests for write operations on the GATT queue
     */
    private List gattRequests = new ArrayList();

    /**
     * Flag for whether a gatt operation is in progress.
     */
    private boolean gattOperationPending = false;

    /**
     * Characteristic we are trying to read/write
     */
    private volatile BluetoothGattCharacteristic pendingCharacteristic = null;

    /**
     * UUID's of services supported by the pen
     */
    private String[] serviceUuids = new String[] {
            "e03e78a0-cf4a-11e1-8ffc-0002a5d5c51b",
            "0000180a-0000-1000-8000-00805f9b34fb",
            "0049c5f4-e4ab-4afe-9486-1c9b278f0c15",
            "00beefa0-cf4a-11e1-8ffc-0002a5d5c51b"
    };

    /**
     * Bluetooth service binder.
     */
    private final IBinder binder = new LocalBinder(this);

    /**
     * Binder through which the transport reaches this service in the same process.
     */
    public static class LocalBinder extends Binder {
        private final BleRawService service;

        public LocalBinder(BleRawService service) {
            this.service = service;
        }

        public BleRawService getService() {
            return service;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder, so every client reaches this one service instance.
        return binder;
    }

    /*
     * Close the service once all activities unbind
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // Closing here drops the GATT handle, the pending response and any queued writes before
        // the framework unbinds.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Accessor for the connection state
     * 
     * @return Pen GATT connection state
     */
    public int getState() {
        return connectionState;
    }

    /**
     * Mutator for the connection state
     * 
     * @param state New GATT connection state
     */
    public void setState(int state) {
        // setCharacteristicNotification2 compares this value to BluetoothProfile.STATE_CONNECTED
        // (2), so callers must store BluetoothProfile states here.
        connectionState = state;
    }

    /**
     * Initializes a reference to the local Bluetooth adapter. This call has to be made before other
     * request's/commands can be sent.
     * 
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
        boolean rc = true;
        if (bluetoothManager == null) {
            // The manager is fetched once and cached; the adapter below is fetched again on every
            // call.
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(TAG, "initialize() - Unable to initialize BluetoothManager.");
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(TAG, "initialize() - Unable to obtain a BluetoothAdapter.");
            rc = false;
        }

        return rc;
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     * 
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The connection result is
     *         reported asynchronously
     */
    public boolean connect(String address) {
        boolean rc = false;
        // Without initialize() having set the adapter, nothing is posted and the call fails.
        if (bluetoothAdapter == null || address == null) {
            rc = false;
        }
        else {
            // If a GATT handle already exists for the requested pen,
            // issue the GATT connect command on the main thread.
            if (this.deviceAddress != null && address.equals(this.deviceAddress) && gatt != null) {
                // To make sure the connect is processed on main thread
                Handler handler = new Handler(Looper.getMainLooper());
                // True only means the runnable was posted; the connection result arrives later.
                handler.post(new ReconnectRunnable(this));
                rc = true;
            }
            else {
                // remote device
                final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
                // A malformed address makes getRemoteDevice throw rather than return null, so that
                // exception reaches the caller.
                if (device == null) {
                    rc = false;
                }
                else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new ConnectRunnable(this, this, device, address));
                    rc = true;
                }
            }
        }

        return rc;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously.
     */
    public void disconnect() {
        // With no GATT handle there is nothing to disconnect, so only a warning is logged.
        if (gatt == null) {
            Log.w(TAG, "disconnect(): BluetoothAdapter not initialized, thread= "
                    + Thread.currentThread().getId());
        }
        else {
            try {
                // The handle is kept after disconnecting; close() must still be called to release
                // it.
                gatt.disconnect();
            }
            catch (SecurityException e) {
                Log.e(TAG,
                        "disconnect(): from GATT failed with a SecurityException and the following exception message: "
                                + e.getMessage());
            }
        }
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    public void close() {
        // With no handle, the write queue and pending flag are left untouched.
        if (gatt == null) {
            Log.w(TAG, "close(): BluetoothAdapter not initialized, thread="
                    + Thread.currentThread().getId());
        }
        else {
            try {
                gatt.close();
            }
            catch (NullPointerException e) {
                Log.e(TAG,
                        "close(): failed with a NullPointerException and the following exception message: "
                                + e.getMessage());
            }
            catch (SecurityException e) {
                Log.e(TAG,
                        "close(): failed with a SecurityException and the following exception message: "
                                + e.getMessage());
            }
            // These are cleared even when gatt.close() threw, so later calls see no handle.
            pendingResponse = null;
            gatt = null;
            // the requests and the write in flight went with the connection
            synchronized (gattRequests) {
                // This runs under the lock that processGattRequest and finishGattOperation use, so
                // no write can start between the clear and the flag reset.
                gattRequests.clear();
                gattOperationPending = false;
            }
        }
    }

    /**
     * Request that a gatt operation be performed to read the value for a given characteristic.
     * 
     * @param characteristic The characteristic to read from.
     */
    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Returns false when there is no handle or a SecurityException is thrown; true only means
        // the read was accepted.
        boolean rc = false;
        if (gatt == null) {
            Log.w(TAG, "readCharacteristic(): BluetoothAdapter not initialized, thread="
                    + Thread.currentThread().getId());
        }
        else {
            try {
                rc = gatt.readCharacteristic(characteristic);
            }
            catch (SecurityException e) {
                Log.e(TAG,
                        "readCharacteristic() failed with a SecurityException and the following exception message: "
                                + e.getMessage());
            }
        }
        return rc;
    }

    /**
     * Request that a gatt operation be performed to write the value for a given characteristic.
     * 
     * @param characteristic The characteristic to write to.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // processGattRequest calls this for its retries while holding the queue lock.
        boolean rc = false;
        if (gatt == null) {
            Log.w(TAG, "writeCharacteristic(): BluetoothAdapter not initialized, thread="
                    + Thread.currentThread().getId());
        }
        else {
            try {
                rc = gatt.writeCharacteristic(characteristic);
            }
            catch (SecurityException e) {
                Log.e(TAG,
                        "readCharacteristic() failed with a SecurityException and the following exception message: "
                                + e.getMessage());
            }
        }
        return rc;
    }

    /**
     * Enables or disables notification on a give characteristic.
     * 
     * @param characteristic Characteristic to act on.
     * @param enabled If true, enable notification. False otherwise.
     */
    public void setCharacteristicNotification2(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        // The local notification setting changes even when not connected; the descriptor write
        // below needs STATE_CONNECTED.
        if (characteristic != null && gatt != null) {
            try {
                gatt.setCharacteristicNotification(characteristic, enabled);
            }
            catch (SecurityException e) {
                Log.e(TAG,
                        "setCharacteristicNotification() failed with a SecurityException and the following exception message: "
                                + e.getMessage());
            }
            // When connected, also queue the notification descriptor write.
            if (BluetoothProfile.STATE_CONNECTED == connectionState) {
                // A characteristic without the configuration descriptor gets no descriptor write,
                // and nothing reports it.
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID
                        .fromString(BleConstants.CLIENT_CONFIG_DESCRIPTOR_UUID));
                if (descriptor != null) {
                    // The write is queued rather than written directly, because BluetoothGatt
                    // takes only one outstanding operation at a time.
                    processGattRequest(new BleWriteRequest(
                            descriptor,
                            enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE));
                }
            }
        }
    }

    /**
     * Retrieves a list of supported GATT services on the connected device. This should be invoked
     * only after service discovery completed callback onServicesDiscovered (BluetoothGatt gatt, int
     * status).
     * 
     * @return A list of supported services.
     */
    public List getSupportedGattServices2() {
        // Never returns null: with no handle, or after a SecurityException, the list is empty.
        List gattServices = null;
        if (gatt == null) {
            gattServices = new ArrayList();
        }
        else {
            try {
                gattServices = gatt.getServices();
            }
            catch (SecurityException e) {
                Log.e(TAG,
                        "getSupportedGattServices() failed with a SecurityException and the following exception message: "
                                + e.getMessage());
            }
            if (gattServices != null) {
                gattServices = filterKnownServices(gattServices);
            }
            else {
                gattServices = new ArrayList();
            }
        }
        return gattServices;
    }

    /**
     * Filter out services that we recognize
     */
    private List filterKnownServices(List services) {
        // Output keeps the input order; the capacity is only a size hint.
        List filteredServices = new ArrayList(serviceUuids.length);
        Iterator iter = services.iterator();
        while (iter.hasNext()) {
            BluetoothGattService service = (BluetoothGattService) iter.next();
            // UUIDs are compared case-insensitively, and the break adds each matching service
            // once.
            for (String uuid : serviceUuids) {
                if (service.getUuid().toString().equalsIgnoreCase(uuid)) {
                    filteredServices.add(service);
                    break;
                }
            }
        }
        return filteredServices;
    }

    /**
     * Locate the first service with available license characteristic on the connected device.
     */
    public BluetoothGattCharacteristic findLicenseCharacteristic(List gattServices) {
        // The services list must not be null. The first match wins, even when several services
        // carry the same UUID.
        BluetoothGattCharacteristic characteristic = null;

        // Loop through available GATT Services.
        for (Iterator serviceIterator = gattServices.iterator(); serviceIterator.hasNext();) {
            BluetoothGattService gattService = (BluetoothGattService) serviceIterator.next();
            if (!gattService.getUuid().toString().equalsIgnoreCase("00beefa0-cf4a-11e1-8ffc-0002a5d5c51b"))
                continue;
              // Loop through available Characteristics.
            for (Iterator gattCharacteristicIterator = gattService.getCharacteristics()
                    .iterator(); gattCharacteristicIterator.hasNext();) {
                // Determine if the expected characteristic exists
                characteristic = (BluetoothGattCharacteristic) gattCharacteristicIterator.next();
                if (characteristic.getUuid().toString()
                        .equalsIgnoreCase("01beefa0-cf4a-11e1-8ffc-0002a5d5c51b")) {
                    return characteristic;
                }
            }
        }

        // The loop variable still holds the last characteristic examined, so null is returned
        // explicitly.
        return null;
    }

    /**
     * Locate the first service with available command characteristic on the connected device.
     */
    public BluetoothGattCharacteristic findCommandCharacteristic(List gattServices) {
        // The command and response characteristics are looked up in the same service.
        BluetoothGattCharacteristic characteristic = null;

        // Loop through available GATT Services.
        for (Iterator serviceIterator = gattServices.iterator(); serviceIterator.hasNext();) {
            BluetoothGattService gattService = (BluetoothGattService) serviceIterator.next();
            if (!gattService.getUuid().toString()
                    .equalsIgnoreCase("0049c5f4-e4ab-4afe-9486-1c9b278f0c15"))
                continue;
              // Loop through available Characteristics.
            for (Iterator gattCharacteristicIterator = gattService.getCharacteristics()
                    .iterator(); gattCharacteristicIterator.hasNext();) {
                // Determine if the expected characteristic exists
                characteristic = (BluetoothGattCharacteristic) gattCharacteristicIterator.next();
                if (characteristic.getUuid().toString()
                        .equalsIgnoreCase("0149c5f4-e4ab-4afe-9486-1c9b278f0c15")) {
                    return characteristic;
                }
            }
        }

        return null;
    }

    /**
     * Accessor for the pending characteristic
     * 
     * @return The pending characteristic
     */
    public BluetoothGattCharacteristic getPendingCharacteristic() {
        return pendingCharacteristic;
    }

    /**
     * Mutator for the pending characteristic
     * 
     * @param characteristic The pending characteristic
     */
    public void setPendingCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.pendingCharacteristic = characteristic;
    }

    /**
     * Locate the first service with available response characteristic on the connected device.
     */
    public BluetoothGattCharacteristic findResponseCharacteristic(List gattServices) {
        BluetoothGattCharacteristic characteristic = null;

        // Loop through available GATT Services.
        for (Iterator serviceIterator = gattServices.iterator(); serviceIterator.hasNext();) {
            BluetoothGattService gattService = (BluetoothGattService) serviceIterator.next();
            if (!gattService.getUuid().toString()
                    .equalsIgnoreCase("0049c5f4-e4ab-4afe-9486-1c9b278f0c15"))
                continue;
              // Loop through available Characteristics.
            for (Iterator gattCharacteristicIterator = gattService.getCharacteristics()
                    .iterator(); gattCharacteristicIterator.hasNext();) {
                // Determine if the expected characteristic exists
                characteristic = (BluetoothGattCharacteristic) gattCharacteristicIterator.next();
                if (characteristic.getUuid().toString()
                        .equalsIgnoreCase("0249c5f4-e4ab-4afe-9486-1c9b278f0c15")) {
                    return characteristic;
                }
            }
        }

        return null;
    }

    /**
     * Broadcast status update events based on simple string action.
     * 
     * @param action The action to broadcast
     */
    public void broadcastAction(final String action) {
        // This is a local broadcast, so only receivers registered in this process get it.
        final Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Broadcast updates about data received updates
     * 
     * @param action The action to broadcast
     * @param characteristic The characteristic to broadcast
     */
    public void broadcastCharacteristicData(final String action,
                                            final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);

        // Pick the extra key from the characteristic UUID.
        String serviceUUID = characteristic.getUuid().toString();
        byte[] data = characteristic.getValue();
        String actionKey = "";
        if (serviceUUID.equalsIgnoreCase("00002a26-0000-1000-8000-00805f9b34fb")) {
            actionKey = "com.belravan.ble.PEN_VERSION_DATA";
        }
        else if (serviceUUID.equalsIgnoreCase("e53e78a0-cf4a-11e1-8ffc-0002a5d5c51b")) {
            actionKey = "com.belravan.ble.RAW_DATA";
        }
        else if (serviceUUID.equalsIgnoreCase("e23e78a0-cf4a-11e1-8ffc-0002a5d5c51b")) {
            actionKey = "com.belravan.ble.COORD_DATA";
        }
        else if (serviceUUID.equalsIgnoreCase("e33e78a0-cf4a-11e1-8ffc-0002a5d5c51b")) {
            actionKey = "com.belravan.ble.PAGEADDR_DATA";
        }
        else if (serviceUUID.equalsIgnoreCase("01beefa0-cf4a-11e1-8ffc-0002a5d5c51b")) {
            actionKey = "com.belravan.ble.LICENSE_DATA";
        }
        else if (serviceUUID.equalsIgnoreCase("0249c5f4-e4ab-4afe-9486-1c9b278f0c15")) {
            actionKey = "com.belravan.ble.RESPONSE_DATA";
        }
        else {
            // Characteristics not listed above are not broadcast at all.
            return;
        }

        // When the value is null or empty, the intent is still broadcast but carries no extra, so
        // receivers must handle a missing extra.
        if (data != null && data.length > 0) {
            intent.putExtra(actionKey, data);
        }

        // Broadcast the updated characteristic found.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Called upon GATT request completion to remove finished request and notify the m_GattOperation
     * was completed
     */
    public  void finishGattOperation() {
        // A chunked write stays at the head of the queue until its request reports complete.
        synchronized (gattRequests) {
            // Only close the request if the complete indicator has been set (close may have emptied the queue)
            if (!gattRequests.isEmpty() && ((BleWriteRequest) gattRequests.get(0)).isComplete()) {
                gattRequests.remove(0);
            }
            // The flag is cleared even when the head stays, so the next call sends that request's
            // next chunk.
            gattOperationPending = false;
        }

        // Null adds nothing; it only starts the head request. This call is made outside the lock,
        // and processGattRequest takes the lock again.
        processGattRequest(null);
    }

    /**
     * Given a write request, process a write request to the gatt queue for delivery to the pen
     */
    public void processGattRequest(BleWriteRequest gWriteRequest) {
        // Writes are started while holding the lock, so a retry delay below blocks every enqueue
        // and finish for that time.
        synchronized (gattRequests) {
            if (gWriteRequest != null) {
                gattRequests.add(gWriteRequest);
            }

            // Verify the queue is not empty and an operation is not pending
            if (gattOperationPending || gattRequests.isEmpty()
                    || gattRequests.get(0) == null) {
                // This is the normal path for an enqueue while a write is in flight; the new
                // request waits for finishGattOperation.
                Log.w(TAG,
                        "processGattRequest() m_GattOperationPending is true or m_GattRequests has no valid data");
            }
            else {
                // The head is not removed here; only finishGattOperation removes it.
                BleWriteRequest request = (BleWriteRequest) gattRequests.get(0);
                switch (request.getRequestType()) {
                case REQUEST_DESCRIPTOR:
                    BluetoothGattDescriptor descriptor = request.getDescriptor();
                    if (descriptor != null) {
                        // The descriptor object is shared, so its value is set just before each
                        // write.
                        descriptor.setValue(request.getPayload());
                        try {
                            // A rejected write leaves the request at the head with nothing
                            // pending, so it is tried again on the next enqueue or finish.
                            gattOperationPending = gatt.writeDescriptor(descriptor);
                        }
                        catch (SecurityException e) {
                            Log.e(TAG,
                                    "processGattRequest() REQUEST_DESCRIPTOR for failed with a SecurityException and the following exception message: "
                                            + e.getMessage());
                        }
                    }
                    break;

                case REQUEST_CHARACTERISTIC_WRITE:
                    BluetoothGattCharacteristic characteristic = request.getCharacteristic();
                    if (characteristic != null) {
                        // nextChunk is called once per start; the retries below resend this same
                        // chunk.
                        characteristic.setValue(request.nextChunk());
                        gattOperationPending = writeCharacteristic(characteristic);

                        // The pre-decrement allows 2 retries, 3 attempts in all, 200 ms apart, so
                        // up to 400 ms is spent sleeping under the lock.
                        int tryCount = 3;
                        while (!gattOperationPending && --tryCount > 0) {
                            Log.w(TAG,
                                    "Writing DATA FAILED on characteristic="
                                            + characteristic.getUuid().toString() + ", thread="
                                            + Thread.currentThread().getId());
                            try {
                                // An interrupt ends the wait early and is not restored; the retry
                                // still happens.
                                Thread.sleep(200);
                            }
                            catch (InterruptedException e) {
                                // Do nothing
                            }
                            gattOperationPending = writeCharacteristic(characteristic);
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }
}
