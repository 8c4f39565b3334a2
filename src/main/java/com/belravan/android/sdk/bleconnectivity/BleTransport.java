/*
 * Implements the Bluetooth LE link to a pen: it scans for pens advertising a fixed service UUID,
 * binds to BleRawService, connects to the session's address and turns GATT notifications into
 * parsed events. Stream bytes pass through handleData into one EventStreamHandler, while
 * command-response packets are gathered by handleResponse and fed to a second one. Authentication
 * fragments are reassembled by handleFragment and compared with the session's auth token; a match
 * sets verified and syncPending, and a mismatch disconnects. Once a pen name arrives, runChecks
 * asks a FirmwareUpdater for the update state and either opens the pen's services or tells the
 * client, with later command responses advancing the update. Same-package code reaches the private
 * handlers through the static dispatch methods, and all paths share rawService, session,
 * referenceCount and the update flags.
 */
package com.belravan.android.sdk.bleconnectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.w3c.dom.Document;

import com.belravan.android.sdk.events.PageAddressEvent;
import com.belravan.android.sdk.firmware.FirmwareListener;
import com.belravan.android.sdk.firmware.FirmwareUpdater;
import com.belravan.android.sdk.firmware.UpdateStatus;
import com.belravan.android.sdk.response.ConnectionTracker;
import com.belravan.android.sdk.response.PenLink;
import com.belravan.android.sdk.response.ResponseCallback;
import com.belravan.android.sdk.response.ResponseHandler;
import com.belravan.android.sdk.response.TransportCode;
import com.belravan.android.sdk.session.ClientListener;
import com.belravan.android.sdk.session.PenCommandHandler;
import com.belravan.android.sdk.session.PenSession;
import com.belravan.android.sdk.session.device.PenSettings;

/**
 * Bluetooth LE transport to the pen.
 *
 * It scans for the pen, binds to the BleRawService and, for the connected pen:
 *  1. Enables the GATT services and characteristics that we use
 *  2. Interprets raw data off those services
 */
public class BleTransport extends PenLink implements FirmwareListener {
    static final String TAG = BleTransport.class.getSimpleName();

    /**
     * Two-byte packet that handleResponse treats as the end of a response, triggering parsing of
     * the bytes collected so far.
     */
    private static final byte[] ACK_PATTERN = HexCodec.decode("80e0");
    /**
     * Three-byte prefix; a 9-byte packet that starts with it also ends a response in
     * handleResponse.
     */
    private static final byte[] HEADER_PREFIX = HexCodec.decode("800101");

    // Length of the last response packet
    private static int lastPacketLength = 0;
    
    /**
     * Set to the ConnectionTracker singleton in the constructor; the lookupByte methods forward to
     * it.
     */
    private static ConnectionTracker manager = null;
    
    /**
     * True only while startLeScan reported success; stopLeScan acts and notifies the client only
     * when it is set.
     */
    private boolean scanning;

    // Bound BLE service
    volatile BleRawService rawService;

    // Handler to connect or disconnect the BLE Bluetooth device
    private Handler handler = new Handler();

    // Raw data when a we don't have a full Belravan Command Protocol command
    private byte pendingBytes[] = null;

    // This parse raw data bytes collected from a BT LE peripheral
    private EventStreamHandler dataParser = null;
    
    // This parse values of a command response from the pen
    private EventStreamHandler ackParser = null;

    // BLE's Open and Close reference count
    int referenceCount = 0;
    
    // bound to BLE service or not
    private boolean bound = false;
    
    // Current pen session
    PenSettings session = null;
    
    // enabled state
    boolean enabled = false;
    
    // firmware updater
    private FirmwareUpdater firmwareUpdater = null;
    /**
     * Set by setPenName; passed to the cloud check and to every firmware callback sent to the
     * client.
     */
    private String penName = "";
    /**
     * Formatted latest version from onVersionAvailable; stays empty until a positive version
     * arrives.
     */
    private String firmwareVersion = "";
    
    // last update status
    private UpdateStatus state = UpdateStatus.pending_checks;
    
    // cloud firmware check requested
    private boolean checkRequested = false;
    
    // verification status for auth
    boolean verified = false;

    // the pen's clock waits for a sync with the server time
    private boolean syncPending = false;
    
    // fragment data for auth
    private Hashtable fragments = new Hashtable();
    
    // pen command characteristic for auth
    private BluetoothGattCharacteristic commandCharacteristic = null;
    
    // point storage
    private List points = new ArrayList();
    
    // settings file used by client
    private final String prefsName = "LSBLETransport";
    
    // device key in settings file
    private final String fingerprintKey = "fingerprint";
    
    // device key: null indicates that no fingerprint is available
    private byte[] fingerprint = null;
    
    private final boolean autoReconnect = true;
    
    private final boolean legacyMode = false;
    
    // timed firmware updater checks
    private boolean firstCheckDone = false;
    /**
     * With firstCheckDone, makes handleCommandResponse notify the client on the first completed
     * response and start the updater on the second while an update is pending.
     */
    private boolean secondCheckDone = false;
    
    // target package
    private String targetPackage = null;

    //
    // Code to manage Service lifecycle.
    //
    private final ServiceConnection serviceConnection = new BleServiceConnection(this);

    // Stops scanning when the scan period has passed
    Runnable scanTimeout = new ConnectRetryTask(this);

