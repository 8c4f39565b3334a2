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
import com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackArray;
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

    // documents on the pen, ink it stores (page, time, event-stream frame), archive counters
    final List<Map<String, Object>> documents = new ArrayList<>();
    final List<Object[]> ink = new ArrayList<>();
    final List<Object[]> archives = new ArrayList<>();
    long livePage = 0;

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

    /** Pairs the pen with another device, as that device did before. */
    public void pairWith(byte[] fingerprint, String name) {
        Hashtable paired = new Hashtable();
        paired.put("fp", fingerprint);
        paired.put("typ", 1);
        paired.put("nm", name);
        paired.put("ls", System.currentTimeMillis());
        pairedDevices.add(paired);
    }

    public boolean isPairedWith(byte[] fingerprint) {
        for (Hashtable paired : pairedDevices) {
            if (Arrays.equals((byte[]) paired.get("fp"), fingerprint)) {
                return true;
            }
        }
        return false;
    }

    /** The user puts the pen in (or out of) pairing mode. */
    public void setPairingMode(boolean on) {
        pairingMode = on;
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
        for (byte[] chunk : chunks(message)) {
            characteristic.setValue(chunk);
            app.onCharacteristicChanged(gatt, characteristic);
        }
    }

    /**
     * Cuts a message into chunks of [control][up to 19 bytes]: control 0, 1, 2... and the high bit
     * set on the last one.
     */
    public static List<byte[]> chunks(byte[] message) {
        List<byte[]> chunks = new ArrayList<>();
        int count = Math.max(1, (message.length + 18) / 19);
        for (int i = 0; i < count; i++) {
            int from = i * 19;
            byte[] chunk = new byte[Math.min(19, message.length - from) + 1];
            chunk[0] = (byte) (i == count - 1 ? 0x80 | i : i);
            System.arraycopy(message, from, chunk, 1, chunk.length - 1);
            chunks.add(chunk);
        }
        return chunks;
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
            case "drm": {
                byte[] fingerprint = bytes(command.get("fp"));
                pairedDevices.removeIf(paired -> Arrays.equals((byte[]) paired.get("fp"), fingerprint));
                break;
            }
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
                    long serial = ByteBuffer.wrap(properties.get("pp0000"), 1, 8).getLong();
                    reply.put("ser", new MsgPackLong(serial));
                    reply.put("dis", new MsgPackString(Long.toHexString(serial).toUpperCase())); // the serial number as shown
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
            case "gdl": {
                MsgPackArray list = new MsgPackArray();
                for (Map<String, Object> document : documents) {
                    list.addToArray(document(document, "gui", "nam", "ver", "bnu", "fna", "siz", "loa", "hia", "cat", "gna", "gve", "lck", "pri"));
                }
                reply.put("lid", list);
                break;
            }
            case "gdi":
                ret = documentInfo(command, reply);
                break;
            case "edq":
                reply.put("fin", new MsgPackInteger(1));
                reply.put("dat", new MsgPackRaw(query(command)));
                break;
            case "arc":
                archive((String) command.get("gui"), (Integer) command.get("cop"));
                break;
            case "gac":
                reply.put("aco", new MsgPackInteger(archive((String) command.get("gui"), (Integer) command.get("cop"), 0)));
                break;
            case "gat": {
                MsgPackArray list = new MsgPackArray();
                for (Object[] archive : archives) {
                    if ((Long) archive[3] >= (Long) command.get("tim")) {
                        MsgPackMap entry = new MsgPackMap(true);
                        entry.addToMap("gui", new MsgPackString((String) archive[0]));
                        entry.addToMap("cop", new MsgPackInteger((Integer) archive[1]));
                        entry.addToMap("aco", new MsgPackInteger((Integer) archive[2]));
                        entry.addToMap("tim", new MsgPackLong((Long) archive[3]));
                        list.addToArray(entry);
                    }
                }
                reply.put("arl", list);
                break;
            }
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
        // as the app reads it: major, minor and patch as two digits each at its end, the build apart
        String[] numbers = firmwareRevision.replaceFirst("^\\D+", "").split("\\D+");
        ver.addToMap("frv", new MsgPackString(String.format("FW%02d%02d%02d", Integer.parseInt(numbers[0]), Integer.parseInt(numbers[1]), Integer.parseInt(numbers[2]))));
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

    /**
     * Puts a document on the pen: copies of pagesPerCopy pages from the page address lowAddress on.
     */
    public void addDocument(String guid, String name, long lowAddress, int copies, int pagesPerCopy) {
        Map<String, Object> document = new HashMap<>();
        document.put("gui", guid);
        document.put("nam", name);
        document.put("ver", "1.0");
        document.put("bnu", 1);
        document.put("fna", name + ".afd");
        document.put("siz", 1024 * pagesPerCopy);
        document.put("loa", lowAddress);
        document.put("hia", lowAddress + (long) copies * pagesPerCopy - 1);
        document.put("cat", "notebook");
        document.put("gna", "notebooks");
        document.put("gve", "1");
        document.put("lck", 0);
        document.put("pri", 0);
        document.put("ncp", copies);
        document.put("tpg", pagesPerCopy);
        documents.add(document);
    }

    /**
     * The pen writes a stroke on a page: points as x, y and ms after time. It stores the stroke and,
     * while connected, streams it live with the page address.
     */
    public void write(long page, long time, int... points) {
        store(page, time, EventStreamEncoder.stroke(time, points));
    }

    /** A button press of the pen (a ButtonType code) while on a page. */
    public void pressButton(long page, long time, int button) {
        byte[] args = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).put(new byte[16]).putShort((short) button).array();
        store(page, time, EventStreamEncoder.event(2, time, args));
    }

    private void store(long page, long time, byte[] frame) {
        ink.add(new Object[] {page, time, frame});
        if (isConnected()) {
            if (page != livePage) {
                livePage = page;
                characteristics.get(PAGE_ADDRESS).setValue(EventStreamEncoder.longBytes(page));
                app.onCharacteristicChanged(gatt, characteristics.get(PAGE_ADDRESS));
            }
            // the stream, then 80 E0: the end of a burst
            notify(RAW_STREAM, EventStreamEncoder.join(area(page, time), frame));
            characteristics.get(RAW_STREAM).setValue(new byte[] {(byte) 0x80, (byte) 0xE0});
            app.onCharacteristicChanged(gatt, characteristics.get(RAW_STREAM));
        }
    }

    private static byte[] area(long page, long time) {
        return EventStreamEncoder.event(1, time, EventStreamEncoder.longBytes(page));
    }

    // the stored ink after tlb and between the pages lpa and hpa, each page led by its area event
    private byte[] query(Hashtable command) {
        long after = command.containsKey("tlb") ? (Long) command.get("tlb") : Long.MIN_VALUE;
        long low = command.containsKey("lpa") ? (Long) command.get("lpa") : Long.MIN_VALUE;
        long high = command.containsKey("hpa") ? (Long) command.get("hpa") : Long.MAX_VALUE;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        long page = 0;
        for (Object[] item : ink) {
            long itemPage = (Long) item[0];
            long time = (Long) item[1];
            if (time > after && itemPage >= low && itemPage <= high) {
                if (itemPage != page) {
                    page = itemPage;
                    stream.write(area(page, time), 0, area(page, time).length);
                }
                stream.write((byte[]) item[2], 0, ((byte[]) item[2]).length);
            }
        }
        return stream.toByteArray();
    }

    // archives a copy of a document: its counter goes up and an archive event is stored
    private void archive(String guid, int copy) {
        int counter = archive(guid, copy, 1);
        long time = System.currentTimeMillis();
        byte[] args = ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0x011D)
                .put((byte) copy).put((byte) counter).put(Arrays.copyOf(guid.getBytes(StandardCharsets.UTF_8), 18)).array();
        store(livePage, time, EventStreamEncoder.event(4, time, args));
    }

    // the archive counter of a copy, after adding step
    private int archive(String guid, int copy, int step) {
        for (Object[] archive : archives) {
            if (archive[0].equals(guid) && (Integer) archive[1] == copy) {
                archive[2] = (Integer) archive[2] + step;
                archive[3] = step > 0 ? System.currentTimeMillis() : archive[3];
                return (Integer) archive[2];
            }
        }
        if (step > 0) {
            archives.add(new Object[] {guid, copy, step, System.currentTimeMillis()});
        }
        return step;
    }

    // gdi: a document by guid, or the document, copy and page of a page address
    private int documentInfo(Hashtable command, Map<String, BaseMsgPackObj> reply) {
        for (Map<String, Object> document : documents) {
            long low = (Long) document.get("loa");
            int pages = (Integer) document.get("tpg");
            if (document.get("gui").equals(command.get("gui"))) {
                reply.put("doc", document(document, "gui", "fna", "nam", "ver", "bnu", "loa", "hia", "ncp", "tpg"));
                return 0;
            }
            Long pad = (Long) command.get("pad");
            if (pad != null && pad >= low && pad <= (Long) document.get("hia")) {
                int copy = (int) ((pad - low) / pages);
                reply.put("doc", document(document, "gui", "fna", "nam", "ver", "bnu", "loa", "hia", "ncp", "tpg"));
                MsgPackMap copyInfo = new MsgPackMap(true);
                copyInfo.addToMap("cpy", new MsgPackInteger(copy));
                copyInfo.addToMap("lpa", new MsgPackLong(low + (long) copy * pages));
                copyInfo.addToMap("hpa", new MsgPackLong(low + (long) copy * pages + pages - 1));
                reply.put("copy", copyInfo);
                MsgPackMap page = new MsgPackMap(true);
                page.addToMap("pgw", new MsgPackInteger(4800));
                page.addToMap("pgh", new MsgPackInteger(6600));
                page.addToMap("pgn", new MsgPackInteger((int) ((pad - low) % pages)));
                page.addToMap("ppn", new MsgPackInteger((int) ((pad - low) % pages) + 1));
                reply.put("page", page);
                return 0;
            }
        }
        return 1;
    }

    private static MsgPackMap document(Map<String, Object> document, String... keys) {
        MsgPackMap map = new MsgPackMap(true);
        for (String key : keys) {
            Object value = document.get(key);
            map.addToMap(key, value instanceof Long ? new MsgPackLong((Long) value)
                    : value instanceof Integer ? new MsgPackInteger((Integer) value) : new MsgPackString((String) value));
        }
        return map;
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
        /**
         * Only these five events reach the app. Any other GATT event the app's own callback
         * overrides, such as an MTU change or a descriptor read, stops here in the empty methods
         * of BluetoothGattCallback. On Android the app's registered callback receives every GATT
         * event.
         */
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
