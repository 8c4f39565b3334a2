/*
 * Turns events parsed by a native event store into listener callbacks for a pen session. Raw bytes
 * go in through feedPendingData. The native store calls back onStroke for ink and onEvent for
 * storage events. The handler decodes each event's argument bytes and forwards a typed event
 * object to the session's ClientListener. Stroke, button and archive events carry the live flag
 * fixed at construction, and when the session has no listener, events are dropped with handled
 * left false.
 */
package com.belravan.android.sdk.bleconnectivity;

import com.belravan.android.sdk.data.ink.StrokeData;
import com.belravan.android.sdk.event.ArchiveEventData;
import com.belravan.android.sdk.event.ButtonEventData;
import com.belravan.android.sdk.event.ButtonType;
import com.belravan.android.sdk.event.StrokeEventData;
import com.belravan.android.sdk.events.SessionEvent;
import com.belravan.android.sdk.events.PowerEvent;
import com.belravan.android.sdk.events.SyncEvent;
import com.belravan.android.sdk.events.PenTapEvent;
import com.belravan.android.sdk.session.PenSession;
import com.belravan.android.sdk.session.ClientListener;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Native Event Stream Handler
 *
 */
public class EventStreamHandler implements EventStoreListener {
    private static final String logTag = EventStreamHandler.class.getSimpleName();

    public final byte startFlag = 0x00;
    public final byte endFlag = 0x01;
    public final long uuidHigh = 6075990677706917200L;
    public final long uuidLow = 5787212744764573008L;
    public final byte majorVersion = 0x01;
    public final byte minorVersion = 0x01;
    public final int maxEventSize = 286;
    private final byte escapeByte = 0x7f;

    private EventStoreNative nativeStore;
    private PenSession callback;

    private boolean live;

    public EventStreamHandler(PenSession callback, boolean live) {
        // The native store holds this handler as its listener, so parsed data comes back through
        // onStroke and onEvent.
        this.nativeStore = new EventStoreNative(this);
        this.callback = callback;
        this.live = live;
    }

    @Override
    public void onStroke(StrokeData packet) {
        packet.setLive(live);
        notifyPacket(packet, null);
    }

    @Override
    public void onEvent(int eventTypeCode, byte[] args, long timestamp, long pageAddress, int x, int y) {
        // The numeric type is mapped by StorageEventType.fromCode, so any code outside 0 to 8
        // becomes UNKNOWN.
        dispatchStorageEvent(StorageEventType.fromCode(eventTypeCode), args, pageAddress, timestamp, x, y);
    }

    public int feedPendingData(byte[] data) {
        return nativeStore.parsePendingData(data);
    }

    // Dispatch individual events to appropriate handlers
    private boolean dispatchStorageEvent(StorageEventType eventType, byte[] args, long pageAddress, long timestamp, int x, int y) {
        boolean handled = false;
        // Only SYSTEM, MARKER and BUTTON are decoded; AREA, COMPANION, META, END, the reserved
        // types and UNKNOWN fall through with handled false.
        switch (eventType) {

            case VES_STORAGEEVENT_SYSTEM:
                handled = dispatchSystemEvent(
                        args,
                        pageAddress,
                        timestamp
                );
                break;

            case VES_STORAGEEVENT_MARKER:
                dispatchMarkerEvent(
                        pageAddress,
                        timestamp
                );
                handled = true;
                break;

            case VES_STORAGEEVENT_BUTTON:
                handled = dispatchButtonEvent(
                        args,
                        pageAddress,
                        timestamp
                );
                break;
        }
        return handled;
    }