    /**
     * Scanning callback object
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new LeScanCallback(this);

    // Handles the events fired by the Service.
    final BroadcastReceiver gattReceiver = new GattEventReceiver(this);

    // response bytes collected until a full response is available
    private byte[] responsePayload = null;

    // current pen session
    PenSession callback;

    /**
     * Android LE adapter
     */
    private BluetoothAdapter bluetoothAdapter;

    // entry points for the helper classes of this package
    static void dispatchCommandResponse(BleTransport transport, byte[] frame) {
        transport.handleCommandResponse(frame);
    }

    /**
     * Static forwarders give same-package callers access to these private methods for a given
     * transport instance.
     */
    static void dispatchScanRecord(BleTransport transport, byte[] frame, PenSettings result) {
        transport.parseScanRecord(frame, result);
    }

    static boolean dispatchFirmwareQuery(BleTransport transport, BluetoothGattService gattService) {
        return transport.queryFirmware(gattService);
    }

    static boolean dispatchFirmwareService(BleTransport transport, BluetoothGattService gattService, boolean enable) {
        return transport.enableFirmwareService(gattService, enable);
    }

    static void dispatchFragment(BleTransport transport, byte[] value) {
        transport.handleFragment(value);
    }
    
    /** 
     * Creates the transport for the given pen session
     */
    public BleTransport(Context context, PenSession session) {
        this.context = context;
        this.callback = session;
        setConnectionType(TransportCode.BLUETOOTH_LE);
        final BluetoothManager bluetoothManager =
            (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter can be null on devices without Bluetooth; isBluetoothAvailable handles that
        // case by asking the user to enable Bluetooth.
        bluetoothAdapter = bluetoothManager.getAdapter();
        
        // The result is ignored here; the call is made for its side effect of prompting the user
        // when Bluetooth is off or missing.
        isBluetoothAvailable();

      manager = ConnectionTracker.getInstance();
      
      // look for finger print
      SharedPreferences settings = this.context.getSharedPreferences(prefsName, android.content.Context.MODE_PRIVATE);
      // A stored fingerprint is reused across launches, so the pen sees the same device identity
      // each time.
      String encoded = settings.getString(fingerprintKey, null);
      // When generateFingerprint returns null (no ANDROID_ID), nothing is stored, fingerprint
      // stays null and generation is tried again on the next construction.
      if (encoded == null) {
          fingerprint = generateFingerprint();
          if (fingerprint != null) {
              encoded = Base64.encodeToString(fingerprint, android.util.Base64.DEFAULT);
              SharedPreferences.Editor editor = settings.edit();
              editor.putString(fingerprintKey, encoded);
              // commit writes synchronously, so the fingerprint is on disk before the constructor
              // returns.
              editor.commit();
          }
      } else {
          fingerprint = Base64.decode(encoded, android.util.Base64.DEFAULT);
      }
    }

    @Override
    public boolean startScan() {
        boolean rc = false;
        // Get access to the high level Android Bluetooth adapter
        if (isBluetoothAvailable()){
                // Besides starting the scan, this posts scanTimeout so the scan ends after the
                // session's scan period.
                rc = scanLeDevice(true);
        } else {
            Log.e(TAG, "startScan() - Bluetooth is disabled on Android, hence not starting BLE scan this time");
        }
        return rc;
    }
    
    @Override
    public boolean connect() {
        Intent intent = new Intent(context, BleRawService.class);
        // rawService is not set here; until it is assigned, resume and setSession cannot connect
        // to the pen.
        bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        return bound;
    }
    
    @Override
    public boolean stop() {
        // unbindService throws IllegalArgumentException for a connection that is not registered;
        // that is logged and bound is still cleared.
        if (bound) {
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "stop() - Failed to unbinding from BleRawService with the following exception: " + e.getMessage());
            }
            bound = false;
        }

