/*
 * Names the system event codes a pen reports and maps a 16-bit code back to its constant.
 */
package com.belravan.android.sdk.bleconnectivity;

public enum SystemEventType
{
    VES_SYSTEMEVENT_SINGLETAP(0x0101),
    VES_SYSTEMEVENT_DOUBLETAP(0x0102),
    VES_SYSTEMEVENT_ARCHIVE(0x011D),
    VES_SYSTEMEVENT_APPCONNECT(0x011f),
    VES_SYSTEMEVENT_APPDISCONNECT(0x0120),
    VES_SYSTEMEVENT_ASSIGN(0x0121),
    VES_SYSTEMEVENT_UNKNOWN(0xFFFF);

    private int code;

    SystemEventType(int code){
        this.code = code;
    }

    public static SystemEventType fromCode(int code){
        // The switch, not the code field, drives the lookup, so a new constant also needs its own
        // case; any code without one, such as 0x0103, returns UNKNOWN.
        switch(code){
            case 0x0101:
                return VES_SYSTEMEVENT_SINGLETAP;
            case 0x0102:
                return VES_SYSTEMEVENT_DOUBLETAP;
            case 0x011D:
                return VES_SYSTEMEVENT_ARCHIVE;
            case 0x011F:
                return VES_SYSTEMEVENT_APPCONNECT;
            case 0x0120:
                return VES_SYSTEMEVENT_APPDISCONNECT;
            case 0x0121:
                return VES_SYSTEMEVENT_ASSIGN;
            default:
                return VES_SYSTEMEVENT_UNKNOWN;
        }
    }
}
