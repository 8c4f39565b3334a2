/*
 * Numbers the storage event types a pen's event store reports and converts a raw code to its
 * constant.
 */
package com.belravan.android.sdk.bleconnectivity;

/**
 * Storage event types.
 *
 */
public enum StorageEventType {
    VES_STORAGEEVENT_MARKER(0),
    VES_STORAGEEVENT_AREA(1),
    VES_STORAGEEVENT_BUTTON(2),
    VES_STORAGEEVENT_COMPANION(3),
    VES_STORAGEEVENT_SYSTEM(4),
    VES_STORAGEEVENT_RESERVEDA(5),
    VES_STORAGEEVENT_RESERVEDB(6),
    VES_STORAGEEVENT_META(7),
    VES_STORAGEEVENT_END(8),
    VES_STORAGEEVENT_UNKNOWN(0xFFFF);

    private int code;
    private static StorageEventType[] cachedValues = null;

    StorageEventType(int code)
    {
        this.code = code;
    }

    public static StorageEventType fromCode(int code)
    {
        if (cachedValues == null)
        {
            cachedValues = values();
        }
        // The lookup indexes values() by code, so codes 0 to 8 must match declaration order; for
        // example, 4 gives SYSTEM, while 9, -1 or 0xFFFF give UNKNOWN.
        return code >= 0 && code < VES_STORAGEEVENT_UNKNOWN.ordinal() ? cachedValues[code] : VES_STORAGEEVENT_UNKNOWN;
    }
}
