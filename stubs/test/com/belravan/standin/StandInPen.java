package com.belravan.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belravan.android.sdk.bleconnectivity.messagepack.BaseMsgPackObj;
import com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackInteger;
import com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackLong;
import com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackMap;
import com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackRaw;
import com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Belravan smartpen, a Bluetooth LE device that these machines lack. It lives in
 * Robolectric's Bluetooth shadows: it advertises to the app's LE scans, offers the GATT services the
 * app uses, reassembles the app's chunked writes, reads each command frame with the project's
 * MsgPack classes and answers from its own state.
 *
 * The licence check stays in force: the pen reads the auth token the app writes to its licence
 * characteristic but never sends an echo, so through this stand-in alone no pen opens. Tests and
 * tries of what follows the connect begin behind the check by their own call (they feed the app
 * the echo themselves).
 */
public class StandInPen {

    public static final UUID DEVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID LICENCE = UUID.fromString("00beefa0-cf4a-11e1-8ffc-0002a5d5c51b");
    public static final UUID LICENCE_DATA = UUID.fromString("01beefa0-cf4a-11e1-8ffc-0002a5d5c51b");
    public static final UUID COMMAND = UUID.fromString("0049c5f4-e4ab-4afe-9486-1c9b278f0c15");
    public static final UUID COMMAND_WRITE = UUID.fromString("0149c5f4-e4ab-4afe-9486-1c9b278f0c15");
    public static final UUID COMMAND_REPLY = UUID.fromString("0249c5f4-e4ab-4afe-9486-1c9b278f0c15");
    public static final UUID PEN = UUID.fromString("e03e78a0-cf4a-11e1-8ffc-0002a5d5c51b");
    public static final UUID RAW_STREAM = UUID.fromString("e53e78a0-cf4a-11e1-8ffc-0002a5d5c51b");
    public static final UUID PAGE_ADDRESS = UUID.fromString("e33e78a0-cf4a-11e1-8ffc-0002a5d5c51b");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private final Map<UUID, ByteArrayOutputStream> incoming = new HashMap<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    // the pen's state
    final String address;
    String firmwareRevision;
    final Map<String, byte[]> properties = new HashMap<>();
    final List<String> commands = new ArrayList<>();
    final List<Hashtable> pairedDevices = new ArrayList<>();
    boolean pairingMode = true;
    boolean needPinCode = false;
    byte[] receivedToken;
    int sessions = 0;
    boolean leftHanded = false;
    boolean soundOn = true;
    Hashtable feedback = null;
    int resets = 0;
    // the pen's clock runs clockDrift ms behind; the app corrects it with clockOffset (pp8008)
    long clockDrift = 120000;
    long clockOffset = 0;
    int battery = 87;

    /**
     * Puts a pen with the given address, name and firmware revision in reach of the device's
     * Bluetooth adapter.
     */
    public StandInPen(Context context, String address, String name, String firmwareRevision) {
        this.address = address;
        this.firmwareRevision = firmwareRevision;
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        properties.put("pp8011", name.getBytes(StandardCharsets.UTF_8));
        properties.put("pp0000", ByteBuffer.allocate(9).put((byte) 0xFF).putLong(0x2A00C0FFEEL + address.hashCode()).array());
        properties.put("pp8009", "2".getBytes(StandardCharsets.US_ASCII));
        properties.put("pp8007", "2.1".getBytes(StandardCharsets.US_ASCII));
        properties.put("pp2030", new byte[] {0});
        properties.put("pp2031", new byte[0]);
    }

    /**
     * Sends the pen's advertisement to every LE scan of the adapter: service data 0x261F with the
     * status flags (bit 0 pairing mode, bit 1 PIN code), then service data 0x271F with the
     * fingerprints of the devices the pen is paired with.
     */
    public void advertise() {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(4);
        record.write(0x16);
        record.write(0x1F);
        record.write(0x26);
        record.write((pairingMode ? 1 : 0) | (needPinCode ? 2 : 0));
        record.write(3 + 6 * pairedDevices.size());
        record.write(0x16);
        record.write(0x1F);
        record.write(0x27);
        for (Hashtable paired : pairedDevices) {
            record.write((byte[]) paired.get("fp"), 0, 6);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(device, -50, record.toByteArray());
        }
    }

    /** The commands the pen received, by name, in order. */
    public List<String> commands() {
        return commands;
    }

    /** The auth token the app wrote to the licence characteristic, or null. */
    public byte[] receivedToken() {
        return receivedToken;
    }