        // Runs even when not bound; stopLeScan does nothing if no scan is running.
        scanLeDevice(false);
        return true;
    }

    @Override
    public boolean pause (boolean disconnect) {
        // Disconnect with pen when disconnect flag is false and a service is bound
        if (context != null && gattReceiver != null && !disconnect && rawService != null) {
            Log.i(TAG, "pause() - Disconnect with connected pen. "
                    + "Thread=" + Thread.currentThread().getId());
            rawService.disconnect();
            return true;
        }
        else{
            return false;
        }
    }
    
    @Override
    public boolean pauseNow() {
        return pause(true);
    }

    @Override
    public boolean resume() {
        super.resume();
        boolean success = false;
        // Needs a bound service and a session with a non-empty address; each success increments
        // referenceCount and registers gattReceiver for the four GATT actions before connecting.
        if (rawService != null && session != null && !session.getAddress().isEmpty()) {
            referenceCount++;
            LocalBroadcastManager.getInstance(context).registerReceiver(gattReceiver, gattFilter());
            rawService.connect(session.getAddress());
            success = true;
        }
        return success;
    }

    @Override
    public PenSettings getPenSettings() {
        return session;
    }

    public synchronized boolean setSession(PenSettings sess) {
        // inhibit multiple session operations
        boolean success = false;
        // A new session is taken when none is held, the new one is null, its address differs, or
        // referenceCount is not positive; the same address while referenced returns false and
        // changes nothing.
        if (session == null || sess == null || !session.getAddress().equals(sess.getAddress()) || referenceCount <= 0) {
            session = sess;
            // When unbound, binding starts and the connect has to happen later; when bound with a
            // service, the pen is connected at once, as in resume.
            if (!bound) {
              Intent intent = new Intent(context, BleRawService.class);
              bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else if (rawService != null && session != null && !session.getAddress().isEmpty()) {
              referenceCount++;
              LocalBroadcastManager.getInstance(context).registerReceiver(gattReceiver, gattFilter());
              rawService.connect(session.getAddress());
            }
            // Any running scan stops once a session has been chosen.
            scanLeDevice(false);
            // Returns the bound flag, so passing a null session on a bound transport still reports
            // success.
            success = bound;
          }
        return success;
    }

    @Override
    public void disconnect() {
        // Resetting to pending_checks makes the next runChecks ask the cloud again.
        state = UpdateStatus.pending_checks;
        if (rawService != null) {
            Log.i(TAG, "disconnect() - Disconnect with connected pen. "
                    + "Thread=" + Thread.currentThread().getId());
            rawService.disconnect();
            // The session is cleared only when a service existed; without one, disconnect keeps
            // the session.
            session = null;
        }
    }
    
    /**
     * Re-enables notification of the pen command characteristic.
     */
    public void enableNotifications() {
        // commandCharacteristic is set only by enableCharacteristics when the command
        // characteristic supports notify; before that this does nothing.
        if (rawService != null && commandCharacteristic != null) {
            rawService.setCharacteristicNotification2(commandCharacteristic, true);
        }
    }

    //
    // BLE acknowledgment filter
    //
    static IntentFilter gattFilter() {
        // These actions must match those broadcast by the raw service for gattReceiver to hear
        // them; resume and setSession register the receiver with this filter.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.belravan.ble.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.belravan.ble.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.belravan.ble.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.belravan.ble.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    /**
     * Scans for peripheral
     * 
     * @param enable true if scanning enabled
     * @return true if the system is scanning peripheral
     */
    public boolean scanLeDevice(final boolean enable) {
        if (enable) {
            // getScanPeriod is in seconds; for example a period of 10 gives a 10000 ms delay
            // before scanTimeout runs.
            long scanDelayMillis = 1000L * callback.getScanPeriod(); // convert to msec
            handler.postDelayed(scanTimeout, scanDelayMillis);
            // Only pens advertising this 16-bit service UUID, written in the Bluetooth base UUID
            // form, are reported.
            UUID[] uuidSet = {UUID.fromString("0000261f-0000-1000-8000-00805f9b34fb")};
            try {
                // On SecurityException scanning keeps its previous value, while the timeout posted
                // above stays scheduled.
                scanning = bluetoothAdapter.startLeScan(uuidSet, scanCallback);
            } catch (SecurityException exception) {
                Log.e(TAG, "scanLeDevice() failed with a SecurityException and the following exception message: "+exception.getMessage());
            }
            Log.i(TAG, "startLeScan of Bluetooth Adapter CALLED, scanning?" + scanning + ", scanPeriod=" + scanDelayMillis + ". "+
                    "Thread=" + Thread.currentThread().getId());
        } else {
            stopLeScan();
        }
        return scanning;
    }

    @Override
    public void stopScan() {
        scanLeDevice(false);
    }

    final void stopLeScan() {
        // The guard makes repeated stops harmless and sends onScanningStopped once per started
        // scan.
        if (scanning) {
            scanning = false;
            Log.i(TAG, "stopLeScan of Bluetooth Adapter CALLED. Thread=" + Thread.currentThread().getId());
            try {
                bluetoothAdapter.stopLeScan(scanCallback);
            } catch (NullPointerException nulle) {
                Log.e(TAG, "stopLeScan of Bluetooth Adapter failed with the following exception message: "+nulle.getMessage());
            } catch (SecurityException exception) {
                Log.e(TAG, "stopLeScan() failed with a SecurityException and the following exception message: "+exception.getMessage());
            }
            // This local PenCommandHandler shadows the Handler field of the same name.
            PenCommandHandler handler = callback.getCommandHandler();
            if (handler != null) {
                handler.onScanningStopped(callback, null);
            }
        }
    }

    //
    // Checks if SDK/Android allows Bluetooth support
    //
    public boolean isBluetoothAvailable() {
        boolean flag = false;
        try {
            // A missing adapter and a disabled one both launch the system enable request and
            // return false; FLAG_ACTIVITY_NEW_TASK is needed because context may not be an
            // Activity.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                enableBTIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(enableBTIntent);
                Log.w(TAG, "Asking user permission to turn ON Bluetooth.");
            } else {
                flag = true;
            }
        } catch (SecurityException exception) {
            Log.e(TAG, "isBluetoothAvailable(): failed with a SecurityException and the following exception message: "+exception.getMessage());
        }
        return flag;
    }

    // generate unique identifier
    private byte[] generateFingerprint() {
        byte result[];
        // Builds six bytes: four from the CRC32 of ANDROID_ID, then two from the CRC32 continued
        // over Build.SERIAL.
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Checksum sum = new CRC32();
        if (android_id == null) {
            result = null;
        } else {
            byte fingerprintBytes[] = new byte[6];
            ByteBuffer bb = ByteBuffer.wrap(fingerprintBytes);
            // getBytes uses the platform default charset.
            byte androidIdBytes[] = android_id.getBytes();
            sum.update(androidIdBytes, 0, androidIdBytes.length);
            // The cast keeps the low 32 bits of the CRC, written big-endian, the ByteBuffer
            // default.
            bb.putInt((int)sum.getValue());
            byte serialBytes[] = Build.SERIAL.getBytes();
            // The checksum is not reset, so this value covers the ID bytes followed by the serial
            // bytes.
            sum.update(serialBytes, 0, serialBytes.length);
            // The cast keeps only the low 16 bits, filling the last two of the six bytes.
            bb.putShort((short)sum.getValue());
            result = bb.array();
        }
        return result;
    }

    // return identifier
    public byte[] getFingerprint() {
        return fingerprint;
    }
 
    // scan for status flags and known fingerprints in the scan record
    private void parseScanRecord(byte frame[], PenSettings result) {
        // Slides one byte at a time through the record, testing each offset against the two
        // BleConstants markers.
        int offset = 0;
        while (offset < frame.length) {
            // repackage potential lead-ins
            byte leadIn[] = Arrays.copyOfRange(frame, offset, offset + BleConstants.FLAGS_MARKER.length);
            // status flags
            if (Arrays.equals(leadIn, BleConstants.FLAGS_MARKER)
                    && offset + BleConstants.FLAGS_MARKER.length < frame.length) {
                // The flags byte must lie inside the frame right after the marker; bit 0 means
                // pairing mode and bit 1 means a PIN is needed, so 0x03 sets both and 0x02 only
                // the PIN flag.
                byte flags = frame[offset + BleConstants.FLAGS_MARKER.length];
                result.setInPairingMode((flags & 0x01) == 1);
                result.setNeedPinCode((flags & 0x02) == 2);
            }
            // list of up to four fingerprints
            if (Arrays.equals(leadIn, BleConstants.FINGERPRINTS_MARKER)) {
                // Up to four 6-byte candidates follow the marker; with a 2-byte marker at offset 3
                // they start at 5, 11, 17 and 23, and the loop stops at the first that would run
                // past the frame.
                int current = offset + BleConstants.FINGERPRINTS_MARKER.length;
                for (int ii = 0; ii <  4; ++ii) {
                    if (ii * 6 + current + 6 > frame.length) {
                        break;
                    }
                    // repackage potential fingerprint
                    byte fingerprintCandidate[] = Arrays.copyOfRange(frame, ii * 6 + current, ii * 6 + current + 6);
                    // A match with this device's fingerprint marks the pen paired; a null
                    // fingerprint never matches a candidate.
                    if (Arrays.equals(fingerprintCandidate, fingerprint)) {
                        result.setPaired(true);
                    }
                }
                // The scan ends after the first fingerprint list, whether or not a candidate
                // matched.
                break;
            }
            ++offset;
        }
    }

    // append frame to payload
    private byte[] appendPayload(byte payload[], byte frame[]) {
        byte result[];
        if (payload == null) {
            // starting: remove prefix
            byte suffix[] = new byte[frame.length - 1];
            System.arraycopy(frame, 1, suffix, 0, frame.length - 1);
            result = suffix;
        } else {
            byte grouping[] = new byte[payload.length + frame.length - 1];
            System.arraycopy(payload, 0, grouping, 0, payload.length);
            System.arraycopy(frame, 1, grouping, payload.length, frame.length - 1);
            result = grouping;
        }
        return result;
    }

    // Event stream parser
    @Override
    public void handleData(byte data[], boolean transmit) {
       // Empty notifications are ignored and leave any pending bytes untouched.
       if (data.length > 0) {
            byte frame[];
            // Bytes left over from an incomplete command go ahead of the new data so the parser
            // sees one continuous stream.
            if (pendingBytes != null) {
                frame = new byte[pendingBytes.length + data.length];
                System.arraycopy(pendingBytes, 0, frame, 0, pendingBytes.length);
                System.arraycopy(data, 0, frame, pendingBytes.length, data.length);
                pendingBytes = null;
            } else {
                frame = data;
            }
            if (dataParser == null) {
                // Created once and kept, so its state carries across notifications; false marks it
                // as the stream parser rather than the response parser.
                dataParser =  new EventStreamHandler(callback, false);
            }
            int total = frame.length;
            // feedPendingData returns how many bytes it consumed; for example 30 bytes with 24
            // used keeps the last 6 for the next call.
            int used = dataParser.feedPendingData(frame);
            int leftover = total - used;
            if (leftover > 0) {
                pendingBytes = new byte[leftover];
                System.arraycopy(frame, total - leftover, pendingBytes, 0, leftover);
            } else {
                pendingBytes = null;
            }
        }
    }
    
    private void handleCommandResponse(byte frame[]) {
        // Frames of one byte or less are dropped; handlePacket decides whether this frame
        // completes the current request.
        if (frame.length > 1 && ConnectionTracker.getInstance() != null && ConnectionTracker.getInstance().handlePacket(frame)) {
            ResponseHandler handler = ConnectionTracker.getInstance().getCurrentRequest();
            if (handler != null) {
                // Only when informApp returns true is the handler reset and the firmware step
                // advanced.
                if (handler.informApp(callback)) {
                    handler.reset();
                    // only while an update is available or required
                    if (state == UpdateStatus.available ||
                            state == UpdateStatus.required) {
                        // The first such response notifies the client through
                        // onFirmwareUpdateStart, the second starts the updater, and later ones do
                        // nothing until reset, release or onFailure clear the flags.
                        if (!firstCheckDone) {
                            firstCheckDone = true;
                            notifyRequired();
                        } else if (!secondCheckDone) {
                            secondCheckDone = true;
                            firmwareUpdater.begin(this);
                        }
                    }
                }
            }
        }
    }
    
    private void handleFragment(byte value[]) {
        // Byte 0 is the fragment header and the rest is data; frames of 0 or 1 byte are ignored.
        if (value.length > 1) {
            synchronized (fragments) {
                // A set high bit (negative byte) marks the last fragment, and its low seven bits
                // give the index; 0x83 is the last fragment with index 3.
                if (value[0] < 0) {
                    // This is the last packet.
                    byte index = (byte) (value[0] & 0x7f);
                    // A repeat of an index already held is ignored, keeping the first copy.
                    if (!fragments.containsKey(index)) {
                        ByteBuffer bb = ByteBuffer.allocate(value.length - 1);
                        bb.put(value, 1, value.length -1);
                        fragments.put(index, bb);
                    }
                    // Completeness and token match are checked together; either failing
                    // disconnects the pen.
                    verified = isFragmentsComplete();
                    if (verified) {    
                        // Stays true until beginSync; isSyncPending reports it to the caller.
                        syncPending = true;
                        String ourPackage = callback.getActiveAppId();
                        String source = ourPackage;
                        // targetPackage is set by startFirmwareRecovery; only a name with the
                        // prefix tested here replaces the active app id, and it is cleared after
                        // one use.
                        if (targetPackage != null) {
                            if (targetPackage.startsWith("com.belravan")) {
                                source = targetPackage;
                            }
                         }
                        new PenCommandSender().sendDeviceConnected(source, this);
                        targetPackage = null;
                    } else {
                        disconnect();
                    }
                    // Fragments are dropped after each last packet, verified or not, so the next
                    // sequence starts empty.
                    fragments.clear();
                } else if (value[0] == 0) {
                    // This is first packet. Remove all previous packets.
                    fragments.clear();
                    // Index 0 starts a new sequence, so fragments from an interrupted one are
                    // discarded first.
                    ByteBuffer bb = ByteBuffer.allocate(value.length - 1);
                    bb.put(value, 1, value.length -1);
                    fragments.put(value[0], bb);
                } else {
                    // Normal packet. Add to the list.
                    byte index = value[0];
                    if (!fragments.containsKey(index)) {
                        ByteBuffer bb = ByteBuffer.allocate(value.length - 1);
                        bb.put(value, 1, value.length -1);
                        fragments.put(index, bb);
                    }
                }
            }
        }
    }

    private boolean isFragmentsComplete() {
        boolean result = false;
        ByteBuffer destination = null;
        byte counter = 0;
        int length = 0;
        // Indexes must run from 0 to size-1 without gaps; fragments 0, 1 and 3 give size 3, and
        // the missing index 2 returns false.
        while (counter <  fragments.size()) {
            ByteBuffer buffer = (ByteBuffer) (fragments.get(counter));
            if (buffer == null) {
               return result;
            } else {
                // Capacity equals the fragment's data length, since each buffer was allocated to
                // fit it exactly.
                length += buffer.capacity();
            }
            counter += 1;
        }

        destination = ByteBuffer.allocate(length);
        counter = 0;
        while (counter <  fragments.size()) {
            ByteBuffer buffer = (ByteBuffer) (fragments.get(counter));
            // rewind is needed because writing the fragment left its position at the end, and put
            // would then copy nothing.
            buffer.rewind();
            destination.put(buffer);
            counter += 1;
        }
        
        ByteBuffer source = ByteBuffer.allocate(callback.getAuthToken().length);
        source.put(callback.getAuthToken());       
        // flip limits both buffers to their written bytes, so compareTo returns 0 only when length
        // and content match the auth token.
        destination.flip();
        source.flip();
        
        if (destination.compareTo(source)==0) {
            result = true;
        }
        return result;
    }
    
    final void addPoint(byte[] buffer) {
        // Only buffers longer than four bytes with byte 4 equal to zero become points.
        if (buffer.length > 4 && buffer[4] == 0) {
            // Little-endian and masked to unsigned 16 bits; bytes 0x10, 0x27 give x = 0x2710 =
            // 10000, and values above 32767 stay positive.
            int x = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xffff;
            int y = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getShort(2) & 0xffff;
            Point point = new Point(x,y);
            // Points build up here until handleResponse fully parses a response and clears the
            // list.
            points.add(point);
        }
    }

    final void reportTimestamp(byte[] buffer) {
        // Only 8-byte buffers are read, as a little-endian long handed to the client listener in a
        // PageAddressEvent.
        if (buffer.length == 8) {
            long timestamp = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getLong();
            ClientListener listener = callback.getClientListener();

            if (listener != null) {
                PageAddressEvent event = new PageAddressEvent(timestamp);
                listener.onDataEvent(callback, event);
            }
        }
    }
        
    public Context getContext() {
        return context;
    }
    
    /**
    * 
    * enable any services we need.  after this exits, the application will be enabled
    */
    private boolean enableCharacteristics(String service_uuid, List<BluetoothGattCharacteristic> characteristics) {
        // Returns true on the service match alone; the first characteristic gets notifications at
        // once, while the command one is only remembered for enableNotifications.
        boolean result = false;
        if (service_uuid.equalsIgnoreCase("e03e78a0-cf4a-11e1-8ffc-0002a5d5c51b")&&
                rawService != null) {
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                String uuid = characteristic.getUuid().toString();
                if (uuid.equalsIgnoreCase("e53e78a0-cf4a-11e1-8ffc-0002a5d5c51b")) {
                    int charaProp = characteristic.getProperties();
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        rawService.setCharacteristicNotification2(characteristic, true);
                      }
                }
                // Command
                else if (uuid.equalsIgnoreCase("e33e78a0-cf4a-11e1-8ffc-0002a5d5c51b")) {
                    int charaProp = characteristic.getProperties();
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        commandCharacteristic = characteristic;
                    }
                }
            }
            result = true;
        }
        return result;
    }
    
    /**
     * Query the firmware information exposed by the GATT service.
     */
    private boolean queryFirmware(BluetoothGattService gatt_service) {
        // Returns rawService.readCharacteristic's result for the first characteristic with the
        // matching UUID; any other service, or no service bound, gives false.
        boolean result = false;
        String serviceUuid = gatt_service.getUuid().toString();
        // firmware information
        if (serviceUuid.equalsIgnoreCase("0000180a-0000-1000-8000-00805f9b34fb") ) {
            if (rawService != null) {
                List<BluetoothGattCharacteristic> characteristics = gatt_service.getCharacteristics();
                for (BluetoothGattCharacteristic characteristic : characteristics) {
                    String uuid = characteristic.getUuid().toString();
                    if (uuid.equalsIgnoreCase("00002a26-0000-1000-8000-00805f9b34fb")) {
                        result = rawService.readCharacteristic(characteristic);
                        break;
                    }
                }                   
            } else {
                Log.i(TAG, "submitPenFirmwareQuery() - BleRawService is MISSING or Already disconnected from BleService.");
            }
        }
        return result;
    }
    
    /**
     * Queries the firmware for a new existence
     * @return true if the update side effect is in motion
     */
     public boolean restartChecks() {
        // reset trigger
         checkRequested = true;
        // reset state
        state = UpdateStatus.pending_checks;
        // redo the effect
        return runChecks();
    }
    
    /**
     * run the firmware update checks
     * @return true if the client was notified of an update
     */
    public boolean runChecks() {
        // Returns true only when the client was told of an update; the none path opens the
        // services and returns false.
        boolean result = false;
        
        if (firmwareUpdater != null) {
            firmwareUpdater = null;
        }
        // A new updater is made on every call, replacing the previous one and any progress it
        // held.
        firmwareUpdater = new FirmwareUpdater(this);
        firmwareUpdater.setListener(this);
        
        // get new task on restart
        if (state == UpdateStatus.pending_checks) {
            // check the status on the cloud
            state = firmwareUpdater.checkStatus(penName);
        }
        
        // an available update is ignored when the session does not allow updates
        if (state == UpdateStatus.available &&
                getPenSettings() != null &&
                !getPenSettings().isUpdateAllowed()) {
            // A session that forbids updates turns available into none so the pen is opened;
            // required is kept.
            state = UpdateStatus.none;
        }
        
        if (state == UpdateStatus.none) {
            enableServices();
        } else {
            PenCommandHandler handler = callback.getCommandHandler();
            if (handler != null) {
                // notify client
                boolean force = (state == UpdateStatus.required);
                handler.onFirmwareVersionUpdate(force, callback, penName, firmwareVersion);
            }
            result = true;
        }
        return result;
    }

    /**
     * Opens the pen: the licence characteristic (the auth token is written to it), then the
     * command and pen services.
     */
    private void enableServices() {
        // Each service goes to the enablers in turn; the first two return true on a UUID match, so
        // the first that claims a service handles it.
        if (rawService != null) {
            List<BluetoothGattService> gatt_services = rawService.getSupportedGattServices2();
            for (BluetoothGattService gatt_service : gatt_services) {
                String service_uuid = gatt_service.getUuid().toString();
                List<BluetoothGattCharacteristic> characteristics = gatt_service.getCharacteristics();
                if (!enableBeefCharacteristics(service_uuid, characteristics)) {
                    if (!enableFirmwareService(gatt_service, true)) {
                        enableCharacteristics(service_uuid, characteristics);
                    }
                }
            }
        }
    }
    
    /**
     * start firmware recovery
     */
    public void startFirmwareRecovery() {
        // Finds the three characteristics, turns on their notifications and marks the command one
        // pending, then writes the fixed token to the licence characteristic on a new thread.
        if (rawService != null) {
            List<BluetoothGattService> gatt_services = rawService.getSupportedGattServices2();
            BluetoothGattCharacteristic licensechar = rawService.findLicenseCharacteristic(gatt_services);
            BluetoothGattCharacteristic cmdchar = rawService.findCommandCharacteristic(gatt_services);
            BluetoothGattCharacteristic respchar = rawService.findResponseCharacteristic(gatt_services);
            
            // Licensed
            targetPackage = "com.belravan.fwrecovery";
            rawService.setCharacteristicNotification2(licensechar, true);
            // Command
            rawService.setCharacteristicNotification2(cmdchar, true);
            rawService.setPendingCharacteristic(cmdchar);
            // Response
            rawService.setCharacteristicNotification2(respchar, true);
            String token = "5ed6d9d895dfd3e1cce6cdddd0d5cf99cdeadcd0cae2e0d0d9ec969b93a3969c93eee7";
            startRecoveryThread(token, licensechar);
        }
    }
    
    public void setPenName(byte[] raw) {
        try {
            // Pen name bytes are decoded as UTF-8; an undecodable or empty name becomes a
            // placeholder.
            penName = new String(raw, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            penName = "<unknown>"; 
        }
        if (penName.length() == 0) {
            penName = "<unknown>";
            assert(false);
        }
        // force a recalculation
        state = UpdateStatus.pending_checks;
        runChecks();
    }

    /**
     * check and enable beef characteristics
     * @param service_uuid
     * @param characteristics
     * @return true if the service matched
     */
    private boolean enableBeefCharacteristics(String service_uuid, List<BluetoothGattCharacteristic> characteristics) {
        boolean result = false;
        // Returns true on the service match alone; a writable matching characteristic also gets a
        // write task posted to the handler.
        if (service_uuid.equalsIgnoreCase("00beefa0-cf4a-11e1-8ffc-0002a5d5c51b") &&
                rawService != null) {
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                String uuid = characteristic.getUuid().toString();
                if (uuid.equalsIgnoreCase("01beefa0-cf4a-11e1-8ffc-0002a5d5c51b")) {
                    int charaProp = characteristic.getProperties();
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        rawService.setCharacteristicNotification2(characteristic, true);
                    }
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                        queryCharacteristic(characteristic);
                    }
                }
            }
            result = true;
        }
        return result;
    }
    
    /**
     * check and enable firmware service
     * @param gatts pen gatt servicee
     * @param enable true if enabled
     * @return true on success
     */
    private boolean enableFirmwareService(BluetoothGattService gatts, boolean enable) {
        String service_uuid = gatts.getUuid().toString();
        List<BluetoothGattCharacteristic> characteristics = gatts.getCharacteristics();
        boolean result = false;
        // The enable flag only gates the two notification setups; with false, a matching service
        // is merely reported as matched.
        if (service_uuid.equalsIgnoreCase("0049c5f4-e4ab-4afe-9486-1c9b278f0c15") &&
                rawService != null) {
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                String uuid = characteristic.getUuid().toString();
            
                // NOTIFY RESPONSE 0249C5F4-E4AB-4AFE-9486-1C9B278F0C15
                if (uuid.equalsIgnoreCase("0249c5f4-e4ab-4afe-9486-1c9b278f0c15")) {
                    int charaProp = characteristic.getProperties();
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        if (enable) {
                            rawService.setCharacteristicNotification2(characteristic, true);
                        }
                    }
                }
                
                // NOTIFY COMMAND 0149C5F4-E4AB-4AFE-9486-1C9B278F0C15
                if (uuid.equalsIgnoreCase("0149c5f4-e4ab-4afe-9486-1c9b278f0c15")) {
                    int charaProp = characteristic.getProperties();
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        if (enable) {
                            rawService.setCharacteristicNotification2(characteristic, true);
                            // The command characteristic also becomes the raw service's pending
                            // characteristic.
                            rawService.setPendingCharacteristic(characteristic);
                        }
                    }
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * send a token to the pen on a separate thread
     * @param token token sent to the pen
     * @param dual characteristic the token is sent on
     */
    private void startRecoveryThread(String token, BluetoothGattCharacteristic dual) {
        // The token is sent on a new thread, not on the handler's thread.
        Thread handshake = new Thread(new AuthTokenSendTask(this, token, dual));
        handshake.start();
    }

    /**
     * query firmware access characteristic
     * @param characteristic firmware access point
     */
    private void queryCharacteristic(BluetoothGattCharacteristic characteristic) {
        // new Handler() bound the handler to the constructing thread's Looper, so this write runs
        // later on that thread.
        handler.post(new CharacteristicWriteTask(this, characteristic));
    }

    /**
     * post protocol frame to pen
     */
    public void postFrame(byte topic, byte[] payload) {
        // A null payload is dropped silently; otherwise writes run on the handler's thread in post
        // order.
        if (payload != null) {
            CommandWriteTask task = new CommandWriteTask(this, payload, topic);
            handler.post(task);
        }
    }

    /**
     * post typed frame to pen
     */
    public void postTypedFrame(byte type, byte[] payload) {
        if (payload != null) {
            RequestWriteTask task = new RequestWriteTask(this, type, payload);
            handler.post(task);
        }
    }

    // get or create application specific command mapping
    public byte lookupByte(String name, String protocol) {
        // The lookupByte methods all forward to the shared ConnectionTracker and return the byte
        // its send gives back.
        return manager.send(name, protocol);
    }

    // get or create application specific command mapping
    public byte lookupByteCallback(String name, String protocol, ResponseCallback rcb) {
        return manager.send(name, protocol, rcb);
    }
    
    // get or create application specific command mapping
    public byte lookupByteArgs(String name, String protocol, String[] args) {
        return manager.send(name, protocol, args);
    }
    
    @Override
    public boolean isReady() {
        // Ready needs both a live GATT connection and a token verified by handleFragment.
        return isConnected() && verified;
    }

    @Override
    public boolean isSyncPending() {
        return syncPending;
    }

    @Override
    public void beginSync() {
        syncPending = false;
    }

    /**
     * Starts writing the queued commands to the pen.
     */
    public void startCommandQueue() {
        if (rawService != null) {
            rawService.processGattRequest(null);
        }
    }

    /**
     * Sends the firmware update to the pen. A pen that waits for the update is opened first, behind
     * the licence check: its first reply brings onFirmwareUpdateStart, and the next call sends.
     */
    public void startFirmwareUpload() {
        // When not ready, only the services are opened; a later call, once ready, begins and
        // performs the update with the updater from the last runChecks.
        if (!isReady()) {
            enableServices();
        } else if (firmwareUpdater != null) {
            firmwareUpdater.begin(this);
            firmwareUpdater.performUpdate(this);
        }
    }

    /**
     * Stops sending the firmware update.
     */
    public void abortFirmwareUpload() {
        if (firmwareUpdater != null) {
            firmwareUpdater.inProgress = true;
        }
    }

    /**
     * Goes on without the firmware update.
     */
    public void skipFirmwareUpload() {
        // With state none, runChecks opens the pen services instead of notifying the client.
        state = UpdateStatus.none;
        runChecks();
    }

    public boolean isConnected() {
        boolean result = false;
        // Without a bound service the pen counts as not connected.
        if (rawService != null) {
            result = (rawService.getState() == BluetoothProfile.STATE_CONNECTED);
        }
        return result;
    }

    //
    // debugging entry points
    //
    
    public void reset() {
        // Clears the update flags and state, then reruns the checks, which open the services since
        // state is none.
        state = UpdateStatus.none;
        checkRequested = false;
        firstCheckDone = false;
        secondCheckDone= false;
        runChecks();
    }
    
    public void recover() {
        startFirmwareRecovery();
    }
    public void release() {
        firmwareUpdater.releaseDevice(this);
        firmwareUpdater.inProgress = true;
        // Clearing these lets a later update cycle notify and start again.
        checkRequested = false;
        firstCheckDone = false;
        secondCheckDone= false;
        state = UpdateStatus.none;
        runChecks();
    }

    // collect response packets and parse them once a response is complete
    final void handleResponse(byte[] packet) {
        // A response ends when the previous packet was 20 bytes and this one is 2 bytes with a
        // negative first byte, or the packet equals ACK_PATTERN, or a 9-byte packet starts with
        // HEADER_PREFIX.
        boolean complete = 20 == lastPacketLength && 2 == packet.length && packet[0] < 0;
        // Recorded only after the test above, so the next packet sees this packet's length.
        lastPacketLength = packet.length;
        if (!complete && (2 != packet.length || !Arrays.equals(packet, ACK_PATTERN))
                && (9 != packet.length || !Arrays.equals(Arrays.copyOfRange(packet, 0, HEADER_PREFIX.length), HEADER_PREFIX))) {
            // Packets that do not end a response only accumulate, each losing its first byte.
            responsePayload = appendPayload(responsePayload, packet);
        } else {
            responsePayload = appendPayload(responsePayload, packet);
            if (ackParser == null) {
                ackParser = new EventStreamHandler(callback, true);
            }
            // Counts unparsed bytes; 40 collected bytes with 34 parsed leave 6 kept for the next
            // response.
            int leftover = responsePayload.length - ackParser.feedPendingData(responsePayload);
            if (leftover == 0) {
                // Fully parsed: the stored points and the payload are both cleared.
                points.clear();
                responsePayload = null;
            } else if (leftover < responsePayload.length) {
                // Only the unparsed tail is kept; if nothing was parsed, the whole payload stays
                // and grows with the next packet.
                int offset = responsePayload.length - leftover;
                byte[] rest = new byte[leftover];
                System.arraycopy(responsePayload, offset, rest, 0, leftover);
                responsePayload = null;
                responsePayload = rest;
            }
        }
    }

    public void notifyRequired() {
        PenCommandHandler handler = callback.getCommandHandler();
        if (handler != null) {
            // notify client
            boolean force = (state == UpdateStatus.required);
            // force is true only for required updates.
            handler.onFirmwareUpdateStart(force, callback, penName, firmwareVersion);
        }
    }

    public void notifyProgress(int id, int count, float percent) {
        PenCommandHandler handler = callback.getCommandHandler();
        if (handler != null) {
            handler.onFirmwareUpdateUpdate(callback, id, count, percent);
        }
    }
    
    /**
     * notify client of connection
     */
    public void notifyReady() {
        PenCommandHandler handler = callback.getCommandHandler();
        if (handler != null) {
            // The client hears of readiness through its firmware-update-complete callback.
            handler.onFirmwareUpdateComplete(callback);
        }
    }
    
    public void notifyPenDisconnected() {
        PenCommandHandler handler = callback.getCommandHandler();
        if (handler != null) {
            handler.onFirmwareUpdateDisconnect(callback);
        }
    }

    public void notifyConnected() {
        PenCommandHandler handler = callback.getCommandHandler();
        if (handler != null) {
            handler.onFirmwareInstallStart(callback);
        }
    }

    public void onFailure() {
        PenCommandHandler handler = callback.getCommandHandler();
        if (handler != null) {
            // Tells the client, then resets state and flags; unlike reset, checks are not rerun.
            handler.onFirmwareInstallComplete(callback);
        }
        // reset state
        state = UpdateStatus.none;
        checkRequested = false;
        firstCheckDone = false;
        secondCheckDone= false;
    }

    public void notifyMessage(String message) {
        PenCommandHandler handler = callback.getCommandHandler();
        if (handler != null) {
            handler.onFirmwareUpdateFailed(callback, message);
        }
    }

    @Override
    public void onManifestLoaded(Document manifest) {
        if (manifest != null) {
            // A null manifest is ignored; otherwise the updater is asked for the latest version.
            firmwareUpdater.fetchLatestVersion();
        }
    }

    @Override
    public void onVersionAvailable(long version) {
        if (version > 0) {
            // Non-positive versions leave firmwareVersion unchanged; the formatted string goes to
            // the client in later update callbacks.
            firmwareVersion = firmwareUpdater.formatVersion(version);
        }
    }
}
