/*
 * Defines three string key names for battery level, temperature and voltage response values.
 */
package com.belravan.android.sdkservice.dataevent;

public class CommandResponseConstants {
    
    public static final String RESPONSE_KEY_BATTERY_LEVEL = "level";
    public static final String RESPONSE_KEY_TEMPERATURE = "temperature";
    public static final String RESPONSE_KEY_VOLTAGE = "voltage";

}