    private boolean dispatchSystemEvent(byte[] args, long pageAddress, long timestamp) {
        // Every system event needs four header bytes: bytes 0 and 1 hold the event code low byte
        // first, and bytes 2 and 3 depend on the type.
        if (args == null || args.length < 4) return false;

        boolean handled = false;
        ClientListener eventListener = callback.getClientListener();
        if (eventListener != null) {
            // Example: args[0]=0x1D, args[1]=0x01 gives (1 << 8) + 0x1D = 0x011D, the ARCHIVE
            // code; the high byte is not masked, so 0x80 or above makes the sum negative, which
            // maps to UNKNOWN.
            SystemEventType systemEventType = SystemEventType.fromCode(
                    (args[1] << 8) + (args[0] & 0xFF)
            );

            switch (systemEventType) {
                case VES_SYSTEMEVENT_ARCHIVE:
                    // ARCHIVE needs 22 bytes: major version at 2, minor at 3, then an 18-byte
                    // codelet string at 4 to 21; shorter input is left unhandled.
                    if (args.length < 4 + 18) break;
                    byte major = args[2];
                    byte minor = args[3];
                    byte[] codeletData = new byte[18];
                    System.arraycopy(args, 4, codeletData, 0, codeletData.length);

                    // UTF-8 is a charset every Java platform must support, so the empty catch
                    // leaves handled false only in theory.
                    try {
                        ArchiveEventData archive = new ArchiveEventData(new String(codeletData, "UTF-8"), major, minor, timestamp, live);
                        eventListener.onDataEvent(callback, archive);
                        handled = true;
                    } catch (UnsupportedEncodingException e) { }
                    break;
                case VES_SYSTEMEVENT_ASSIGN:
                    // ASSIGN layout: 18-byte pen name at 4 to 21, a two-digit ASCII index at 22
                    // and 23, ASCII flags for mic, speaker and LED at 24 to 26, and the owner name
                    // from 27 to the end, which may be empty.
                    if (args.length < 27) break;
                    byte[] penNameData = new byte[18];
                    System.arraycopy(args, 4, penNameData, 0, penNameData.length);
                    // Digits are read as ASCII, so '1','2' gives (0x31 - 0x30) * 10 + (0x32 -
                    // 0x30) = 12.
                    int index = (args[22] - '0') * 10 + (args[23] - '0');
                    // A flag is on when its byte is above '0', so '1' enables and '0' disables.
                    boolean micAllowed = args[24] - '0' > 0;
                    boolean speakerAllowed = args[25] - '0' > 0;
                    boolean ledAllowed = args[26] - '0' > 0;
                    byte[] ownerData = new byte[args.length - 27];
                    System.arraycopy(args, 27, ownerData, 0, ownerData.length);

                    try {
                        String penName = new String(penNameData, "UTF-8");
                        String penOwner = new String(ownerData, "UTF-8");
                        SyncEvent assign = new SyncEvent(penName, index, penOwner, micAllowed, speakerAllowed, ledAllowed, timestamp);
                        eventListener.onDataEvent(callback, assign);
                        handled = true;
                    } catch (UnsupportedEncodingException e) { }
                    break;
                case VES_SYSTEMEVENT_APPCONNECT:
                    // APPCONNECT needs at least one name byte after the four header bytes.
                    if (args.length < 5) break;
                    byte[] appNameData = new byte[args.length - 4];
                    System.arraycopy(args, 4, appNameData, 0, appNameData.length);
                    try {
                        // The last decoded character is trimmed off; with five bytes of args the
                        // one-character name becomes an empty string.
                        String appPackage = new String(appNameData, "UTF-8");
                        // Remove extraneous character
                        appPackage = appPackage.substring(0, appPackage.length() - 1);
                        SessionEvent appConnected = new SessionEvent(true, appPackage, timestamp);
                        eventListener.onDataEvent(callback, appConnected);
                        handled = true;
                    } catch (UnsupportedEncodingException e) {}
                    break;
                case VES_SYSTEMEVENT_APPDISCONNECT:
                    // APPDISCONNECT has no payload, so only the four-byte header check applies.
                    SessionEvent appDisconnected = new SessionEvent(false, timestamp);
                    eventListener.onDataEvent(callback, appDisconnected);
                    handled = true;
                    break;
                case VES_SYSTEMEVENT_SINGLETAP:
                    if (args.length < 6) break;
                    // Tap position is two signed 16-bit values, low byte first: x from bytes 2 and
                    // 3, y from 4 and 5; a single tap reports a period of 0.
                    int xTap = (args[2 + 1] << 8) + (args[2] & 0xFF);
                    int yTap = (args[4 + 1] << 8) + (args[4] & 0xFF);
                    PenTapEvent singleTap = new PenTapEvent(false, xTap, yTap, pageAddress, 0, timestamp);
                    eventListener.onDataEvent(callback, singleTap);
                    handled = true;
                    break;

                case VES_SYSTEMEVENT_DOUBLETAP:
                    // A double tap adds its period as a signed 16-bit value in bytes 6 and 7, so
                    // eight bytes are required.
                    if (args.length < 8) break;
                    xTap = (args[2 + 1] << 8) + (args[2] & 0xFF);
                    yTap = (args[4 + 1] << 8) + (args[4] & 0xFF);
                    int period = (args[6 + 1] << 8) + (args[6] & 0xFF);
                    PenTapEvent doubleTap = new PenTapEvent(true, xTap, yTap, pageAddress, period, timestamp);
                    eventListener.onDataEvent(callback, doubleTap);
                    handled = true;
                    break;

                default:
                    break;
            }
        }
        return handled;
    }

    private boolean dispatchButtonEvent(byte[] args, long pageAddress, long timestamp) {
        if (args == null || args.length < 18) return false; // 16 (UUID) + 2 (EventId)

        boolean handled = false;
        ClientListener eventListener = callback.getClientListener();
        if (eventListener != null) {
            // Bytes 0 to 15 are the button's UUID; bytes 16 and 17 are the button id, low byte
            // first.
            byte[] uuid = new byte[16];
            System.arraycopy(args, 0, uuid, 0, uuid.length);

            ButtonType buttonId = ButtonType.fromCode(
                    (args[16 + 1] << 8) + (args[16] & 0xFF)
            );

            // Bytes after the first 18 become the payload; with exactly 18 bytes, eventData stays
            // null rather than an empty array.
            byte[] eventData = null;
            if (args.length > 18) {  // 16 (UUID) + 2 (EventId)
                eventData = new byte[args.length - 18];
                System.arraycopy(args, 18, eventData, 0, eventData.length);
            }

            ButtonEventData p5Button = new ButtonEventData(buttonId, pageAddress, uuid, eventData, live);
            p5Button.setTimestamp(timestamp);
            eventListener.onDataEvent(callback, p5Button);
            handled = true;
        }

        return handled;
    }

    private boolean dispatchMarkerEvent(long pageAddress, long timestamp) {
        boolean handled = false;
        ClientListener eventListener = callback.getClientListener();
        if (eventListener != null) {
            // Marker storage events are reported as PowerEvent objects that carry only the page
            // address and timestamp.
            PowerEvent markerEvent = new PowerEvent(pageAddress, timestamp);
            eventListener.onDataEvent(callback, markerEvent);
            handled = true;
        }
        return handled;
    }

    private void notifyPacket(final StrokeData packet, final List coordQueue) {
        ClientListener eventListener = callback.getClientListener();
        // Strokes with no points are not forwarded.
        if (eventListener != null && packet.getPointCount() > 0) {
            StrokeEventData newEvent = new StrokeEventData(packet);
            eventListener.onDataEvent(callback, newEvent);
        }
    }
}