    /** The value of a pen property, as the pen stores it. */
    public byte[] property(String key) {
        return properties.get(key);
    }

    public boolean isLeftHanded() {
        return leftHanded;
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    /** The last LED feedback command, or null. */
    public Hashtable feedback() {
        return feedback;
    }

    /** The offset the app set to correct the pen's clock (ms). */
    public long clockOffset() {
        return clockOffset;
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** The pen goes out of reach: its connection drops. */
    public void dropConnection() {
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new Radio());
        shadowOf(gatt).addDiscoverableService(service(DEVICE_INFO, FIRMWARE_REVISION));
        shadowOf(gatt).addDiscoverableService(service(LICENCE, LICENCE_DATA));
        shadowOf(gatt).addDiscoverableService(service(COMMAND, COMMAND_WRITE, COMMAND_REPLY));
        shadowOf(gatt).addDiscoverableService(service(PEN, RAW_STREAM, PAGE_ADDRESS));
        characteristics.get(FIRMWARE_REVISION).setValue(firmwareRevision.getBytes(StandardCharsets.US_ASCII));
        handler.post(() -> shadowOf(gatt).notifyConnection(address));
    }

    private BluetoothGattService service(UUID uuid, UUID... members) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID member : members) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(member,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
            shadowOf(gatt).allowCharacteristicNotification(characteristic);
            characteristics.put(member, characteristic);
        }
        return service;
    }

    /**
     * Takes one chunk the app wrote: [control][data]; control 0 opens a message, 1..n numbers the
     * next chunks and a set high bit marks the last one.
     */
    private void receive(UUID uuid, byte[] chunk) {
        if (chunk == null || chunk.length == 0) {
            return;
        }
        if (chunk[0] == 0 || !incoming.containsKey(uuid)) {
            incoming.put(uuid, new ByteArrayOutputStream());
        }
        incoming.get(uuid).write(chunk, 1, chunk.length - 1);
        if (chunk[0] < 0) {
            byte[] message = incoming.remove(uuid).toByteArray();
            if (LICENCE_DATA.equals(uuid)) {
                receivedToken = message;
            } else if (COMMAND_WRITE.equals(uuid) && message.length > 3) {
                Hashtable command = new MsgPackMap(true).unpack(Arrays.copyOfRange(message, 3, message.length));
                MsgPackMap reply = answer(command);
                if (reply != null) {
                    byte[] body = reply.pack();
                    ByteBuffer frame = ByteBuffer.allocate(body.length + 3);
                    frame.put((byte) (0x40 | ((body.length >> 8) & 0x0F))).put((byte) body.length).put(message[2]).put(body);
                    notify(COMMAND_REPLY, frame.array());
                }
            }
        }
    }

    /**
     * Sends a message to the app on a characteristic, in chunks of up to 19 bytes.
     */
    void notify(UUID uuid, byte[] message) {
        BluetoothGattCharacteristic characteristic = characteristics.get(uuid);
        int chunks = Math.max(1, (message.length + 18) / 19);
        for (int i = 0; i < chunks; i++) {
            int from = i * 19;
            byte[] chunk = new byte[Math.min(19, message.length - from) + 1];
            chunk[0] = (byte) (i == chunks - 1 ? 0x80 | i : i);
            System.arraycopy(message, from, chunk, 1, chunk.length - 1);
            characteristic.setValue(chunk);
            app.onCharacteristicChanged(gatt, characteristic);
        }
    }

    /**
     * Answers one command map from the pen's state.
     * @return the reply map, or null for no reply
     */
    MsgPackMap answer(Hashtable command) {
        String name = (String) command.get("cmd");
        if (name == null) {
            return null;
        }
        commands.add(name);
        Map<String, BaseMsgPackObj> reply = new LinkedHashMap<>();
        int ret = 0;
        switch (name) {
            case "puc": case "lst": case "put": case "end": case "del": case "ins":
                ret = transfer(name, command, reply);
                break;
            case "dcn":
                sessions++;
                reply.put("sid", new MsgPackInteger(sessions));
                reply.put("pQEA", new MsgPackString(Integer.toString(4 - pairedDevices.size())));
                reply.put("pBkA", new MsgPackString(Integer.toString(battery)));
                reply.put("pSAA", new MsgPackString(Integer.toString(sessions)));
                reply.put("pPAA", new MsgPackString(Integer.toString(pairedDevices.size())));
                break;
            case "pda":
                ret = pair(command);
                break;
            case "drm":
                pairedDevices.removeIf(paired -> Arrays.equals((byte[]) paired.get("fp"), bytes(command.get("fp"))));
                break;
            case "pdc":
                reply.put("cnt", new MsgPackInteger(pairedDevices.size()));
                break;
            case "drd": {
                int index = (Integer) command.get("idx");
                if (index < pairedDevices.size()) {
                    Hashtable paired = pairedDevices.get(index);
                    reply.put("fp", new MsgPackRaw((byte[]) paired.get("fp")));
                    reply.put("typ", new MsgPackInteger((Integer) paired.get("typ")));
                    reply.put("nm", new MsgPackString((String) paired.get("nm")));
                    reply.put("ls", new MsgPackLong((Long) paired.get("ls")));
                } else {
                    ret = 1;
                }
                break;
            }
            case "gpp": {
                byte[] value = properties.get((String) command.get("key"));
                if (value == null) {
                    ret = 1;
                } else {
                    reply.put("val", new MsgPackRaw(value));
                }
                break;
            }
            case "spp": {
                String key = (String) command.get("key");
                byte[] value = bytes(command.get("val"));
                if ("pp8008".equals(key)) {
                    clockOffset = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getLong();
                } else {
                    properties.put(key, value);
                }
                break;
            }
            case "gpt":
                reply.put("rtc", new MsgPackLong(System.currentTimeMillis() - clockDrift));
                reply.put("rof", new MsgPackLong(clockOffset));
                reply.put("uof", new MsgPackInteger(0));
                break;
            case "gpi":
                if (command.containsKey("all")) {
                    reply.put("ser", new MsgPackLong(ByteBuffer.wrap(properties.get("pp0000"), 1, 8).getLong()));
                    reply.put("dis", new MsgPackString(new String(properties.get("pp8011"), StandardCharsets.UTF_8)));
                    reply.put("ver", versions());
                    reply.put("mem", memory());
                }
                reply.put("bat", batteryInfo());
                break;
            case "ghs":
                reply.put("han", new MsgPackInteger(leftHanded ? 1 : 0));
                break;
            case "shs":
                leftHanded = (Integer) command.get("han") != 0;
                break;
            case "avg":
                reply.put("aen", new MsgPackInteger(soundOn ? 1 : 0));
                break;
            case "avs":
                soundOn = (Integer) command.get("aen") != 0;
                break;
            case "fmp":
                feedback = command;
                break;
            case "lss":
                resets++;
                break;
            default:
                ret = 2;
                break;
        }
        MsgPackMap answer = new MsgPackMap(true);
        answer.addToMap("ret", new MsgPackInteger(ret));
        for (Map.Entry<String, BaseMsgPackObj> field : reply.entrySet()) {
            answer.addToMap(field.getKey(), field.getValue());
        }
        return answer;
    }

    // adds the device to the pairing table; 3 when the table is full
    private int pair(Hashtable command) {
        byte[] fp = bytes(command.get("fp"));
        for (Hashtable paired : pairedDevices) {
            if (Arrays.equals((byte[]) paired.get("fp"), fp)) {
                return 0;
            }
        }
        if (pairedDevices.size() >= 4) {
            return 3;
        }
        Hashtable paired = new Hashtable();
        paired.put("fp", fp);
        paired.put("typ", command.get("typ"));
        paired.put("nm", command.get("nm"));
        paired.put("ls", System.currentTimeMillis());
        pairedDevices.add(paired);
        return 0;
    }

    private MsgPackMap versions() {
        MsgPackMap ver = new MsgPackMap(true);
        ver.addToMap("frv", new MsgPackString(firmwareRevision));
        ver.addToMap("svn", new MsgPackString(new String(properties.get("pp8007"), StandardCharsets.US_ASCII)));
        ver.addToMap("bra", new MsgPackString("main"));
        ver.addToMap("bsv", new MsgPackString("1"));
        ver.addToMap("bnu", new MsgPackString(firmwareRevision.replaceAll(".*\\D", "")));
        return ver;
    }

    private MsgPackMap memory() {
        long size = 1L << 30;
        long used = 4096L * commands.size();
        MsgPackMap mem = new MsgPackMap(true);
        mem.addToMap("use", new MsgPackLong(used));
        mem.addToMap("fre", new MsgPackLong(size - used));
        mem.addToMap("siz", new MsgPackLong(size));
        return mem;
    }

    private MsgPackMap batteryInfo() {
        MsgPackMap bat = new MsgPackMap(true);
        bat.addToMap("lev", new MsgPackInteger(battery));
        bat.addToMap("tem", new MsgPackInteger(31));
        bat.addToMap("vol", new MsgPackString(String.format(java.util.Locale.US, "%.2f", 3.3 + battery / 100.0)));
        return bat;
    }

    // --- the firmware file transfer (TransferChannel): the files the pen receives, checks and installs

    // the files received, by name, and those found whole by "end"
    final Map<String, ByteArrayOutputStream> files = new LinkedHashMap<>();
    final List<String> checkedFiles = new ArrayList<>();
    boolean garbleNextBlock = false;

    /** The pen's firmware revision, as 2a26 and gpi's ver.frv give it. */
    public String firmwareRevision() {
        return firmwareRevision;
    }

    /** Radio interference: the next file block the pen receives arrives with one byte changed. */
    public void garbleNextBlock() {
        garbleNextBlock = true;
    }

    /**
     * Answers the connection interval request and the file commands from the files the pen holds.
     * "ins" installs the checked files: the revision an image names becomes the pen's revision.
     * @return the return code
     */
    private int transfer(String name, Hashtable command, Map<String, BaseMsgPackObj> reply) {
        String file = (String) command.get("nam");
        switch (name) {
            case "puc":
                return number(command.get("cmi")) <= number(command.get("cma")) ? 0 : 1;
            case "lst": {
                com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackArray list = new com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackArray();
                for (Map.Entry<String, ByteArrayOutputStream> held : files.entrySet()) {
                    byte[] data = held.getValue().toByteArray();
                    MsgPackMap info = new MsgPackMap(true);
                    info.addToMap("nam", new MsgPackString(held.getKey()));
                    info.addToMap("chk", new MsgPackInteger(checksum(data)));
                    info.addToMap("siz", new MsgPackInteger(data.length));
                    list.addToArray(info);
                }
                reply.put("lst", list);
                return 0;
            }
            case "put": {
                int offset = number(command.get("off"));
                if (offset == 0) {
                    files.put(file, new ByteArrayOutputStream());
                }
                ByteArrayOutputStream held = files.get(file);
                if (held == null || held.size() != offset) {
                    return 1;
                }
                byte[] block = bytes(command.get("dat"));
                if (garbleNextBlock && block.length > 0) {
                    block[0] ^= 1;
                    garbleNextBlock = false;
                }
                held.write(block, 0, block.length);
                checkedFiles.remove(file);
                return 0;
            }
            case "end": {
                byte[] data = files.containsKey(file) ? files.get(file).toByteArray() : new byte[0];
                if (data.length != number(command.get("siz")) || checksum(data) != number(command.get("chk"))) {
                    files.remove(file);
                    return 1;
                }
                checkedFiles.add(file);
                return 0;
            }
            case "del":
                files.keySet().removeIf(held -> "*".equals(file) || held.equals(file));
                checkedFiles.retainAll(files.keySet());
                return 0;
            default: { // ins
                int installed = 0;
                for (String checked : checkedFiles) {
                    java.util.regex.Matcher revision = java.util.regex.Pattern.compile("\\d+\\.\\d+\\.\\d+\\.\\d+")
                            .matcher(new String(files.get(checked).toByteArray(), StandardCharsets.ISO_8859_1));
                    if (revision.find()) {
                        firmwareRevision = revision.group();
                        installed++;
                    }
                }
                reply.put("don", new MsgPackInteger(installed));
                reply.put("fai", new MsgPackInteger(checkedFiles.size() - installed));
                int ret = (installed > 0 && installed == checkedFiles.size()) ? 0 : 1;
                files.clear();
                checkedFiles.clear();
                return ret;
            }
        }
    }

    private static int checksum(byte[] data) {
        try {
            return com.belravan.android.sdk.bleconnectivity.Checksums.compute(new ByteArrayInputStream(data), data.length);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int number(Object field) {
        return ((Number) field).intValue();
    }

    // a raw or string field of a command, as bytes
    static byte[] bytes(Object field) {
        if (field instanceof ByteArrayInputStream) {
            ByteArrayInputStream in = (ByteArrayInputStream) field;
            byte[] value = new byte[in.available()];
            in.read(value, 0, value.length);
            return value;
        }
        return field == null ? new byte[0] : ((String) field).getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * The radio between the app and the pen: it hands the pen every chunk the app writes, and passes
     * every GATT event on to the app.
     */
    private class Radio extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            receive(c.getUuid(), c.getValue());
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }
    }
}
